/*
 * Lets a row be decorated only when its adapter position is above 0, so the first row never gets a
 * divider and every later row does.
 */
package com.torvedor.enterprise.android.tbc.setting.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvedor.enterprise.android.tbc.common.utils.ui.EdgeItemDecoration;

import kotlin.jvm.internal.Intrinsics;

public final class DividerVisibilityFilter implements EdgeItemDecoration.DecorationFilter {

  DividerVisibilityFilter() {
  }

  @Override
  public boolean shouldDecorate(int itemPosition, View child, RecyclerView parent, RecyclerView.State state)
  {
    Intrinsics.checkNotNullParameter(parent, "parent");
    return itemPosition > 0;
  }
}
