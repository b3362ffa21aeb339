package com.soltafen.company.access;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The advice on the primary {@link KeyValueAccess}: lets each call through and logs it.
 */
public class KeyValueAccessInterceptor implements MethodInterceptor {

  private final Logger log = LoggerFactory.getLogger(KeyValueAccessInterceptor.class);

  @Override
  public Object invoke(MethodInvocation invocation) throws Throwable {
    // Only the method name is logged, at debug level, and never the arguments. proceed() then runs
    // the real call, and its result or exception passes through unchanged.
    log.debug("KeyValueAccess.{}", invocation.getMethod().getName());
    return invocation.proceed();
  }
}
