package com.soltafen.company.dto.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * indicate the class is a DTO Entity type
 * 
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Entity {

	/**
	 * @return the parent class name of the current DTO.</br>
	 *         See {@link SubDTO}
	 */
	@Deprecated
	String parentDTOName() default "";

	/**
	 * @return the parent class of the current DTO.</br>
	 *         See {@link SubDTO}
	 */
	Class<?> parentDTOClass() default Object.class;

	/**
	 * 
	 * <pre>
		*
		*Time to live property in seconds.
		*
		*default value is 0. means data exists as long as service running.
		*
		*<b>setting value high will let data out of memory and consume hard disk.</b>
		*
		*<b>so, please ensure this operation again and again.</b>
		*
		*setting value again to 0 will recover the storage.
		*
		*Note: 3 years = 94,608,000 seconds
	 * </pre>
	 * */
	int timeToLive() default 0;


	/**
	 * set this FALSE if each row is not so big, and there are massive number of
	 * rows.
	 * 
	 * <pre>
    	*  when this format is set FALSE, either generated server or XXXXvtDTO can store frames of multi-records,
    	* this makes frame of stream avoid being too small while each row being small 
    	* 
    	*  this property can't be set TRUE for the vt-DTO which contains {@link InputStream} obj
	 * 
	 * </pre>
	 */
	boolean bundled() default false;
}
