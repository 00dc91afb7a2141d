// Stand-in for the runtime-permission helper of the unpublished utility library (reached in the
// app as com.a.a.a.c): asks for permissions and answers the callback kept for the request code
// when the activity hands the result on.
package com.permission.library.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.permission.library.core.callback.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

public final class PermissionHelper {
    private static final SparseArray<PermissionCallback> pending = new SparseArray<PermissionCallback>();

    private PermissionHelper() {
    }

    /**
     * Answers at once when every permission is already granted. Otherwise asks through the
     * activity, which must pass its onRequestPermissionsResult to onRequestPermissionsResult here.
     * Without an activity to ask through, the missing permissions count as denied.
     */
    public static void requestPermissions(Context context, int requestCode, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (context == null || ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionGranted();
        } else if (context instanceof Activity) {
            synchronized (pending) {
                pending.put(requestCode, callback);
            }
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        } else {
            callback.onPermissionDenied(missing.toArray(new String[0]));
        }
    }

    /**
     * An empty result (the request was interrupted) counts as all denied. Request codes with no
     * pending callback are ignored.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (pending) {
            callback = pending.get(requestCode);
            pending.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (permissions.length == 0 || grantResults.length == 0) {
            callback.onPermissionDenied(permissions);
        } else if (denied.isEmpty()) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied(denied.toArray(new String[0]));
        }
    }
}
