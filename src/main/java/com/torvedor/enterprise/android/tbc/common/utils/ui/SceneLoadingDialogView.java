package com.torvedor.enterprise.android.tbc.common.utils.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The loading row shown at the end of a chat scene while the next scene's media is downloading.
 */
public final class SceneLoadingDialogView extends LinearLayout {

    public SceneLoadingDialogView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        addView(new ProgressBar(context));
    }
}
