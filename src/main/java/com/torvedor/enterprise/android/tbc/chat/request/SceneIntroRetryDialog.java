/*
 * A dialog that cannot be cancelled shows the scene-introduction retry layout around a retry view.
 * A caller registers a callback through setRetryCallback, and a tap on the retry button passes
 * this dialog to that callback and then dismisses it. bindViews must run before initListeners,
 * because the listener is attached to the view it stores. Without a callback, retry only closes
 * the dialog.
 */
package com.torvedor.enterprise.android.tbc.chat.request;

import android.view.View;

import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseDialogFragment;
import com.torvedor.enterprise.android.tbc.common.utils.ui.value.SceneDownloadRetryView;
import com.tbcstory.app.android.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SceneIntroRetryDialog extends BaseDialogFragment {
    /**
     * The wildcard type lets callers supply a function that accepts any supertype of this dialog;
     * null means retry just dismisses.
     */
    private Function1<? super SceneIntroRetryDialog, Unit> retryCallback;
    // Cache of looked-up views, cleared when the view is destroyed
    private HashMap viewCache;
    private SceneDownloadRetryView sdrvRetry;

    @Override
    public String getScreenName() {
        // This looks up the retry key in the screen-name map and returns an empty string when the
        // entry is missing.
        String screenName = (String) AppConfig.getScreenNames().get(ConfigKeys.getSceneIntroRetryKey());
        return screenName != null ? screenName : "";
    }

    public final void setRetryCallback(Function1<? super SceneIntroRetryDialog, Unit> retryCallback) {
        this.retryCallback = retryCallback;
    }

    @SuppressWarnings("unchecked")
    public final Function1<SceneIntroRetryDialog, Unit> getRetryCallback() {
        // The narrowing cast holds in use, because the function is only ever invoked with this
        // dialog, which any accepted supertype parameter also takes.
        return (Function1<SceneIntroRetryDialog, Unit>) this.retryCallback;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_fragment_scene_introduction_retry;
    }

    @Override
    public void bindViews(View view) {
        View findViewById = view.findViewById(R.id.sdrvRetry);
        this.sdrvRetry = (SceneDownloadRetryView) findViewById;
    }

    @Override
    public void initListeners() {
        // Disabling cancellation means back presses and outside touches cannot close the dialog.
        setCancelable(false);
        SceneDownloadRetryView retryView = this.sdrvRetry;
        retryView.setOnRetryBtnClickListener(new SceneDownloadRetryView.OnRetryBtnClickListener() {
            @Override
            public void onRetryClick() {
                Function1<SceneIntroRetryDialog, Unit> callback = SceneIntroRetryDialog.this.getRetryCallback();
                if (callback != null) {
                    // The callback runs before dismissDialog, so it receives the dialog while it
                    // is still showing.
                    callback.invoke(SceneIntroRetryDialog.this);
                }
                SceneIntroRetryDialog.this.dismissDialog();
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
        // The base teardown runs first, and the view cache is cleared afterwards.
        super.onDestroyView();
        clearViewCache();
    }
}
