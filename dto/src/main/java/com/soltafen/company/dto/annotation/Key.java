package com.soltafen.company.dto.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * mark a field as key field.</br>
 * This is important! every DTO ENTITY type must have at least one Field or it
 * 's ancestor field has Key annotation.
 * 
 * 
 */
@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Key {

	/** isReverseKey property */
	/**
	 * it is <b>not</b> support for key to be not sortable
	 */
	@Deprecated
	boolean isReverseKey() default false;

	/** isCompositeKey property */
	/**
	 * no more need to specify the CompsiteKey, just use more than one Key
	 */
	@Deprecated
	boolean isCompositeKey() default false;

	/**
	 * specify order of the composite key.</br>
	 * Start from 0.
	 * 
	 */
	int order() default 0;

	/**
	 * specify this field is partition key or not.
	 * 
	 * @return true if the field is the Partitioner key.
	 * 
	 *         <pre>
	   *          using partition key will determine which node to put or get
	   *          
	   *          default is FALSE.
	   * </pre>
	 */
	boolean isPartitionKey() default false;

	/**
	 * specify the field of composite key is in ascending order or not.
	 * <p>
	 * only for composite key(by number of keys >= 2).
	 * <p>
	 * need not to set this property at other cases.
	 * 
	 * @return true if in ascending order.Else in descending order.
	 */
	boolean isAsc() default true;

	/**
	 * specify the content key property add time based to check duplication. it
	 * is used by the Key which specify as String type, and used in
	 * {@link CustomKeyGen}
	 * */
	boolean timebasedUUID() default false;
}
