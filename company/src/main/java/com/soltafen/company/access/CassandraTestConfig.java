/*
 * Registers the same four bean names as CassandraConfig. Both KeyValueAccess beans are plain
 * DummyKeyValueAccessImpl instances with no proxy, so the interceptor bean exists but advises
 * neither.
 */
package com.soltafen.company.access;

import com.soltafen.company.framework.core.spring.GuardedConfiguration;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

@GuardedConfiguration(CassandraTestConfig.class)
public class CassandraTestConfig {
  @Bean
  public KeyValueAccessInterceptor keyValueAccessInterceptor() {
    return new KeyValueAccessInterceptor();
  }

  @Bean
  public KeyValueAccessFactory keyValueAccessFactory() {
    return new KeyValueAccessFactoryImpl();
  }

  @Bean
  @Qualifier(value = "raw")
  public KeyValueAccess rawKeyValueAccess() {
    return new DummyKeyValueAccessImpl();
  }

  @Bean
  @Primary
  public KeyValueAccess keyValueAccess() {
    // Creates its own instance instead of reusing rawKeyValueAccess, so the two beans are distinct
    // objects.
    return new DummyKeyValueAccessImpl();
  }
}
