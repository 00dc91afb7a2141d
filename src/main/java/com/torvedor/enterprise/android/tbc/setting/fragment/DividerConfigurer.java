/*
 * A one-argument Kotlin function that ProfileSettingFragment passes to EdgeItemDecoration as its
 * setup block. Applied to a DecorationGroup, it adds one divider drawable in the
 * background_color_divider colour at the default position. DividerVisibilityFilter decides which
 * rows get the divider.
 */
package com.torvedor.enterprise.android.tbc.setting.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torvedor.enterprise.android.tbc.common.utils.ui.DividerDrawable;
import com.torvedor.enterprise.android.tbc.common.utils.ui.EdgeItemDecoration;
import com.tbcstory.app.android.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DividerConfigurer extends Lambda implements Function1 {
  final Context context;

  @Override
  public Object invoke(Object group) {
    // Casts the argument to a DecorationGroup, applies the setup and returns Unit as a Function1
    // must.
    configureDecoration((EdgeItemDecoration.DecorationGroup) group);
    return Unit.INSTANCE;
  }

  public final void configureDecoration(EdgeItemDecoration.DecorationGroup group) {
    Intrinsics.checkNotNullParameter(group, "$receiver");
    group.addDrawable((Drawable) (new DividerDrawable(this.context, android.support.v4.content.ContextCompat.getColor(this.context, R.color.background_color_divider))), (EdgeItemDecoration.DecorationFilter) (new DividerVisibilityFilter()), EdgeItemDecoration.Decoration.Companion.getDefaultPosition());
  }

  DividerConfigurer(Context context) {
    // Arity 1 matches the single DecorationGroup argument.
    super(1);
    this.context = context;
  }
}
