package com.soltafen.company.dto.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * counter type.</br>
 * This kind of data has no field except to implementing
 * Counter/GlobalCounter interface
 * 
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CounterType {
	/**
	 * @return set default value
	 */
	long defaultValue() default 0;
}
