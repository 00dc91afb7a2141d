/*
 * Observable delegate for SearchActivity's list-title mode. Each assignment updates the header
 * text, and a true value shows the title only when there are recent stories. ObservableProperty
 * calls afterChange on every set, even with an unchanged value, but never for the initial value.
 */
package com.torvedor.enterprise.android.tbc.search.activity;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

public final class TitleModeObserver extends ObservableProperty {

  @Override
  protected void afterChange(final KProperty property, final Object oldValue,
      final Object newValue) {
    Boolean value = (Boolean) newValue;
    SearchActivity.access$updateListTitle(activity, value.booleanValue());
    if (value.booleanValue()) {
      SearchActivity.access$setMIsTitleVisible(activity, activity.getRecentStories().size() > 0);
    }
  }

  public TitleModeObserver(final Object initialValue, final Object observedInitialValue,
      final SearchActivity activity) {
    super(observedInitialValue);
    this.initialValue = initialValue;
    this.activity = activity;
  }

  final Object initialValue;

  final SearchActivity activity;
}
