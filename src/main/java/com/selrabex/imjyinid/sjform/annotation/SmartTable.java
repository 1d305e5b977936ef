/*
 * Runtime annotation for a class, giving a table name, a count flag, a current page and a page
 * size; the page size defaults to Integer.MAX_VALUE.
 */
package com.selrabex.imjyinid.sjform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SmartTable {
    public String name() default "";//表名
    public boolean count() default false;
    public int currentPage()  default 0;
    public int pageSize() default Integer.MAX_VALUE;
}
