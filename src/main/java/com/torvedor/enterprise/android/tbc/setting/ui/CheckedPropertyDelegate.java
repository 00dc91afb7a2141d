/*
 * Observable Boolean delegate behind NotificationSettingItem's notification flag: Kotlin's
 * ObservableProperty stores the value and, after each setValue, calls afterChange, which pushes
 * the new value into the owner's switch.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

public final class CheckedPropertyDelegate extends ObservableProperty {
    final Object initialValue;
    final NotificationSettingItem owner;

    @Override
    protected void afterChange(KProperty property, Object oldValue, Object newValue) {
        boolean isChecked = ((Boolean) newValue).booleanValue();
        ((Boolean) oldValue).booleanValue();
        NotificationSettingItem.updateChecked(this.owner, isChecked);
    }

    /**
     * superInitialValue becomes the stored start value; afterChange does not run for it, only for
     * later assignments.
     */
    public CheckedPropertyDelegate(Object initialValue, Object superInitialValue, NotificationSettingItem owner) {
        super(superInitialValue);
        this.initialValue = initialValue;
        this.owner = owner;
    }
}
