package com.soltafen.company.dto.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * composite key property in Key annotation.</br>
 * Key annotation include composite key, see {@link Key}.
 * 
 * 
 * @deprecated use {@link Key} annotation instead
 */
@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Deprecated
public @interface CompositeKeyProperty {

	/**
	 * specify order of the key.</br>
	 * Start from 0.
	 * 
	 */
	int order() default 0;

	/**
	 *specify the field of key is used by Partitioner ,</br>
	 * in order to shuffle into different reduce task, and to sort in local.
	 * 
	 * @return true if the field is key for Partitioner. False by default.
	 */
	boolean isPartitionerKey() default false;

	/**
	 * specify the field of composite key is in ascending order or not.
	 * <p>
	 * See {@link Key} .
	 * 
	 * @return true if in ascending order.Else in descending order.
	 */
	boolean isAsc() default true;

}
