/*
 * Server error body with six fields, which ErrorResponseDeserializer builds through the
 * constructor; the SerializedName annotations give each field's JSON key. The companion exposes
 * the list of error field names.
 */
package com.torvedor.enterprise.android.tbc.network;

import com.google.gson.annotations.SerializedName;

public final class ErrorResponse {

        public ErrorResponse(String timestamp,
                             int status,
                             String error,
                             String exception,
                             String errorMessage,
                             String path) {
            this.timestamp = timestamp;
            this.status = status;
            this.error = error;
            this.exception = exception;
            // The errorMessage argument lands in the message field, the one getMessage returns and
            // the one keyed "message".
            this.message = errorMessage;
            this.path = path;
        }

    public static final Companion companion = new Companion();

    public static final class Companion {
        /**
         * Returns the same array instance on every call, holding just "error"; the static is read
         * at call time, so declaring it after the companion does not matter.
         */
        public final String[] getErrorFieldNames() {
            return ErrorResponse.ERROR_FIELD_NAMES;
        }

        private Companion() {
        }
    }

    private static final String[] ERROR_FIELD_NAMES =
            new String[]{"error"};
    public final int getStatus() {
        return status;
    }

    public final String getMessage() {
        return message;
    }

    @SerializedName("timestamp")
    private final String timestamp;
    @SerializedName("status")
    private final int status;
    @SerializedName("error")
    private final String error;
    @SerializedName("exception")
    private final String exception;
    @SerializedName("message")
    private final String message;
    @SerializedName("path")
    private final String path;
}
