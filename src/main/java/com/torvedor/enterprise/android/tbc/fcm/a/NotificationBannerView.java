/*
 * Builds a self-dismissing banner that shows an icon and a message and reports a stored value when
 * it is tapped. Companion.create makes the view with default attributes, then stores the message,
 * click value, icon and callback, and the setters push message and icon into the child views
 * through updateMessage and updateIcon. The child layout is inflated in createChildView and its
 * image and text views are looked up in bindChildView. onChildReady writes the message again and
 * attaches the tap handler to the banner container.
 */
package com.torvedor.enterprise.android.tbc.fcm.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.base.ui.widget.SelfDismissBanner;
import com.tbcstory.app.android.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotificationBannerView extends SelfDismissBanner {
    public static final Companion Companion = new Companion(null);
    private ImageView ivImage;
    private TextView tvMessage;
    private String message;
    private String clickValue;
    private Integer iconRes;
    private Function1<? super String, Unit> onClickAction;

    /**
     * Bit 2 of the mask replaces attrs with null and bit 4 replaces defStyleAttr with 0; with mask
     * 6, which create passes, both take those defaults.
     */
    public NotificationBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defaultsMask,
            DefaultConstructorMarker marker) {
        this(context, (defaultsMask & 2) != 0 ? null : attrs, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    public NotificationBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private final void setMessage(String message) {
        this.message = message;
        updateMessage();
    }

    private final void setIconRes(Integer iconRes) {
        this.iconRes = iconRes;
        updateIcon();
    }

    @Override
    public View createChildView(LayoutInflater inflater, ViewGroup container) {
        // With a non-null inflater the layout is inflated into container; a null inflater yields
        // null.
        return inflater != null ? inflater.inflate(R.layout.view_notification_banner, container) : null;
    }

    @Override
    public void bindChildView(View view) {
        ivImage = (ImageView) view.findViewById(R.id.ivImage);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
    }

    @Override
    public void onChildReady() {
        updateMessage();
        // A tap does nothing unless both clickValue and onClickAction are set, and the action then
        // receives clickValue.
        findViewById(R.id.vBannerContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String value = clickValue;
                if (value != null) {
                    Function1<? super String, Unit> action = onClickAction;
                    if (action != null) {
                        action.invoke(value);
                    }
                }
            }
        });
    }

    private final void updateMessage() {
        tvMessage.setText(message);
    }

    private final void updateIcon() {
        Integer iconRes = this.iconRes;
        // A null icon leaves whatever image the view already shows.
        if (iconRes != null) {
            ivImage.setImageResource(iconRes.intValue());
        }
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final NotificationBannerView create(Context context, String message, String clickValue, int iconRes,
                Function1<? super String, Unit> onClickAction) {
            NotificationBannerView banner = new NotificationBannerView(context, null, 0, 6, null);
            banner.setMessage(message);
            banner.clickValue = clickValue;
            banner.setIconRes(Integer.valueOf(iconRes));
            banner.onClickAction = onClickAction;
            return banner;
        }
    }
}
