package com.torvedor.enterprise.android.tbc;

import android.view.View;

// Swallows clicks so they do not reach the views behind the bottom bar.
final class NoOpClickListener implements View.OnClickListener {
    /**
     * One shared instance. It has no state, so any view can use it.
     */
    public static final NoOpClickListener instance;

    @Override
    public final void onClick(View it) {
    }

    NoOpClickListener() {
    }

    static {
        instance = new NoOpClickListener();
    }
}
