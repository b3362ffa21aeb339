package com.soltafen.company.access;

import java.util.Locale;

/**
 * The consistency levels of the driver, declared from the weakest to the strongest.
 */
public enum ConsistencyLevel {
  /**
   * compareTo and ordinal follow declaration order, so a constant added out of place changes how
   * levels rank.
   */
  ANY(com.datastax.driver.core.ConsistencyLevel.ANY),
  ONE(com.datastax.driver.core.ConsistencyLevel.ONE),
  LOCAL_ONE(com.datastax.driver.core.ConsistencyLevel.LOCAL_ONE),
  TWO(com.datastax.driver.core.ConsistencyLevel.TWO),
  THREE(com.datastax.driver.core.ConsistencyLevel.THREE),
  LOCAL_QUORUM(com.datastax.driver.core.ConsistencyLevel.LOCAL_QUORUM),
  LOCAL_SERIAL(com.datastax.driver.core.ConsistencyLevel.LOCAL_SERIAL),
  QUORUM(com.datastax.driver.core.ConsistencyLevel.QUORUM),
  SERIAL(com.datastax.driver.core.ConsistencyLevel.SERIAL),
  EACH_QUORUM(com.datastax.driver.core.ConsistencyLevel.EACH_QUORUM),
  ALL(com.datastax.driver.core.ConsistencyLevel.ALL);

  private final com.datastax.driver.core.ConsistencyLevel driverLevel;

  ConsistencyLevel(com.datastax.driver.core.ConsistencyLevel driverLevel) {
    this.driverLevel = driverLevel;
  }

  public com.datastax.driver.core.ConsistencyLevel getDriverLevel() {
    return driverLevel;
  }

  /**
   * @param level the name of a level, in any case
   * @return the level of that name
   */
  public static ConsistencyLevel toConsistencyLevel(String level) {
    // Trimming and upper-casing with Locale.ROOT means " quorum " maps to QUORUM under any default
    // locale. An unknown name throws IllegalArgumentException, and null throws
    // NullPointerException.
    return valueOf(level.trim().toUpperCase(Locale.ROOT));
  }
}
