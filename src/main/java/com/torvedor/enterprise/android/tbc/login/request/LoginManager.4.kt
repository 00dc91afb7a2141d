/*
 * Sends API requests through the shared Volley queue with the current login token, and recovers
 * from a 401 by running the cached auto login and then replaying the request once.
 * ErrorResponseListener chooses between that refresh path and handing the error to
 * SessionErrorListener, and retryCall supplies SendRequestAction2 as the replay action.
 * FetchReaderInfoAction loads the reader profile for a given access token and reports the auto
 * login outcome to its callback. The three string listeners log the raw body, parse it with
 * VolleyNetworkUtil.storyGson into one model type each, and forward the result or an UnknownError
 * to their callback.
 */
package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.torvedor.enterprise.android.tbc.bookmark.network.response.BookmarkListResponse
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.models.setting.Avatar
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.TBCMultiPartBaseRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.request.ReaderInfoRequest
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderRefreshTokenResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener
import com.google.gson.reflect.TypeToken

/*
* this function handle the retry step when a request 401 need to refresh token first
* */
internal fun retryCall(
    request: ApiRequest,
    callback: VolleyNetworkUtil.Callback<Any?>?,
    context: Context
): () -> Unit = SendRequestAction2(request, context, callback)

/*
* this class check if request if failed with 401,
* if that is ture and the retry callback is available, it will handle the retry send request
* */
private class ErrorResponseListener(
    private val request: ApiRequest,
    private val retry: (() -> Unit)?,
    private val context: Context,
    private val callback: VolleyNetworkUtil.Callback<*>?
) : Response.ErrorListener {

    // Decides how a failed request ends: either refresh the login and replay it, or report the
    // error through SessionErrorListener.
    override fun onErrorResponse(error: VolleyError?) {
        VolleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
        VolleyNetworkUtil.networkLog.debug("==================================End Response==================================")
        val errorStatus = error?.networkResponse?.statusCode
        // All four conditions must hold to refresh. For example, a 401 on a request sent by
        // SendRequestAction2 skips the refresh, because that listener is built with a null retry,
        // so its error goes straight to SessionErrorListener.
        if (errorStatus == 401 && request.canTriggerSessionExpired && LoginManager.hasCachedLogin(context) && retry != null) {
            LoginManager.autoLoginWithRefresh(
                context,
                object : LoginManager.AutoLoginCallback {
                    override fun onAutoLoginSuccess() {
                        // Replays the request; when it comes from retryCall, SendRequestAction2
                        // reads the token from LoginManager again at send time rather than reusing
                        // the rejected one.
                        retry.invoke()
                    }

                    // This SessionErrorListener also gets a null retry, so a failed refresh ends
                    // the chain here.
                    override fun onAutoLoginFailed(loginError: NetworkError2) {
                        // the original volley error is reported, not the login error
                        SessionErrorListener(request, null, context, callback).onErrorResponse(error)
                    }
                }
            )
        } else if (error != null) {
            // A null error fails the first check as well, so it reaches neither branch and the
            // callback is never told.
            SessionErrorListener(request, null, context, callback).onErrorResponse(error)
        }
    }
}

/**
 * Implements () -> Unit so that an instance can be stored and invoked later as the retry action.
 */
