/*
 * Shows a full-screen prompt asking for read/write storage permission, with an allow button and an
 * exit text whose clicks go to an optional ActionListener. bindViews stores both views and must
 * run before setupListeners, which throws if either is unset. setupListeners then paints the
 * window black and wires each click to notify the listener and dismiss the dialog. The screen name
 * comes from the app's screen-name config map, keyed by the storage dialog key.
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

public final class ReadWriteStoragePermissionDialog extends BaseDialogFragment {
    private HashMap _$_findViewCache;
    /**
     * Set through setListener. When it is null, both buttons simply dismiss the dialog.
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
        // The layout must contain rcbAllow as a TBCRoundCornerButton and tvExit as a TextView. A
        // missing id fails the not-null check before the cast.
        final View viewById = view.findViewById(R.id.rcbAllow);
        Intrinsics.checkExpressionValueIsNotNull((Object)viewById, "rootView.findViewById(R.id.rcbAllow)");
        this.rcbAllow = (TBCRoundCornerButton)viewById;
        final View viewById2 = view.findViewById(R.id.tvExit);
        Intrinsics.checkExpressionValueIsNotNull((Object)viewById2, "rootView.findViewById(R.id.tvExit)");
        this.tvExit = (TextView)viewById2;
    }
    
    @Override
    public View createView() {
        // Inflated without a parent, so the root's XML size is dropped. The explicit -1, -1
        // (MATCH_PARENT) params stretch the content over the whole dialog.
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
        final int storageDialogKey = ConfigKeys.getStorageDialogKey();
        final Map<Integer, String> configMap = AppConfig.getScreenNames();
        final CharSequence charSequence = configMap.get(storageDialogKey);
        // Falls back to an empty string when the storage dialog key has no name.
        if (charSequence == null) {
            return "";
        }
        return (String)charSequence;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_permission_read_write_storage;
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
            // The black background is applied only when a context is attached.
            this.getDialog().getWindow().setBackgroundDrawable((Drawable)new ColorDrawable(ContextCompat.getColor(context, R.color.colorMainBlack)));
        }
        final TBCRoundCornerButton rcbAllow = this.rcbAllow;
        // Throws an uninitialized-property error if setupListeners runs before bindViews has
        // stored the button.
        if (rcbAllow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rcbAllow");
        }
        rcbAllow.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                final ActionListener listener = ReadWriteStoragePermissionDialog.this.getListener();
                if (listener != null) {
                    // The listener is notified first and the dialog is dismissed afterwards. A
                    // missing listener just skips the notification.
                    listener.onAllow();
                }
                ReadWriteStoragePermissionDialog.this.dismissDialog();
            }
        });
        final TextView tvExit = this.tvExit;
        if (tvExit == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvExit");
        }
        tvExit.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                final ActionListener listener = ReadWriteStoragePermissionDialog.this.getListener();
                if (listener != null) {
                    // Same order for exit: call onExit if a listener exists, then dismiss.
                    listener.onExit();
                }
                ReadWriteStoragePermissionDialog.this.dismissDialog();
            }
        });
    }
    
    public interface ActionListener
    {
        void onAllow();
        
        void onExit();
    }
}
