/*
 * Sets one fade-in enter/exit animation pair on a fragment transaction for both normal and
 * back-stack pop transitions, and returns the same transaction so calls can chain.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui.fragment;

import android.support.v4.app.FragmentTransaction;

import com.tbcstory.app.android.R;

/**
 * Extension for FragmentTransaction
 *
 */

public final class FragmentTransactionKt {
    public static final FragmentTransaction applyFadeAnimations(FragmentTransaction transaction) {
        transaction.setCustomAnimations(R.anim.general_dismiss_fadein_enter, R.anim.general_dismiss_fadein_exit, R.anim.general_dismiss_fadein_enter, R.anim.general_dismiss_fadein_exit);
        return transaction;
    }
}
