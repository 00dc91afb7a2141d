/*
 * Continues auto-login once a token refresh succeeds: it fetches the reader profile with the new
 * access token, stores it encrypted together with both tokens, and reports the outcome to an
 * optional AutoLoginCallback. onRefreshTokenSuccess builds a ReaderInfoRequest, logs it, and wraps
 * it in a TBCBaseVolleyRequest whose success listener parses ProfileInfo and whose errors go
 * through SessionErrorListener, then queues it. Every result of that request reaches
 * reportCallback, which saves the profile on success, logs the user out on session expiry, and
 * otherwise reports failure. A refresh failure is passed straight on as an auto-login failure.
 */
package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.request.ReaderInfoRequest
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil

internal class ReaderLoginHandler(private val context: Context,
                                  private val callback: LoginManager.AutoLoginCallback?) : LoginManager.TokenRefreshCallback {

    override fun onRefreshTokenSuccess(accessToken: String, refreshToken: String) {
        if (accessToken != null) {
            val request = ReaderInfoRequest(accessToken)
            // Every outcome of the profile request goes through this object, since both the parser
            // below and SessionErrorListener call into it.
            val reportCallback = object : VolleyNetworkUtil.Callback<ProfileInfo> {
                override fun onRespond(response: ProfileInfo) {
                    onProfileReceived(response as ProfileInfo)
                }

                private fun onProfileReceived(data: ProfileInfo) {
                    // The profile is saved before onAutoLoginSuccess fires, so code run on success
                    // can read the stored reader and tokens.
                    LoginManager.saveEncryptedReaderInfo(context, data.simpleReader, accessToken, refreshToken)
                    callback?.onAutoLoginSuccess()
                }

                override fun onFail(error: NetworkError2) {
                    callback?.onAutoLoginFailed(error)
                }

                override fun onSessionExpired(error: NetworkError2) {
                    // An expired session while fetching the profile logs the user out first, then
                    // reports failure with the same error.
                    LoginManager.logout(context, loggedIn = true)
                    callback?.onAutoLoginFailed(error)
                }
            }

            val volleyNetworkUtil = VolleyNetworkUtil

            val requestQueue = volleyNetworkUtil.getRequestQueue(context)
            // Without a queue the method returns without calling the callback, so the auto-login
            // caller gets no result.
            if (requestQueue == null) {
                volleyNetworkUtil.networkLog.debug("requestQueue is null")
                return
            }

            volleyNetworkUtil.networkLog.debug("==================================Start Request==================================\n\n")
            volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil url >>> " + request.url)
            volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil Method >>> " + request.getRequestMethodName())
            volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil param >>> " + request.urlParamsForGet)
            // Only header names are logged; the body is logged once as the array reference and
            // again below as UTF-8 text.
            volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil header >>> " + request.getHeaders()?.keys)
            volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray())
            val requestBodyByteArray = request.getRequestBodyByteArray()
            if (requestBodyByteArray != null) {
                volleyNetworkUtil.networkLog.debug(String(requestBodyByteArray, Charsets.UTF_8) + "\n\n")
            }
            volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil apiModule >>> " + request.getAPIModule())
            volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil requestTag >>> " + request.getRequestTag())
            volleyNetworkUtil.networkLog.debug("==================================End Request==================================\n\n")

            val tbcRequest = TBCBaseVolleyRequest(
                    request,
                    object : Response.Listener<String> {
                        override fun onResponse(json: String?) {
                            volleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
                            volleyNetworkUtil.networkLog.debug("VolleyNetworkUtil json >>> " + json)
                            volleyNetworkUtil.networkLog.debug("==================================End Response==================================")
                            // A null body calls no callback method, leaving the auto-login without
                            // a result.
                            if (json != null) {
                                try {
                                    val apiResponse = volleyNetworkUtil.storyGson.fromJson<ProfileInfo>(json, object : TypeToken<ProfileInfo>() {}.type)
                                    reportCallback.onRespond(apiResponse)
                                } catch (e: Exception) {
                                    volleyNetworkUtil.networkLog.logThrowable(e)
                                    reportCallback.onFail(NetworkError2.UnknownError())
                                }
                            }
                        }
                    },
                    SessionErrorListener(
                            request,
                            null,
                            context,
                            reportCallback))

            // The timeout comes from the request; zero retries and a 0 backoff multiplier mean a
            // single attempt.
            tbcRequest.setRetryPolicy(DefaultRetryPolicy(request.timeout, 0, 0f))
            tbcRequest.setShouldCache(false)

            // Requests already queued under the same tag are cancelled before this one is added.
            volleyNetworkUtil.cancelAll(context, tbcRequest.tag.toString())
            volleyNetworkUtil.prepareRequest(request, false)
            requestQueue.add(tbcRequest)
        } else {
            callback?.onAutoLoginFailed()
        }

    }

    override fun onRefreshTokenFailed(error: NetworkError2?) {
        // A null refresh error is replaced with UnknownError, so the callback always receives a
        // concrete error.
        callback?.onAutoLoginFailed(error ?: NetworkError2.UnknownError())
    }

}
