package com.soltafen.company.framework.version.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a constructor or method kept for backward compatibility, and the version it is kept until.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface BackwardUntil {
    // The version the element is kept until, such as "0.2.4". CLASS retention hides it from
    // reflection at runtime.
    String value();
}
