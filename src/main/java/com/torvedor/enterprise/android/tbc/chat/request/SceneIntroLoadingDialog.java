/*
 * A dialog that cannot be cancelled shows the scene-introduction loading layout with a close icon.
 * The screen name comes from the app config's screen-name map, falling back to an empty string.
 * bindViews stores the icon, and initListeners then wires it up. A tap logs a reading-download
 * quit event when analytics is available, then dismisses the dialog.
 */
package com.torvedor.enterprise.android.tbc.chat.request;

import android.view.View;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseDialogFragment;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt;
import com.tbcstory.app.android.R;

import java.util.HashMap;

public final class SceneIntroLoadingDialog extends BaseDialogFragment {
    // Cache of looked-up views, cleared when the view is destroyed
    private HashMap viewCache;
    private ImageView ivClose;

    @Override
    public String getScreenName() {
        // A missing map entry yields null, which is turned into an empty string so the caller
        // never gets null.
        String screenName = (String) AppConfig.getScreenNames().get(ConfigKeys.getSceneIntroLoadingKey());
        return screenName != null ? screenName : "";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_fragment_scene_introduction_loading;
    }

    @Override
    public void bindViews(View view) {
        View findViewById = view.findViewById(R.id.ivClose);
        this.ivClose = (ImageView) findViewById;
    }

    @Override
    public void initListeners() {
        // Back-button and outside-touch cancellation are turned off, so the user leaves through
        // the close icon.
        setCancelable(false);
        // This relies on bindViews having already assigned ivClose, or the listener call fails on
        // null.
        ImageView imageView = this.ivClose;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FirebaseAnalytics analytics = SceneIntroLoadingDialog.this.getAnalytics();
                // With no analytics instance, the quit event is skipped but the dialog still
                // dismisses.
                if (analytics != null) {
                    AnalyticsEventsKt.logReadingDownloadQuit(analytics, "");
                }
                SceneIntroLoadingDialog.this.dismissDialog();
            }
        });
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
