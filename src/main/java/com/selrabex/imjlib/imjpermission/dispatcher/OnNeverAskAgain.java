package com.selrabex.imjlib.imjpermission.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method is called when the user checked the never ask again checkbox for the permission dialog.
 * <p>Used on methods of classes annotated with
 * {@link RuntimePermissions @RuntimePermissions}.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnNeverAskAgain {

    /**
     * Permissions of the matching {@link NeedsPermission} method.
     */
    String[] value();
}
