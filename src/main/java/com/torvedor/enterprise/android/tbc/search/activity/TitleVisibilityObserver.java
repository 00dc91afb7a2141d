/*
 * Observable delegate that mirrors a boolean onto the list title's visibility. true makes it
 * visible, and false sets it GONE so that it also gives up its layout space. SearchActivity sets
 * it through TitleModeObserver and from search results.
 */
package com.torvedor.enterprise.android.tbc.search.activity;

import android.view.View;

import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

public final class TitleVisibilityObserver extends ObservableProperty {

  @Override
  protected void afterChange(final KProperty property, final Object oldValue,
      final Object newValue) {
    Boolean value = (Boolean) newValue;
    if (value.booleanValue()) {
      TBCTextView tBCTextView = activity.getTvListTitle();
      // A null title view is skipped, so the value is only recorded.
      if (tBCTextView != null) {
        tBCTextView.setVisibility(View.VISIBLE);
      }
    } else {
      TBCTextView tBCTextView2 = activity.getTvListTitle();
      if (tBCTextView2 != null) {
        tBCTextView2.setVisibility(View.GONE);
      }
    }
  }

  public TitleVisibilityObserver(final Object initialValue, final Object observedInitialValue,
      final SearchActivity activity) {
    super(observedInitialValue);
    this.initialValue = initialValue;
    this.activity = activity;
  }

  final Object initialValue;

  final SearchActivity activity;
}
