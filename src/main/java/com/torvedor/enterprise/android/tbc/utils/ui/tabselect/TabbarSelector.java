/*
 * Keeps a bottom tab bar's views in step with a selected-position property held by an
 * ObservableProperty delegate. Each change runs afterChange, which calls updateSelection with the
 * old and new positions. updateSelection clears the old tab's selected state and white tint, then
 * marks the new tab selected with a black tint. The positions index into tabbarViews, so they must
 * be valid indices there.
 */
package com.torvedor.enterprise.android.tbc.utils.ui.tabselect;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.torvedor.enterprise.android.tbc.utils.ui.bottomTabbar.BottomTabbarItem;
import com.torvedor.enterprise.android.tbc.utils.ui.bottomTabbar.BottomTabbarView;
import com.tbcstory.app.android.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ObservableProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class TabbarSelector {

  public static final Companion Companion = new Companion(null);

  private Context context;
  private List<BottomTabbarItem> tabbarItems;
  private List<BottomTabbarView> tabbarViews;

  public TabbarSelector() {
    this.tabbarItems = new ArrayList<BottomTabbarItem>();
    this.tabbarViews = new ArrayList<BottomTabbarView>();

    Delegates delegates = Delegates.INSTANCE;
    final Integer initialPosition = 0;
    // The observable starts at position 0. Each assignment through the delegate runs afterChange
    // after the value is stored.
    this.selectedPositionDelegate = (ReadWriteProperty) new ObservableProperty(initialPosition) {

      @Override
      protected void afterChange(KProperty property, Object oldValue, Object newValue) {
            // The delegate stores the position as an Object, so both values are unboxed through
            // Number before the comparison and the list lookups.
            int newPosition = ((Number)newValue).intValue();
            int oldPosition = ((Number)oldValue).intValue();

            updateSelection(Integer.valueOf(oldPosition), newPosition);
      }
    };
  }

   static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TabbarSelector.class), "mSelectedPosition", "getMSelectedPosition()I"))};

  private final ReadWriteProperty selectedPositionDelegate;

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * getDimensionPixelOffset converts the dimension resource to pixels, truncating any fraction
     * to an int.
     */
    public final int getHistoryEmptyViewMarginBottom(Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      return context.getResources().getDimensionPixelOffset(R.dimen.history_empty_view_margin_bottom);
    }
  }

  /**
   * Does nothing while context is null or when both positions are equal. For example, a change
   * from 0 to 2 deselects view 0 and selects view 2. Out-of-range positions throw
   * IndexOutOfBoundsException from the list.
   */
  private void updateSelection(Integer previousPosition,int newPosition) {
    Context localContext = this.context;
    if (localContext != null && !Intrinsics.areEqual(previousPosition, Integer.valueOf(newPosition))) {
      // 取消前一個分頁的選取狀態
      if (previousPosition != null) {
        // Clearing the old tab first leaves only the new tab marked selected.
        tabbarViews.get(previousPosition.intValue()).setSelected(false);
        tabbarViews.get(previousPosition.intValue()).getIvItem().setColorFilter(ContextCompat.getColor(localContext, R.color.colorWhite));
        tabbarViews.get(previousPosition.intValue()).invalidate();
      }

      tabbarViews.get(newPosition).setSelected(true);
      tabbarViews.get(newPosition).getIvItem().setColorFilter(ContextCompat.getColor(localContext, R.color.colorBlack));
      // invalidate makes the view redraw with its new selected state and tint.
      tabbarViews.get(newPosition).invalidate();
    }
  }

}
