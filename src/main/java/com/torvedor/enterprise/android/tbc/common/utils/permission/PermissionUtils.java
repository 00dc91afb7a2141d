/*
 * Checks whether the app holds a given runtime permission, through a companion singleton, so
 * callers write PermissionUtils.Companion.hasPermission.
 */
package com.torvedor.enterprise.android.tbc.common.utils.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionUtils {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean hasPermission(Context context, String permission) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(permission, "permission");
            // True only when ContextCompat reports PERMISSION_GRANTED; any other result gives
            // false, and a null context or permission throws before the lookup.
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
