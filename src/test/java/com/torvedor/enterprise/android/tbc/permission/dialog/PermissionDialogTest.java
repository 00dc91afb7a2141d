package com.torvedor.enterprise.android.tbc.permission.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.tbcstory.app.android.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.torvedor.enterprise.android.tbc.login.activity.LoginActivity;
import com.torvedor.enterprise.android.tbc.login.activity.LoginActivity.Companion.PageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import keystore.standin.AndroidKeyStoreStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J25: the storage permission dialog of the registration avatar. Exit asks nothing; Allow asks
 * through the utility library's PermissionHelper, and its callback opens the cropper only when
 * the permissions are granted.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ReadWriteStoragePermissionDialog tapAvatar(LoginActivity activity) {
        activity.findViewById(R.id.rivAvatar).performClick();
        idle();
        return (ReadWriteStoragePermissionDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(ReadWriteStoragePermissionDialog.class.getName());
    }

    private static ShadowActivity.PermissionsRequest allow(LoginActivity activity) {
        ReadWriteStoragePermissionDialog dialog = tapAvatar(activity);
        dialog.getDialog().findViewById(R.id.rcbAllow).performClick();
        idle();
        assertFalse(dialog.isAdded());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(LoginActivity.STORAGE_REQUEST_CODE, request.requestCode);
        return request;
    }

    @Test
    public void storageDialogAsksThroughThePermissionHelperAndOpensTheCropperOnlyWhenGranted() {
        Context context = RuntimeEnvironment.getApplication();
        AndroidKeyStoreStandIn.install();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Intent intent = new Intent(context, LoginActivity.class).putExtra(LoginActivity.getPageTypeKey(), PageType.REGISTER);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();

        ReadWriteStoragePermissionDialog dialog = tapAvatar(activity);
        dialog.getDialog().findViewById(R.id.tvExit).performClick();
        idle();
        assertFalse(dialog.isAdded());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        ShadowActivity.PermissionsRequest denied = allow(activity);
        activity.onRequestPermissionsResult(denied.requestCode, denied.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowActivity.PermissionsRequest granted = allow(activity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted.requestedPermissions);
        activity.onRequestPermissionsResult(granted.requestCode, granted.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(CropImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
