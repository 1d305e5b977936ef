package com.selrabex.imjlib.imjpermission.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method is called when a rationale for the permission should be shown to the user.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnShowRationale {

    /**
     * Permissions of the matching {@link NeedsPermission} method.
     */
    String[] value();
}
