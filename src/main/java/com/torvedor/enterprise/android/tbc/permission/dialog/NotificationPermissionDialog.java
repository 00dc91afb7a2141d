/*
 * Shows a full-screen notification-permission prompt with an allow button and an exit text, and
 * reports the user's choice to an optional ActionListener. Creating the fragment records through
 * NotificationHelper that the prompt was shown, provided a context is attached. bindViews must
 * store both views before setupListeners runs, because setupListeners throws if either is still
 * unset. Each click then calls the matching listener method and dismisses the dialog. The screen
 * name is read from the app's screen-name config map.
 */
package com.torvedor.enterprise.android.tbc.permission.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.torvedor.enterprise.android.tbc.notifications.NotificationHelper;
import com.tbcstory.app.android.R;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationPermissionDialog extends BaseDialogFragment {
    public static final Companion Companion;
    private HashMap _$_findViewCache;
    /**
     * Set by the host through setListener. It may stay null, in which case the buttons only
     * dismiss the dialog.
     */
    private ActionListener listener;
    private TBCRoundCornerButton rcbAllow;
    private TextView tvExit;
    
    static {
        Companion = new Companion(null);
    }
    
    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }
    
    @Override
    public void bindViews(final View view) {
        Intrinsics.checkNotNullParameter(view, "rootView");
        // The casts below require rcbAllow to be a TBCRoundCornerButton and tvExit a TextView in
        // the layout. A missing id fails the not-null check first.
        final View viewById = view.findViewById(R.id.rcbAllow);
        Intrinsics.checkNotNullExpressionValue((Object)viewById, "rootView.findViewById(R.id.rcbAllow)");
        this.rcbAllow = (TBCRoundCornerButton)viewById;
        final View viewById2 = view.findViewById(R.id.tvExit);
        Intrinsics.checkNotNullExpressionValue((Object)viewById2, "rootView.findViewById(R.id.tvExit)");
        this.tvExit = (TextView)viewById2;
    }
    
    @Override
    public View createView() {
        // Inflating with no parent leaves the root's XML size unapplied. The -1, -1 params, which
        // are MATCH_PARENT for both sides, make the content fill the dialog.
        final View inflate = LayoutInflater.from(this.getContext()).inflate(this.getLayoutId(), (ViewGroup)null);
        inflate.setLayoutParams((ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, -1));
        Intrinsics.checkNotNullExpressionValue((Object)inflate, "childView");
        return inflate;
    }
    
    public final ActionListener getListener() {
        return this.listener;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_permission_notification;
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Context context = this.getContext();
        // Marking runs on every creation of the fragment, including recreation, and is skipped
        // when no context is attached.
        if (context != null) {
            NotificationHelper.instance.markPrompted(context);
        }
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
            // The dialog window is painted colorMainBlack, but only when a context is attached.
            this.getDialog().getWindow().setBackgroundDrawable((Drawable)new ColorDrawable(ContextCompat.getColor(context, R.color.colorMainBlack)));
        }
        final TBCRoundCornerButton rcbAllow = this.rcbAllow;
        // Throws an uninitialized-property error if bindViews has not stored the button yet.
        if (rcbAllow == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rcbAllow");
        }
        rcbAllow.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                final ActionListener listener = NotificationPermissionDialog.this.getListener();
                if (listener != null) {
                    // The listener is called before dismissDialog. With no listener set, the click
                    // still closes the dialog.
                    listener.onAllow();
                }
                NotificationPermissionDialog.this.dismissDialog();
            }
        });
        final TextView tvExit = this.tvExit;
        if (tvExit == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvExit");
        }
        tvExit.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                final ActionListener listener = NotificationPermissionDialog.this.getListener();
                if (listener != null) {
                    // Exit mirrors allow: it calls onExit if a listener is set, then dismisses.
                    listener.onExit();
                }
                NotificationPermissionDialog.this.dismissDialog();
            }
        });
    }
    
    @Override
    public String getScreenName() {
        final int notificationDialogKey = ConfigKeys.getNotificationDialogKey();
        final Map<Integer, String> configMap = AppConfig.getScreenNames();
        final CharSequence charSequence = configMap.get(notificationDialogKey);
        // An unmapped key gives an empty name rather than null.
        if (charSequence == null) {
            return "";
        }
        return (String)charSequence;
    }
    
    public interface ActionListener
    {
        void onAllow();
        
        void onExit();
    }
    
    public static final class Companion
    {
        private Companion() {
        }
        
        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
    }
}
