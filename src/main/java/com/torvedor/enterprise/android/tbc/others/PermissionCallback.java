/*
 * Adapts two optional no-argument functions to the write-settings dialog's listener, so each
 * dialog button runs its matching function. A null function makes that button do nothing here, and
 * the Unit results are discarded.
 */
package com.torvedor.enterprise.android.tbc.others;

import com.torvedor.enterprise.android.tbc.permission.dialog.WriteSettingPermissionDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PermissionCallback implements WriteSettingPermissionDialog.ActionListener {
    final Function0<Unit> onAllow;
    final Function0<Unit> onExit;

    /**
     * Package-private, so only code in this package, such as BrightnessSettingFragment, creates
     * these.
     */
    PermissionCallback(Function0<Unit> onAllow, Function0<Unit> onExit) {
        this.onAllow = onAllow;
        this.onExit = onExit;
    }

    @Override
    public void onAllow() {
        Function0<Unit> action = this.onAllow;
        if (action != null) {
            action.invoke();
        }
    }

    @Override
    public void onExit() {
        Function0<Unit> action = this.onExit;
        if (action != null) {
            action.invoke();
        }
    }
}
