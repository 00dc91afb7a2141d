/*
 * Shared long-click listener that always returns false, leaving each long press unconsumed for the
 * view's default handling.
 */
package com.torvedor.enterprise.android.tbc.comment.adapter;

import android.view.View;

final class FalseLongClickListener implements View.OnLongClickListener {
    public static final FalseLongClickListener instance = new FalseLongClickListener();

    @Override
    public final boolean onLongClick(View view) {
        return false;
    }
}
