/*
 * Holds two process-wide switches, list sort order and logger enablement, in static fields reached
 * through the single INSTANCE set by the static initializer; both read false until a setter
 * changes them.
 */
package com.pelnolia;

public final class PelnoLiaConstants {
   public static PelnoLiaConstants INSTANCE = null;
   private static boolean isListInAscendingOrder;
   private static boolean isLoggerEnabled;

   static {
      new PelnoLiaConstants();
   }

   private PelnoLiaConstants() {
      INSTANCE = this;
   }

   public final boolean isListInAscendingOrder() {
      return isListInAscendingOrder;
   }

   public final boolean isLoggerEnabled() {
      return isLoggerEnabled;
   }

   public final void setListInAscendingOrder(boolean isListInAscendingOrder) {
      PelnoLiaConstants.isListInAscendingOrder = isListInAscendingOrder;
   }

   public final void setLoggerEnabled(boolean isLoggerEnabled) {
      PelnoLiaConstants.isLoggerEnabled = isLoggerEnabled;
   }
}
