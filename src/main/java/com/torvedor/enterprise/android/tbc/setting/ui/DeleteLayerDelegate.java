/*
 * Observable Boolean delegate behind ClearCacheItem's delete-layer flag; after every assignment,
 * afterChange opens the owner's swipe container for true and closes it for false.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

public final class DeleteLayerDelegate extends ObservableProperty {
    final Object initialValue;
    final ClearCacheItem owner;

    @Override
    protected void afterChange(KProperty property, Object oldValue, Object newValue) {
        boolean isShowing = ((Boolean)newValue).booleanValue();
        ((Boolean)oldValue).booleanValue();
        if (!isShowing) {
            this.owner.getSlSwipeContainer().close();
        } else {
            this.owner.getSlSwipeContainer().open();
        }
    }

    /**
     * superInitialValue is the stored start value; afterChange runs only on later assignments.
     */
    public DeleteLayerDelegate(Object initialValue, Object superInitialValue, ClearCacheItem owner) {
        super(superInitialValue);
        this.initialValue = initialValue;
        this.owner = owner;
    }
}
