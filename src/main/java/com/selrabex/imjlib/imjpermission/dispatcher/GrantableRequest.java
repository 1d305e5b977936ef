package com.selrabex.imjlib.imjpermission.dispatcher;

/**
 * A {@link PermissionRequest} that can also be granted.
 */
public interface GrantableRequest extends PermissionRequest {

    /**
     * Adds a third way to settle the request besides the inherited proceed and cancel.
     */
    void grant();
}
