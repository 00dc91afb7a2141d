/*
 * Shows a full-screen prompt asking for permission to change system settings, with an allow button
 * and an exit text. Choices go to an optional ActionListener. bindViews must store both views
 * before setupListeners runs, because setupListeners throws if either view is unset.
 * setupListeners then sets a black window background and makes each click notify the listener
 * before dismissing. The screen name is looked up in the app's screen-name config map under the
 * setting dialog key.
 */
package com.torvedor.enterprise.android.tbc.permission.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseDialogFragment;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCRoundCornerButton;
import com.tbcstory.app.android.R;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class WriteSettingPermissionDialog extends BaseDialogFragment {
    private HashMap _$_findViewCache;
    /**
     * Set by the host through setListener. It may remain null, leaving the buttons to only
     * dismiss.
     */
    private ActionListener listener;
    private TBCRoundCornerButton rcbAllow;
    private TextView tvExit;
    
    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }
    
    @Override
    public void bindViews(final View view) {
        Intrinsics.checkParameterIsNotNull(view, "rootView");
        // The casts require rcbAllow to be a TBCRoundCornerButton and tvExit a TextView. An absent
        // id trips the not-null check first.
        final View viewById = view.findViewById(R.id.rcbAllow);
        Intrinsics.checkExpressionValueIsNotNull((Object)viewById, "rootView.findViewById(R.id.rcbAllow)");
        this.rcbAllow = (TBCRoundCornerButton)viewById;
        final View viewById2 = view.findViewById(R.id.tvExit);
        Intrinsics.checkExpressionValueIsNotNull((Object)viewById2, "rootView.findViewById(R.id.tvExit)");
        this.tvExit = (TextView)viewById2;
    }
    
    @Override
    public View createView() {
        // With a null parent the root's XML size is not applied. The -1, -1 params (MATCH_PARENT)
        // make it fill the dialog.
        final View inflate = LayoutInflater.from(this.getContext()).inflate(this.getLayoutId(), (ViewGroup)null);
        inflate.setLayoutParams((ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, -1));
        Intrinsics.checkExpressionValueIsNotNull((Object)inflate, "childView");
        return inflate;
    }
    
    public final ActionListener getListener() {
        return this.listener;
    }
    
    @Override
    public String getScreenName() {
        final int settingDialogKey = ConfigKeys.getSettingDialogKey();
        final Map<Integer, String> configMap = AppConfig.getScreenNames();
        final CharSequence charSequence = configMap.get(settingDialogKey);
        // Returns an empty string when the setting dialog key has no configured name.
        if (charSequence == null) {
            return "";
        }
        return (String)charSequence;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_permission_write_setting;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }
    
    public final void setListener(final ActionListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void setupListeners() {
        final Context context = this.getContext();
        if (context != null) {
            // The window gets the colorMainBlack background only when a context is attached.
            this.getDialog().getWindow().setBackgroundDrawable((Drawable)new ColorDrawable(ContextCompat.getColor(context, R.color.colorMainBlack)));
        }
        final TBCRoundCornerButton rcbAllow = this.rcbAllow;
        // Throws an uninitialized-property error if bindViews has not run before this method.
        if (rcbAllow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rcbAllow");
        }
        rcbAllow.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                final ActionListener listener = WriteSettingPermissionDialog.this.getListener();
                if (listener != null) {
                    // The listener is told about the allow choice before dismissDialog runs.
                    // Without a listener, the click only dismisses.
                    listener.onAllow();
                }
                WriteSettingPermissionDialog.this.dismissDialog();
            }
        });
        final TextView tvExit = this.tvExit;
        if (tvExit == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvExit");
        }
        tvExit.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                final ActionListener listener = WriteSettingPermissionDialog.this.getListener();
                if (listener != null) {
                    // Exit follows the same pattern: call onExit if a listener is present, then
                    // dismiss.
                    listener.onExit();
                }
                WriteSettingPermissionDialog.this.dismissDialog();
            }
        });
    }
    
    public interface ActionListener
    {
        void onAllow();
        
        void onExit();
    }
}
