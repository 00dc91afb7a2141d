/*
 * Maps a Volley error into one of NetworkError2's connection, server, system or unknown errors and
 * reports it through the callback as a session expiry or a failure. A 401 on a request allowed to
 * trigger session expiry, with a cached login and a non-null sender, first goes through auto
 * login: on success sender runs, on failure the original Volley error is classified. Other errors
 * are classified at once, and a null error that is not a 401 reports nothing.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.ErrorResponse;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Volley error on the reset request into a NetworkError2. On a 401 it first tries auto login
 * and then resends through sender.
 */
public final class ResetPasswordErrorListener implements Response.ErrorListener {
   final ApiRequest request;
   /**
    * The action that resends the request; when null the auto-login path is skipped and a 401 is
    * classified like any other error.
    */
   final Function0 sender;
   final Context context;
   /**
    * Receives onSessionExpired or onFail for each classified error; when null, nothing is
    * reported.
    */
   final VolleyNetworkUtil.Callback callback;

   public ResetPasswordErrorListener(ApiRequest request, Function0 sender, Context context, VolleyNetworkUtil.Callback callback) {
      this.request = request;
      this.sender = sender;
      this.context = context;
      this.callback = callback;
   }

   @Override
   public void onErrorResponse(final VolleyError error) {
      try {
         // Set only when the error body is a JSON object that holds one of ErrorResponse's error
         // field names.
         boolean hasErrorFields = false;
         VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================Start Response==================================\n\n");
         VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("VolleyNetworkUtil onErrorResponse >>> errorMsg: " + error);
         VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================End Response==================================");
         NetworkResponse networkResponse;
         Integer statusCode;
         // A null error, or one with no network response, gives a null status code, which never
         // equals 401.
         if(error != null && (networkResponse = error.networkResponse) != null) {
            statusCode = networkResponse.statusCode;
         } else {
            statusCode = null;
         }

         // An expired session is renewed by auto login before the request is sent again
         if(Intrinsics.areEqual(statusCode, Integer.valueOf(401)) && this.request.getCanTriggerSessionExpired() && LoginManager.INSTANCE.hasCachedLogin(this.context) && this.sender != null) {
            LoginManager.INSTANCE.autoLogin(this.context, new LoginManager.AutoLoginCallback() {
               @Override
               public void onAutoLoginSuccess() {
                  // The resend goes out with the refreshed login and its own listeners report the
                  // result, so nothing is reported here.
                  ResetPasswordErrorListener.this.sender.invoke();
               }

               @Override
               public void onAutoLoginFailed(NetworkError2 loginError) {
                  // The login error goes unused: the original Volley error, captured as a final
                  // parameter, is what gets classified.
                  try {
                     boolean hasErrorFields = false;
                     boolean canTriggerSessionExpired = ResetPasswordErrorListener.this.request.getCanTriggerSessionExpired();
                     VolleyNetworkUtil.Callback callback = ResetPasswordErrorListener.this.callback;
                     // Volley's NetworkError and TimeoutError count as connection problems even
                     // when a response is attached.
                     boolean isConnectionError = error instanceof NetworkError || error instanceof TimeoutError;
                     boolean hasNetworkResponse = error.networkResponse != null;
                     NetworkResponse response = error.networkResponse;
                     byte[] errorResponseData;
                     if(response != null) {
                        errorResponseData = response.data;
                     } else {
                        errorResponseData = null;
                     }

                     if(errorResponseData != null) {
                        // The body is decoded as UTF-8 and parsed only to test for error fields; a
                        // body that is not a JSON object is logged and leaves hasErrorFields
                        // false.
                        String body = new String(errorResponseData, Charsets.UTF_8);
                        String[] errorFieldNames = ErrorResponse.companion.getErrorFieldNames();
                        try {
                           JSONObject json = new JSONObject(body);
                           for(int index = 0; index < errorFieldNames.length; index++) {
                              if(json.has(errorFieldNames[index])) {
                                 hasErrorFields = true;
                                 break;
                              }
                           }
                        } catch (JSONException e) {
                           VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable(e);
                        }
                     }

                     NetworkError2 parseError;
                     // The checks run in order: connection error, then a server error body, then
                     // any HTTP status, else unknown. For example, a 404 with a plain-text body
                     // fails the JSON parse and becomes SystemError(404).
                     if(isConnectionError) {
                        parseError = new NetworkError2.ConnectionError();
                     } else if(hasErrorFields) {
                        NetworkResponse serverResponse = error.networkResponse;
                        byte[] serverData;
                        if(serverResponse == null || (serverData = serverResponse.data) == null) {
                           throw new IllegalStateException("data should be present in " + error + " for TBCServerError");
                        }

                        String serverBody = new String(serverData, Charsets.UTF_8);
                        try {
                           // A body that has error fields but does not map onto ErrorResponse is
                           // logged and falls back to UnknownError.
                           ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getErrorGson().fromJson(serverBody, ErrorResponse.class);
                           parseError = new NetworkError2.ServerError(errorResponse);
                        } catch (Exception e) {
                           VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable(e);
                           parseError = new NetworkError2.UnknownError();
                        }
                     } else if(hasNetworkResponse) {
                        NetworkResponse statusResponse = error.networkResponse;
                        if(statusResponse == null) {
                           throw new IllegalStateException("errorStatusCode should not be null for TBCSystemError");
                        }

                        parseError = new NetworkError2.SystemError(statusResponse.statusCode);
                     } else {
                        parseError = new NetworkError2.UnknownError();
                     }

                     // Only a request allowed to trigger session expiry reports a code of 401 as
                     // onSessionExpired; the return keeps onFail from running as well.
                     if(canTriggerSessionExpired) {
                        if(Intrinsics.areEqual(parseError.getErrorCode(), Integer.valueOf(401))) {
                           if(callback != null) {
                              callback.onSessionExpired(parseError);
                           }
                           return;
                        }
                     }

                     if(callback != null) {
                        callback.onFail(parseError);
                     }
                  } catch (Throwable thrown) {
                     // Throws the caught throwable again unchanged, checked or not.
                     throw sneakyRethrow(thrown);
                  }
               }

               // The cast to T is erased at runtime, so any Throwable leaves without being wrapped
               // or declared; the RuntimeException return type lets callers write throw.
               private <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
                  throw (T)thrown;
               }
            });
         } else if(error != null) {
            boolean canTriggerSessionExpired = this.request.getCanTriggerSessionExpired();
            VolleyNetworkUtil.Callback callback = this.callback;
            boolean isConnectionError = error instanceof NetworkError || error instanceof TimeoutError;
            boolean hasNetworkResponse = error.networkResponse != null;
            NetworkResponse response = error.networkResponse;
            byte[] errorResponseData;
            if(response != null) {
               errorResponseData = response.data;
            } else {
               errorResponseData = null;
            }

            // Same UTF-8 decode and error-field probe as above; a JSONException is logged and
            // otherwise ignored.
            if(errorResponseData != null) {
               String body = new String(errorResponseData, Charsets.UTF_8);
               String[] errorFieldNames = ErrorResponse.companion.getErrorFieldNames();
               try {
                  JSONObject json = new JSONObject(body);
                  for(int index = 0; index < errorFieldNames.length; index++) {
                     if(json.has(errorFieldNames[index])) {
                        hasErrorFields = true;
                        break;
                     }
                  }
               } catch (JSONException e) {
                  VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable(e);
               }
            }

            NetworkError2 parseError;
            // For example, a TimeoutError maps to ConnectionError, a 500 whose JSON body has an
            // error field maps to ServerError, and a 500 with an empty body fails the parse and
            // maps to SystemError(500).
            if(isConnectionError) {
               parseError = new NetworkError2.ConnectionError();
            } else if(hasErrorFields) {
               NetworkResponse serverResponse = error.networkResponse;
               byte[] serverData;
               if(serverResponse == null || (serverData = serverResponse.data) == null) {
                  throw new IllegalStateException("data should be present in " + error + " for TBCServerError");
               }

               String serverBody = new String(serverData, Charsets.UTF_8);
               try {
                  ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getErrorGson().fromJson(serverBody, ErrorResponse.class);
                  parseError = new NetworkError2.ServerError(errorResponse);
               } catch (Exception e) {
                  VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable(e);
                  parseError = new NetworkError2.UnknownError();
               }
            } else if(hasNetworkResponse) {
               NetworkResponse statusResponse = error.networkResponse;
               if(statusResponse == null) {
                  throw new IllegalStateException("errorStatusCode should not be null for TBCSystemError");
               }

               parseError = new NetworkError2.SystemError(statusResponse.statusCode);
            } else {
               parseError = new NetworkError2.UnknownError();
            }

            // This also covers a 401 that skipped auto login, for instance because no login was
            // cached, once its classified code is 401.
            if(canTriggerSessionExpired) {
               if(Intrinsics.areEqual(parseError.getErrorCode(), Integer.valueOf(401))) {
                  if(callback != null) {
                     callback.onSessionExpired(parseError);
                  }
                  return;
               }
            }

            if(callback != null) {
               callback.onFail(parseError);
            }
         }
      } catch (Throwable thrown) {
         // Any throwable from the steps above, the IllegalStateException checks included, leaves
         // onErrorResponse unchanged.
         throw sneakyRethrow(thrown);
      }
   }

   /**
    * Relies on erasure of the cast to T to throw any Throwable unwrapped; the return type exists
    * only so the call can sit after throw.
    */
   private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
