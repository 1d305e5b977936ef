package com.selrabex.imjlib.imjpermission.dispatcher;

/**
 * A pending permission request.
 * <p>Call {@link #proceed()} or {@link #cancel()} depending on the user's decision.
 */
public interface PermissionRequest {

    /**
     * The action that needs the requested permission can be proceeded with.
     */
    void proceed();

    /**
     * The action that needs the requested permission is cancelled.
     */
    void cancel();
}