private class SendRequestAction2(
    private val request: ApiRequest,
    private val context: Context,
    private val callback: VolleyNetworkUtil.Callback<Any?>?
) : () -> Unit {

    override fun invoke() {
        sendRequest()
    }

    private fun sendRequest() {
        // Dropping the old interceptor by tag first means replaying the same ApiRequest does not
        // stack a second TokenHeaderInterceptor.
        request.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
        request.addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))

        VolleyNetworkUtil.run {
            val requestQueue = getRequestQueue(context)
            // With no queue the method just returns, and the callback receives neither a response
            // nor an error.
            if (requestQueue == null) {
                networkLog.debug("requestQueue is null")
                return@run
            }

            networkLog.debug("==================================Start Request==================================\n\n")
            networkLog.debug("VolleyNetworkUtil url >>> " + request.url)
            networkLog.debug("VolleyNetworkUtil Method >>> " + request.getRequestMethodName())
            networkLog.debug("VolleyNetworkUtil param >>> " + request.urlParamsForGet)
            networkLog.debug("VolleyNetworkUtil header >>> " + request.getHeaders())
            // This prints the array reference; the next statement decodes the same bytes as UTF-8
            // text so the body is readable.
            networkLog.debug("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray())
            request.getRequestBodyByteArray()?.let { byteArray ->
                networkLog.debug(String(byteArray) + "\n\n")
            }
            networkLog.debug("VolleyNetworkUtil apiModule >>> " + request.getAPIModule())
            networkLog.debug("VolleyNetworkUtil requestTag >>> " + request.getRequestTag())
            networkLog.debug("==================================End Request==================================\n\n")

            // The error listener gets a null retry, so a second 401 on the replayed request is not
            // refreshed again and cannot loop through autoLoginWithRefresh.
            val tbcBaseVolleyRequest = TBCBaseVolleyRequest(
                request,
                ObjectResponseListener(callback),
                ErrorResponseListener(request, null, context, callback)
            )
            // Zero retries and a zero backoff multiplier, so the request is sent once, with
            // request.timeout as its timeout in milliseconds.
            tbcBaseVolleyRequest.setRetryPolicy(DefaultRetryPolicy(request.timeout, 0, 0f))
            tbcBaseVolleyRequest.setShouldCache(false)

            // Queued requests with the same tag are cancelled first, so only this newest copy
            // stays in flight.
            cancelAll(context, tbcBaseVolleyRequest.tag.toString())
            prepareRequest(request, false)
            requestQueue.add(tbcBaseVolleyRequest)
        }
    }
}

