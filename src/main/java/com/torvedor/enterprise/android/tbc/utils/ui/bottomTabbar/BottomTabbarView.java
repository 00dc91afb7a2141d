/*
 * A LinearLayout that holds an ImageView reference and a BottomTabbarItem property kept in a
 * Kotlin ObservableProperty delegate. Reads and writes of that property go through the delegate,
 * with delegatedProperties[0] as the property descriptor.
 */
package com.torvedor.enterprise.android.tbc.utils.ui.bottomTabbar;

import android.widget.ImageView;
import android.widget.LinearLayout;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ObservableProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class BottomTabbarView extends LinearLayout {

    /**
     * Reads through the delegate. It returns null until a value has been set, since the delegate
     * starts at null.
     */
    public final BottomTabbarItem getUpdatedBottomTabbarItemRes() {
        return (BottomTabbarItem)this.updatedBottomTabbarItemResDelegate.getValue(this, delegatedProperties[0]);
    }

    public final void setUpdatedBottomTabbarItemRes(BottomTabbarItem updatedBottomTabbarItemRes) {
        this.updatedBottomTabbarItemResDelegate.setValue(this, delegatedProperties[0], updatedBottomTabbarItemRes);
    }

    public final ImageView getIvItem() {
        return ivItem;
    }

    public final void setIvItem(ImageView ivItem) {
        this.ivItem = ivItem;
    }

    /**
     * The tab icon that TabbarSelector tints white or black when the tab's selection changes.
     */
    public ImageView ivItem;
     static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(BottomTabbarView.class), "updatedBottomTabbarItemRes",
             "getUpdatedBottomTabbarItemRes()Lcom/torvedor/enterprise/android/tbc/utils/ui/bottomTabbar/BottomTabbarItem;"))};
     /**
      * The anonymous subclass overrides no change callback, so setting the property only stores
      * the value.
      */
     private ReadWriteProperty updatedBottomTabbarItemResDelegate = new ObservableProperty<BottomTabbarItem>(null) {};

    /**
     * Passes a null Context to LinearLayout.
     */
    protected BottomTabbarView() {
        super(null);
    }
}
