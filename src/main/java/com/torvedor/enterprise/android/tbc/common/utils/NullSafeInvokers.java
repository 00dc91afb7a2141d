package com.torvedor.enterprise.android.tbc.common.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

/**
 * Functions to invoke a lambda block if all arguments are NotNull.
 */

public final class NullSafeInvokers {

  /**
   * Functions to invoke a lambda block if all arguments are NotNull.
   * <p>
   * They return the result of the block, or null if one argument is null.
   * </p>
   */
  public static final Invoker INSTANCE = new Invoker();

  /**
   * Stateless, with a private constructor, so INSTANCE is the only way to reach these methods.
   */
  public static final class Invoker {

    private Invoker() {
    }

    public final <T1, T2, R> R invokeIfBothNotNull(
        @Nullable T1 arg1, @Nullable T2 arg2,
        @NonNull Function2<? super T1, ? super T2, ? extends R> block) {
      // A null result means either a null argument or a block that returned null; callers cannot
      // tell these apart.
      return arg1 != null && arg2 != null ? block.invoke(arg1, arg2) : null;
    }

    public final <T1, T2, T3, R> R invokeIfAllNotNull(
        @Nullable T1 arg1, @Nullable T2 arg2, @Nullable T3 arg3,
        @NonNull Function3<? super T1, ? super T2, ? super T3, ? extends R> block) {
      return arg1 != null && arg2 != null && arg3 != null ? block.invoke(arg1, arg2, arg3) : null;
    }

    public final <T1, T2, T3, T4, R> R invokeIfAllFourNotNull(
        @Nullable T1 arg1, @Nullable T2 arg2, @Nullable T3 arg3, @Nullable T4 arg4,
        @NonNull Function4<? super T1, ? super T2, ? super T3, ? super T4, ? extends R> block) {
      return arg1 != null && arg2 != null && arg3 != null && arg4 != null
          ? block.invoke(arg1, arg2, arg3, arg4) : null;
    }
  }
}
