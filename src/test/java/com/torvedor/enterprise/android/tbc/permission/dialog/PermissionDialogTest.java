/*
 * Drives the registration avatar's storage permission dialog in a Robolectric LoginActivity and
 * checks where each button leads. The test builds the activity on the REGISTER page and taps the
 * avatar three times. The first time it dismisses the dialog with Exit. The other two times it
 * goes through allowAndAnswer, which taps Allow and then answers the system permission screen,
 * first with a denial and then with a grant. idle drains the main looper after each click so that
 * posted dialog work and delivered results land before the asserts. The order matters because each
 * check reads the last permission request or the next started activity that the step before left
 * behind.
 */
package com.torvedor.enterprise.android.tbc.permission.dialog;

import android.app.Activity;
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

import java.util.Arrays;

import keystore.standin.AndroidKeyStoreStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The storage permission dialog of the registration avatar. Exit asks nothing; Allow asks
 * through the utility library's PermissionHelper, and its callback opens the cropper only when
 * the permissions are granted.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    /**
     * Runs every task queued on the main looper, so clicks that post work or fragment transactions
     * have finished before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the avatar, then looks the dialog up by its class-name tag; findFragmentByTag returns
     * null if no fragment with that tag was added.
     */
    private static ReadWriteStoragePermissionDialog tapAvatar(LoginActivity activity) {
        activity.findViewById(R.id.rivAvatar).performClick();
        idle();
        return (ReadWriteStoragePermissionDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(ReadWriteStoragePermissionDialog.class.getName());
    }

    /** Taps Allow and answers the system's permission screen with the given result. */
    private static void allowAndAnswer(LoginActivity activity, int result) {
        // Tapping Allow must remove the dialog before the permission request is recorded on the
        // activity's shadow.
        ReadWriteStoragePermissionDialog dialog = tapAvatar(activity);
        dialog.getDialog().findViewById(R.id.rcbAllow).performClick();
        idle();
        assertFalse(dialog.isAdded());
        // The request is read back from the shadow so the answer below names exactly the
        // permissions that were asked for.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(LoginActivity.STORAGE_REQUEST_CODE, request.requestCode);
        // The request also shows up as a started activity with the platform's permission-request
        // action; that intent is the one the result below answers.
        Intent systemScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", systemScreen.getAction());
        // Every requested permission gets the same result; for example, two permissions answered
        // with PERMISSION_DENIED give {-1, -1}.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // On a grant the application shadow is granted the permissions as well, so later checks of
        // the permission state agree with the delivered result.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Delivers the answer as the result of the system screen, with the names and results under
        // the platform's extra keys, so the activity's permission callback runs.
        shadowOf(activity).receiveResult(systemScreen, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    @Test
    public void storageDialogAsksThroughThePermissionHelperAndOpensTheCropperOnlyWhenGranted() {
        Context context = RuntimeEnvironment.getApplication();
        // The key store is installed and a fixed ANDROID_ID is set before the activity starts, so
        // code that reads the device id gets a value.
        AndroidKeyStoreStandIn.install();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Intent intent = new Intent(context, LoginActivity.class).putExtra(LoginActivity.getPageTypeKey(), PageType.REGISTER);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();

        ReadWriteStoragePermissionDialog dialog = tapAvatar(activity);
        // Exit must close the dialog with no permission request recorded at all.
        dialog.getDialog().findViewById(R.id.tvExit).performClick();
        idle();
        assertFalse(dialog.isAdded());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // After a denial no activity may be started, so the cropper stays closed.
        allowAndAnswer(activity, PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The denied run left the started-activity queue empty, so the next entry here comes from
        // the grant and must be the cropper.
        allowAndAnswer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(CropImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
