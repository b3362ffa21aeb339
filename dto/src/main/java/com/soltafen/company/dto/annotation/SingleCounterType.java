package com.soltafen.company.dto.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * single counter type.</br>
 * This kind of data has no field except to implementing
 * Counter/GlobalCounter interface.</br>
 * different from {@link CounterType}, this kind of data
 * will not be put into cluster, help you to get prymary unique id in single
 * node.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SingleCounterType {
	/**
	 * default value
	 * 
	 * @return default value is zero
	 */
	long defaultValue() default 0;
}
