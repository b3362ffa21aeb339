package com.soltafen.company.framework.core.spring;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;

/**
 * Marks a Spring {@link Configuration} of the framework.
 */
@Documented
@Configuration
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GuardedConfiguration {
    /**
     * @return the configuration class itself.
     */
    Class<?> value();
}
