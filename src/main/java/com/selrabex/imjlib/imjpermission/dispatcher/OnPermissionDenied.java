package com.selrabex.imjlib.imjpermission.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This method is called if needed permissions were denied.
 * <p>Used on methods of classes annotated with
 * {@link RuntimePermissions @RuntimePermissions}.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnPermissionDenied {

    /**
     * Permissions of the matching {@link NeedsPermission} method.
     */
    String[] value();

}
