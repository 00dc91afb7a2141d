/*
 * Models failed network calls as a closed set of four subclasses, each fixing an ErrorType and
 * optionally carrying the server's ErrorResponse and a numeric code. The private constructor lets
 * only the nested classes extend it. ErrorType maps each kind to a full-screen message string and
 * icon, and to a tinted banner icon loaded from a Context.
 */
package com.torvedor.enterprise.android.tbc.network;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.tbcstory.app.android.R;

import kotlin.NoWhenBranchMatchedException;

public abstract class NetworkError2 {

    private final ErrorResponse errorResponse;
    private final Integer errorCode;
    private final ErrorType errorType;

    private NetworkError2(ErrorResponse errorResponse,
                         Integer errorCode,
                         ErrorType errorType) {
        this.errorResponse = errorResponse;
        this.errorCode = errorCode;
        this.errorType = errorType;
    }

    public static final class ConnectionError extends NetworkError2 {
        public ConnectionError() {
            super(null, null, ErrorType.CONNECTION);
        }
    }

    public static final class ServerError extends NetworkError2 {
        /**
         * The error code is copied from the response's status, so a null response throws
         * NullPointerException here.
         */
        public ServerError(ErrorResponse errorResponse) {
            super(errorResponse,
                    errorResponse.getStatus(),
                    ErrorType.SERVER);
        }
    }

    public static final class SystemError extends NetworkError2 {
        public SystemError(int errorCode) {
            super(null, errorCode, ErrorType.SYSTEM);
        }
    }

    public static final class UnknownError extends NetworkError2 {
        private final String message;

        public UnknownError(String message) {
            super(null, null, ErrorType.UNKNOWN);
            this.message = message;
        }

        public UnknownError() {
            this(null);
        }
    }

    public final ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    /**
     * Null for ConnectionError and UnknownError; ServerError holds the response status and
     * SystemError the code it was given.
     */
    public final Integer getErrorCode() {
        return errorCode;
    }

    public final ErrorType getErrorType() {
        return errorType;
    }

    public enum ErrorType {
        CONNECTION, SERVER, SYSTEM, UNKNOWN;

        public final int getErrorMessageRes() {
            int msgId;
            // Each constant has a case, so the default branch is reached only if a new constant is
            // added without one.
            switch (this) {
                case CONNECTION:
                    msgId = R.string.error_msg_connection;
                    break;
                case SERVER:
                    msgId = R.string.error_msg_server;
                    break;
                case SYSTEM:
                    msgId = R.string.error_msg_invalid_response;
                    break;
                case UNKNOWN:
                    msgId = R.string.error_msg_unknown;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return msgId;
        }

        public final Integer getErrorDrawableRes() {
            int drawableId;
            // Only CONNECTION gets the network icon; the other three share the system-error icon.
            switch (this) {
                case CONNECTION:
                    drawableId = R.drawable.networkerror_icon_network_error_big;
                    break;
                case SERVER:
                    drawableId = R.drawable.networkerror_icon_system_error_big;
                    break;
                case SYSTEM:
                    drawableId = R.drawable.networkerror_icon_system_error_big;
                    break;
                case UNKNOWN:
                    drawableId = R.drawable.networkerror_icon_system_error_big;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return drawableId;
        }

        public final Drawable getErrorDrawableForBanner(Context context) {
            int drawableId;
            // Banner icons follow the same split as the full-size ones: CONNECTION versus
            // everything else.
            switch (this) {
                case CONNECTION:
                    drawableId = R.drawable.networkerror_icon_network_error;
                    break;
                default:
                    drawableId = R.drawable.networkerror_icon_system_error;
                    break;
            }
            // ContextCompat.getDrawable may return null, in which case nothing is tinted and null
            // is returned.
            Drawable drawable = ContextCompat.getDrawable(context, drawableId);
            if (drawable != null) {
                // Multiplying by opaque black sets every colour channel to zero while keeping the
                // drawable's alpha, so the icon shows as a black silhouette.
                drawable.setColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY);
            } else {
                drawable = null;
            }
            return drawable;
        }
    }
}