/*
* fetches the reader info for the given access token and saves it before reporting the auto login result
* */
internal class FetchReaderInfoAction(
    private val context: Context,
    private val callback: LoginManager.AutoLoginCallback?
) : (String) -> Unit {

    /**
     * The token comes from the caller and goes straight into ReaderInfoRequest;
     * LoginManager.getToken is not consulted here.
     */
    override fun invoke(accessToken: String) {
        val request: ApiRequest = ReaderInfoRequest(accessToken)
        val readerInfoCallback = object : VolleyNetworkUtil.Callback<ProfileInfo> {
            override fun onRespond(response: ProfileInfo) {
                // A response without simpleReader saves nothing but still reports success.
                response.simpleReader?.let { LoginManager.saveReaderInfo(context, it) }
                callback?.onAutoLoginSuccess()
            }

            override fun onFail(error: NetworkError2) {
                callback?.onAutoLoginFailed(error)
            }

            // Session expiry starts autoLoginWithRefresh again with the same callback, so that
            // login attempt's outcome, not this request's, is what the callback finally receives.
            override fun onSessionExpired(error: NetworkError2) {
                LoginManager.autoLoginWithRefresh(context, callback)
            }
        }

        VolleyNetworkUtil.run {
            val requestQueue = getRequestQueue(context)
            if (requestQueue == null) {
                networkLog.debug("requestQueue is null")
                return@run
            }

            networkLog.debug("==================================Start Request==================================\n\n")
            networkLog.debug("VolleyNetworkUtil url >>> " + request.url)
            networkLog.debug("VolleyNetworkUtil Method >>> " + request.getRequestMethodName())
            networkLog.debug("VolleyNetworkUtil param >>> " + request.urlParamsForGet)
            networkLog.debug("VolleyNetworkUtil header >>> " + request.getHeaders())
            networkLog.debug("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray())
            request.getRequestBodyByteArray()?.let { byteArray ->
                networkLog.debug(String(byteArray) + "\n\n")
            }
            networkLog.debug("VolleyNetworkUtil apiModule >>> " + request.getAPIModule())
            networkLog.debug("VolleyNetworkUtil requestTag >>> " + request.getRequestTag())
            networkLog.debug("==================================End Request==================================\n\n")

            // Errors go to SessionErrorListener directly, without the ErrorResponseListener
            // refresh step; any session expiry it reports lands in onSessionExpired above.
            val tbcBaseVolleyRequest = TBCBaseVolleyRequest(
                request,
                ProfileInfoResponseListener(readerInfoCallback),
                SessionErrorListener(request, null, context, readerInfoCallback)
            )
            // Same single-attempt policy as SendRequestAction2, with no Volley-level retries.
            tbcBaseVolleyRequest.setRetryPolicy(DefaultRetryPolicy(request.timeout, 0, 0f))
            tbcBaseVolleyRequest.setShouldCache(false)

            cancelAll(context, tbcBaseVolleyRequest.tag.toString())
            prepareRequest(request, false)
            requestQueue.add(tbcBaseVolleyRequest)
        }
    }
}

/**
 * Turns a reader info body into a ProfileInfo for FetchReaderInfoAction's callback.
 */
internal class ProfileInfoResponseListener(private val callback: VolleyNetworkUtil.Callback<ProfileInfo>?) :
    Response.Listener<String> {

    override fun onResponse(json: String?) {
        VolleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil json >>> $json")
        VolleyNetworkUtil.networkLog.debug("==================================End Response==================================")
        // A null body calls neither onRespond nor onFail, so the callback gets no result at all.
        if (json != null) {
            // The try also covers callback.onRespond, so an exception thrown inside the callback
            // is logged and reported through onFail as an UnknownError too.
            try {
                val gson =
                    VolleyNetworkUtil.storyGson.fromJson<ProfileInfo>(
                        json,
                        object : TypeToken<ProfileInfo>() {}.type
                    )
                callback?.onRespond(gson)
            } catch (e: Exception) {
                VolleyNetworkUtil.networkLog.logThrowable(e)
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}

/**
 * Follows the same log, parse and forward steps, typed to ReaderRefreshTokenResponse.
 */
internal class RefreshTokenResponseListener(private val callback: VolleyNetworkUtil.Callback<ReaderRefreshTokenResponse>?) :
    Response.Listener<String> {

    override fun onResponse(json: String?) {
        VolleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil json >>> $json")
        VolleyNetworkUtil.networkLog.debug("==================================End Response==================================")
        // As above, a null body leaves the callback uncalled.
        if (json != null) {
            // A parse failure, or an exception from onRespond, becomes NetworkError2.UnknownError.
            try {
                val gson =
                    VolleyNetworkUtil.storyGson.fromJson<ReaderRefreshTokenResponse>(
                        json,
                        object : TypeToken<ReaderRefreshTokenResponse>() {}.type
                    )
                callback?.onRespond(gson)
            } catch (e: Exception) {
                VolleyNetworkUtil.networkLog.logThrowable(e)
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}

/**
 * Handles a multipart request's response the same way, parsing the body into an Avatar.
 */
internal class AvatarResponseListener(
    private val request: TBCMultiPartBaseRequest,
    private val callback: VolleyNetworkUtil.Callback<Avatar>?
) : Response.Listener<String> {

    override fun onResponse(json: String?) {
        VolleyNetworkUtil.networkLog.debug("==================================Start Response==================================\n\n")
        VolleyNetworkUtil.networkLog.debug("VolleyNetworkUtil multipart response >>> $json")
        VolleyNetworkUtil.networkLog.debug("==================================End Response==================================")
        // A null body produces no callback, the same as in the other two listeners.
        if (json != null) {
            try {
                val gson =
                    VolleyNetworkUtil.storyGson.fromJson<Avatar>(
                        json,
                        object : TypeToken<Avatar>() {}.type
                    )
                // An exception thrown here is caught below and also reported through onFail.
                callback?.onRespond(gson)
            } catch (e: Exception) {
                VolleyNetworkUtil.networkLog.logThrowable(e)
                callback?.onFail(NetworkError2.UnknownError())
            }
        }
    }
}
