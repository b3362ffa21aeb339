/*
 * Answers every setting group with a new CassandraAccessDatastax built from that group name.
 */
package com.soltafen.company.access;

import com.soltafen.company.access.cassandra.CassandraAccessDatastax;

public class KeyValueAccessFactoryImpl implements KeyValueAccessFactory {

  @Override
  public KeyValueAccess getKeyValueAccess(String settingGroup) {
    return new CassandraAccessDatastax(settingGroup);
  }
}
