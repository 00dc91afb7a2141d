/*
 * Settings row with a title, an optional subtitle and an on/off switch that reports its state to
 * an OnSwitchButtonChangedListener. The constructor creates the CheckedPropertyDelegate, inflates
 * the layout into the view fields, then binds the switch listener. setNotificationOn writes
 * through the delegate, whose afterChange calls updateChecked and then setChecked. setChecked and
 * the switch's own change listener together make each setNotificationOn call reach the listener
 * once. setEnabled fades the row and locks the switch when disabled.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public class NotificationSettingItem extends LinearLayout {
    public View llNotificationItemContainer;
    public TextView tvItemTitle;
    public TextView tvItemSubTitle;
    public SwitchCompat switchOnOff;

    /**
     * Nullable; each call site checks for null before invoking it.
     */
    private OnSwitchButtonChangedListener onSwitchButtonChanged;

    public interface OnSwitchButtonChangedListener {
        void onSwitchChanged(boolean on);
    }

    /**
     * The listener is called here only when the switch already had this state; a change reaches
     * it through the switch's own listener.
     */
    private void setChecked(boolean checked) {
        // Trace: with the switch on, passing false gives changed true and the switch's own
        // listener reports false; passing true gives changed false, CompoundButton skips its
        // listener for an equal state, and the direct call below reports true instead.
        boolean changed = switchOnOff.isChecked() != checked;
        switchOnOff.setChecked(checked);

        if(!changed && onSwitchButtonChanged!=null){
            onSwitchButtonChanged.onSwitchChanged(checked);
        }
    }

    // Goes through the observable delegate, which calls setChecked on change
    public final void setNotificationOn(boolean notificationOn ) {
        isNotificationOnDelegate.setValue(this, prop[0], Boolean.valueOf(notificationOn));
    }


    public NotificationSettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The delegate starts at true, but afterChange is not run for it, so the switch keeps the
        // checked state the layout declares until setNotificationOn is called.
        Boolean initialValue = true;
        isNotificationOnDelegate = new CheckedPropertyDelegate(initialValue, initialValue, this);
        // initViews must precede bindListeners, which dereferences switchOnOff.
        initViews();
        bindListeners();
    }

    public final View getLlNotificationItemContainer() {
        return llNotificationItemContainer;
    }

    public final void setLlNotificationItemContainer(View llNotificationItemContainer) {
        this.llNotificationItemContainer = llNotificationItemContainer;
    }

    public final TextView getTvItemTitle() {
        return tvItemTitle;
    }

    public final void setTvItemTitle(TextView tvItemTitle) {
        this.tvItemTitle = tvItemTitle;
    }

    public final TextView getTvItemSubTitle() {
        return tvItemSubTitle;
    }

    public final void setTvItemSubTitle(TextView tvItemSubTitle) {
        this.tvItemSubTitle = tvItemSubTitle;
    }

    public final SwitchCompat getSwitchOnOff() {
        return switchOnOff;
    }

    public final void setSwitchOnOff(SwitchCompat switchOnOff) {
        this.switchOnOff = switchOnOff;
    }

    public final OnSwitchButtonChangedListener getOnSwitchButtonChanged() {
        return onSwitchButtonChanged;
    }

    public final void setOnSwitchButtonChanged(OnSwitchButtonChangedListener onSwitchButtonChanged) {
        this.onSwitchButtonChanged = onSwitchButtonChanged;
    }

    /**
     * Null or empty content is ignored: the subtitle keeps its previous text and visibility, so
     * this cannot hide it again.
     */
    public void setContent(CharSequence content) {
        if (!TextUtils.isEmpty(content)) {
            tvItemSubTitle.setVisibility(VISIBLE);
            tvItemSubTitle.setText(content);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling a parent view does not enable its children, so the switch is enabled or
        // disabled explicitly along with the row.
        super.setEnabled(enabled);
        switchOnOff.setEnabled(enabled);

        if (enabled) {
            llNotificationItemContainer.setAlpha(1.0f);
        } else {
            // Half opacity marks the disabled row; 1.0 restores it when enabled.
            llNotificationItemContainer.setAlpha(0.5f);
        }

    }

    private int getLayoutRes() {
        return R.layout.view_setting_notification_item;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llNotificationItemContainer = findViewById(R.id.llNotificationItemContainer);
        tvItemTitle = (TextView) findViewById(R.id.tvItemTitle);
        tvItemSubTitle = (TextView) findViewById(R.id.tvItemSubTitle);
        switchOnOff = (SwitchCompat) findViewById(R.id.switchOnOff);
    }

    private void bindListeners() {
        switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Fires both for user taps and for programmatic changes made through setChecked.
                if (onSwitchButtonChanged != null) {
                    onSwitchButtonChanged.onSwitchChanged(isChecked);
                }
            }
        });

    }

    /**
     * Property metadata passed with each setValue; its single entry, index 0, describes
     * isNotificationOn.
     */
    static final KProperty[] prop = {(KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(NotificationSettingItem.class), "isNotificationOn", "isNotificationOn()Z"))};

    /**
     * Static entry point that lets CheckedPropertyDelegate reach the private setChecked.
     */
    public static final void updateChecked(NotificationSettingItem item, boolean isChecked) {
        item.setChecked(isChecked);
    }

    private final ReadWriteProperty isNotificationOnDelegate;

    public NotificationSettingItem(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Default-argument constructor: mask bit 2 nulls attrs and bit 4 zeroes defStyleAttr.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
