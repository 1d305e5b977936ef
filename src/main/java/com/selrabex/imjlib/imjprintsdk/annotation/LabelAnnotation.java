/*
 * Runtime annotation read by LabelFieldValue: name or its alias name2 matches element names, type
 * picks the conversion, and values equal to def are not saved.
 */
package com.selrabex.imjlib.imjprintsdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface LabelAnnotation {
	String name();
	
	String name2() default "";
	
	String type() default "String";
	
	String def() default "";
}
