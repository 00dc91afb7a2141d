// Stand-in for the permission callback of the unpublished utility library (reached in the app as
// com.a.a.a.c.a): the answer to a runtime permission request.
package com.permission.library.core.callback;

public interface PermissionCallback {

    void onPermissionGranted();

    /**
     * Called with the permissions that were not granted.
     */
    void onPermissionDenied(String[] permissions);
}
