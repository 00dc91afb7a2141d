/*
 * Models timestamped entries for an on-screen log and orders them by time through compareTo, so
 * they fit a list of Comparable items. Each concrete entry supplies a title, optional detail text
 * and a copy. The base class appends a formatted time to that title. Request and response entries
 * share an API base that tags them with the API type. LogType maps each type to a string resource
 * and resolves a type from its position.
 */
package com.pelnolia;

import com.tbcstory.app.android.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ScreenLog implements Comparable<ScreenLog> {
   public static final ScreenLog.Companion companion = new ScreenLog.Companion((DefaultConstructorMarker)null);
   private static String GENERAL_SCREEN_LOG_TIMESTAMP_FORMAT = "MM-dd HH:mm:ss";
   private final long timeInMillis;

   private ScreenLog(long timeInMillis) {
      this.timeInMillis = timeInMillis;
   }

   public ScreenLog(long timeInMillis, DefaultConstructorMarker marker) {
      this(timeInMillis);
   }

   public abstract ScreenLog copy();

   protected final long getTimeInMillis() {
      return this.timeInMillis;
   }

   public final String getReadableLogTitle() {
      // A new SimpleDateFormat is built on each call with the "MM-dd HH:mm:ss" pattern and the
      // device's default locale; the result is the title followed by the formatted time in
      // parentheses.
      String timestamp = new SimpleDateFormat(companion.getGENERAL_SCREEN_LOG_TIMESTAMP_FORMAT(), Locale.getDefault()).format(Long.valueOf(this.timeInMillis));
      return this.getLogTitle() + " (" + timestamp + ")";
   }

   public abstract String getLogDetail();

   public abstract ScreenLog.LogType getLogType();

   protected abstract String getLogTitle();

   @Override
   public int compareTo(ScreenLog other) {
      Intrinsics.checkParameterIsNotNull(other, "other");
      // Long.compare returns -1, 0 or 1 without the overflow that subtracting two longs could hit;
      // entries with equal timestamps compare as 0.
      return Long.compare(this.timeInMillis, other.timeInMillis);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private final String getGENERAL_SCREEN_LOG_TIMESTAMP_FORMAT() {
         return ScreenLog.GENERAL_SCREEN_LOG_TIMESTAMP_FORMAT;
      }
   }

   public abstract static class APILog extends ScreenLog {
      private final ScreenLog.LogType logType;

      public APILog(long timeInMillis) {
         super(timeInMillis, (DefaultConstructorMarker)null);
         this.logType = ScreenLog.LogType.API;
      }

      public APILog(long timeInMillis, int mask, DefaultConstructorMarker marker) {
         // Bit 1 of mask ignores the passed time and stamps the entry with the current clock; the
         // no-argument constructor sets this bit.
         this((mask & 1) != 0 ? System.currentTimeMillis() : timeInMillis);
      }

      public APILog() {
         this(0L, 1, (DefaultConstructorMarker)null);
      }

      @Override
      public final ScreenLog.LogType getLogType() {
         return this.logType;
      }
   }

   public static final class RequestLog extends ScreenLog.APILog {
      private final String logDetails;
      private final String readableID;

      public RequestLog(String readableID, String logDetails, long timeInMillis) {
         super(timeInMillis);
         // readableID must be non-null, while logDetails may be null and is then returned as null
         // by getLogDetail.
         Intrinsics.checkParameterIsNotNull(readableID, "readableID");
         this.readableID = readableID;
         this.logDetails = logDetails;
      }

      public RequestLog(String readableID, String logDetails, long timeInMillis, int mask, DefaultConstructorMarker marker) {
         // Bit 2 of mask replaces the details with null and bit 4 replaces the time with the
         // current clock; the ID is taken as passed.
         this(readableID, (mask & 2) != 0 ? (String)null : logDetails, (mask & 4) != 0 ? System.currentTimeMillis() : timeInMillis);
      }

      @Override
      public ScreenLog copy() {
         // The copy keeps the original timestamp instead of taking a new one, so it sorts to the
         // same place as the source entry.
         return (ScreenLog)(new ScreenLog.RequestLog(this.readableID, this.logDetails, this.getTimeInMillis()));
      }

      @Override
      public String getLogDetail() {
         return this.logDetails;
      }

      @Override
      protected String getLogTitle() {
         return "Start sending request: " + this.readableID;
      }
   }

   public static final class ResponseLog extends ScreenLog.APILog {
      private final String logDetails;
      private final String readableID;
      private final boolean isSuccessResponse;

      public ResponseLog(String readableID, String logDetails, boolean isSuccessResponse, long timeInMillis) {
         super(timeInMillis);
         Intrinsics.checkParameterIsNotNull(readableID, "readableID");
         this.readableID = readableID;
         this.logDetails = logDetails;
         this.isSuccessResponse = isSuccessResponse;
      }

      public ResponseLog(String readableID, String logDetails, boolean isSuccessResponse, long timeInMillis, int mask, DefaultConstructorMarker marker) {
         // Bit 2 of mask nulls the details and bit 8 takes the current time; the success flag is
         // not checked against the mask, so it is taken as passed.
         this(readableID, (mask & 2) != 0 ? (String)null : logDetails, isSuccessResponse, (mask & 8) != 0 ? System.currentTimeMillis() : timeInMillis);
      }

      private final String isSuccessString(boolean isSuccess) {
         String result;
         if(isSuccess) {
            result = "Successful";
         } else {
            result = "Failed";
         }

         return result;
      }

      @Override
      public ScreenLog copy() {
         return (ScreenLog)(new ScreenLog.ResponseLog(this.readableID, this.logDetails, this.isSuccessResponse, this.getTimeInMillis()));
      }

      @Override
      public String getLogDetail() {
         return this.logDetails;
      }

      @Override
      protected String getLogTitle() {
         // With isSuccessResponse false this reads "Receive response: " plus the ID, then " -
         // Failed".
         return "Receive response: " + this.readableID + " - " + this.isSuccessString(this.isSuccessResponse);
      }
   }

   public static enum LogType {
      ALL,
      API,
      TRACKING;

      public static final ScreenLog.LogType.Companion Companion = new ScreenLog.LogType.Companion((DefaultConstructorMarker)null);

      public final int getTitleRes() {
         int titleRes;
         switch(this) {
         case ALL:
            titleRes = R.string.screen_logger_log_type_all;
            break;
         case API:
            titleRes = R.string.screen_logger_log_type_api;
            break;
         case TRACKING:
            titleRes = R.string.screen_logger_log_type_tracking;
            break;
         default:
            // Cannot be reached with the three declared constants; it only covers a value the
            // switch does not list.
            throw new NoWhenBranchMatchedException();
         }

         return titleRes;
      }

      public static final class Companion {
         private Companion() {
         }

         public Companion(DefaultConstructorMarker marker) {
            this();
         }

         public final ScreenLog.LogType valuesOf(int index) {
            ScreenLog.LogType[] types = ScreenLog.LogType.values();
            // Maps an index to a constant in declaration order, so 0 gives ALL and 2 gives
            // TRACKING, while -1 or 3 give null instead of throwing.
            return index >= 0 && index < types.length ? types[index] : null;
         }
      }
   }
}
