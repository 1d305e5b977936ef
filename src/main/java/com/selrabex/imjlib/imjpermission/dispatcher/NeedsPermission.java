package com.selrabex.imjlib.imjpermission.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This method needs the permissions declared in {@link #value()}.
 * <p>Used on methods of classes annotated with
 * {@link RuntimePermissions @RuntimePermissions}.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    /**
     * array of permissions to request.
     */
    String[] value();

    /**
     * @return The maximum API level that requires the permission.
     */
    int maxSdkVersion() default 0;
}
