/*
 * Observable string property behind ProfileDetailsItemView's title: after each assignment it
 * passes the new value to applyContainItemTitle, which shows it only when non-empty.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

public final class TitleObservable extends ObservableProperty {
    final Object defaultValue;
    final ProfileDetailsItemView view;

    public TitleObservable(Object obj, Object obj2, ProfileDetailsItemView profileDetailsItemView) {
        super(obj2);
        this.defaultValue = obj;
        this.view = profileDetailsItemView;
    }

    @Override
    protected void afterChange(KProperty property, Object str, Object str2) {
        String str3 = (String) str2;
        String str4 = (String) str;
        // Only the new value is forwarded; the old one is dropped.
        ProfileDetailsItemView.applyContainItemTitle(this.view, str3);
    }
}
