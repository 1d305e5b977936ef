package com.selrabex.imjlib.imjpermission.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class annotation indicating that permissions will (potentially) be requested in the marked
 * class.
 * <p>Within these
 * classes, annotate methods with {@link NeedsPermission @NeedsPermission} to select them for
 * permission granting.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
