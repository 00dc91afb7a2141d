/*
 * Handles the two buttons of the notification permission dialog shown by the phone verification
 * screen: allowing opens the system notification settings for the fragment, and exiting finishes
 * the dialog's host activity.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.torvedor.enterprise.android.tbc.notifications.NotificationHelper;
import com.torvedor.enterprise.android.tbc.permission.dialog.NotificationPermissionDialog;

final class PermissionDialogListener implements NotificationPermissionDialog.ActionListener {
    final NotificationPermissionDialog dialog;
    final PhoneVerificationFragment fragment;

    PermissionDialogListener(NotificationPermissionDialog dialog, PhoneVerificationFragment fragment) {
        this.dialog = dialog;
        this.fragment = fragment;
    }

    public void onAllow() {
        // The value 3 matches the case in PhoneVerificationFragment.onActivityResult that finishes
        // the host activity.
        NotificationHelper.instance.openSettingsForFragment((Fragment)this.fragment, Integer.valueOf(3));
    }

    public void onExit() {
        // Exiting closes the dialog's activity if it has one; otherwise nothing is closed.
        FragmentActivity activity = this.dialog.getActivity();
        if(activity != null) {
            activity.finish();
        }

    }
}
