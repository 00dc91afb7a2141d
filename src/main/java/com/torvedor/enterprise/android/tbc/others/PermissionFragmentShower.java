/*
 * Shows a WriteSettingPermissionDialog on a given FragmentManager, packaged as one shared,
 * stateless two-argument function so it can be passed to helpers that expect a Function2. invoke
 * casts its two arguments to the dialog and the manager and delegates to showPermissionFragment,
 * which throws if either one is null. The isAdded check keeps a repeated call from showing the
 * same dialog instance twice. The dialog's class name serves as the fragment tag.
 */
package com.torvedor.enterprise.android.tbc.others;

import android.support.v4.app.FragmentManager;

import com.torvedor.enterprise.android.tbc.permission.dialog.WriteSettingPermissionDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PermissionFragmentShower extends Lambda implements Function2 {
    public static final PermissionFragmentShower INSTANCE = new PermissionFragmentShower();

    PermissionFragmentShower() {
        // The 2 passed to Lambda is the function's arity, matching the two parameters of invoke.
        super(2);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        showPermissionFragment((WriteSettingPermissionDialog) p1, (FragmentManager) p2);
        return Unit.INSTANCE;
    }

    public final void showPermissionFragment(WriteSettingPermissionDialog safePermissionFragament, FragmentManager safeFragmentManager) {
        Intrinsics.checkParameterIsNotNull(safePermissionFragament, "safePermissionFragament");
        Intrinsics.checkParameterIsNotNull(safeFragmentManager, "safeFragmentManager");
        if (!safePermissionFragament.isAdded()) {
            String name = WriteSettingPermissionDialog.class.getName();
            Intrinsics.checkExpressionValueIsNotNull(name, "PermissionWriteSettingDi…Fragment::class.java.name");
            safePermissionFragament.show(safeFragmentManager, name);
        }
    }
}
