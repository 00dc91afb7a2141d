/*
 * Observable string property behind AboutItemView's content: after each assignment it forwards the
 * new value to that view's applyContainItemContent, which displays it when non-empty.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

public final class ContentObservable extends ObservableProperty {
    final Object defaultValue;
    final AboutItemView view;

    public ContentObservable(Object obj, Object obj2, AboutItemView aboutItemView) {
        super(obj2);
        this.defaultValue = obj;
        this.view = aboutItemView;
    }

    @Override
    protected void afterChange(KProperty property, Object str, Object str2) {
        String str3 = (String) str2;
        String str4 = (String) str;
        // Only the new value is forwarded; the previous one is ignored.
        AboutItemView.applyContainItemContent(this.view, str3);
    }
}
