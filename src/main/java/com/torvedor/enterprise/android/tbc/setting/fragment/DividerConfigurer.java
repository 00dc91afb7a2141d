package com.torvedor.enterprise.android.tbc.setting.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torvedor.enterprise.android.tbc.common.utils.ui.DividerDrawable;
import com.torvedor.enterprise.android.tbc.common.utils.ui.EdgeItemDecoration;
import com.tbcstory.app.android.R;

import kotlin.c.a.b_2;
import kotlin.c.b.i;
import kotlin.c.b.j;
import kotlin.h_2;

/**
 * Adds one DividerDrawable to the decoration group. It is coloured background_color_divider and
 * filtered by DividerVisibilityFilter, so the first row gets none.
 */
final class DividerConfigurer extends j implements b_2 {
  final Context context;

  @Override
  public Object a(Object group) {
    configureDecoration((EdgeItemDecoration.DecorationGroup) group);
    return h_2.a;
  }

  public final void configureDecoration(EdgeItemDecoration.DecorationGroup group) {
    i.b(group, "$receiver");
    // The colour is resolved from the context passed in from setupContent each time a group is
    // configured.
    EdgeItemDecoration.DecorationGroup.addDrawable$default(group, (Drawable) (new DividerDrawable(this.context, android.support.v4.a.a_2.c(this.context, R.color.background_color_divider))), (EdgeItemDecoration.DecorationFilter) (new DividerVisibilityFilter()), null, 4, null);
  }

  DividerConfigurer(Context context) {
    super(1);
    this.context = context;
  }
}
