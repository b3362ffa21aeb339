/*
 * Wires the store access beans. A raw KeyValueAccess backed by CassandraAccessDatastax is
 * registered under the "raw" qualifier. A @Primary KeyValueAccess wraps it in a Spring AOP proxy
 * advised by KeyValueAccessInterceptor, so unqualified injections pass through the interceptor.
 */
package com.soltafen.company.access;

import com.soltafen.company.access.cassandra.CassandraAccessDatastax;
import com.soltafen.company.framework.core.spring.GuardedConfiguration;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

@GuardedConfiguration(CassandraConfig.class)
public class CassandraConfig {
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
    return new CassandraAccessDatastax();
  }

  @Bean
  @Primary
  public KeyValueAccess keyValueAccess() {
    ProxyFactory proxyFactory = new ProxyFactory(rawKeyValueAccess());
    proxyFactory.addAdvice(keyValueAccessInterceptor());
    // The proxy implements the interfaces of the CassandraAccessDatastax target, which include
    // KeyValueAccess, so this cast succeeds.
    return (KeyValueAccess) proxyFactory.getProxy();
  }
}
