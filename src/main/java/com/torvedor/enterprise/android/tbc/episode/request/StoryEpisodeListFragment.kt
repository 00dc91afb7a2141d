package com.torvedor.enterprise.android.tbc.episode.request

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback
import com.torvedor.enterprise.android.tbc.network.response.backon.BackonStoryCountResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.cancelAll
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.errorGson
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.getRequestQueue
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.storyGson
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.networkLog
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil.prepareRequest
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger
import com.tbcstory.app.android.R
import org.json.JSONException
import org.json.JSONObject

class StoryEpisodeListFragment (var storyInfo: StoryInfo?,
                                var analytics: FirebaseAnalytics?,
                                var context: Context?
) {
    fun setLoading(loading: Boolean){

    }
    fun showErrorMessage(message:String ){

    }

    private fun requestStoryCount(storyId: String) {
    }

    /**
     * On success it chains the story count request. On failure or session expiry it clears the
     * loading state.
     */
    private class StoryCallback(
        private val storyId: String,
        private val presenter: StoryEpisodeListFragment,
        private val context: Context?)
        : TBCBaseNetworkUtilCallback<Any>() {

        override fun onRespond(response: Any?) {
            presenter.requestStoryCount(storyId)
            // The story count request has already been issued. A null analytics instance only
            // skips this logging, and a missing story name is logged as an empty string.
            AnalyticsLogger.instance.logBackOn(presenter.analytics ?: return, presenter.storyInfo?.storyName ?: "")
        }

        override fun onFail(error: NetworkError2) {
            presenter.setLoading(false)
        }

        override fun onSessionExpired(error: NetworkError2) {
            // super runs first. Loading is cleared even when context is null and no message can be
            // shown.
            super.onSessionExpired(error)
            presenter.context?.run {
                presenter.showErrorMessage(getString(R.string.error_common_session_expiry_title))
            }
            presenter.setLoading(false)
        }
    }

    /**
     * Hides the progress indicator before delegating, and only when refreshSession is set. With a
     * null delegate, hiding the progress is the only effect.
     */
    private class SessionCallbackWrapper(private val session: BaseActivity,
                                         private val refreshSession: Boolean,
                                         private val delegate: VolleyNetworkUtil.Callback<BackonStoryCountResponse>?
    ) : VolleyNetworkUtil.Callback<Any?>{
        override fun onRespond(response: Any?) {
            if (refreshSession) {
                session.hideProgress()
            }
            delegate?.onRespond(response)
        }

        override fun onFail(error: NetworkError2) {
            if (refreshSession) {
                session.hideProgress()
            }
            delegate?.onFail(error)
        }

        override fun onSessionExpired(error: NetworkError2) {
            if (refreshSession) {
                session.hideProgress()
            }
            delegate?.onSessionExpired(error)

        }

    }

    private class StoryCountResponseListener(
            val callback:  VolleyNetworkUtil.Callback<BackonStoryCountResponse>?
    ) : Response.Listener<String> {
        override fun onResponse(response: String?) {
            networkLog.info("==================================Start Response==================================\n\n")
            networkLog.info("VolleyNetworkUtil json >>> $response")
            networkLog.info("==================================End Response==================================")
            // A null body reaches no callback.
            response?.let {
                val listener = callback
                try {
                    // The anonymous TypeToken subclass carries the target type for Gson. The catch
                    // also covers exceptions thrown by onRespond itself, which then turn into an
                    // onFail call.
                    val typeToken = object: TypeToken<BackonStoryCountResponse>() {}
                    val obj = gson.fromJson<BackonStoryCountResponse>(response, typeToken.type)
                    listener?.onRespond(obj)
                } catch (e: Exception) {
                    networkLog.logThrowable(e)
                    val networkError = NetworkError2.UnknownError()
                    listener?.onFail(networkError)
                }
            }
        }
    }

    private class SendRequestAction(
            val client: ApiRequest,
            val context: Context,
            val callback: VolleyNetworkUtil.Callback<BackonStoryCountResponse>?
    ) {
        fun sendRequest() {
            // Replace the token header with the current login token
            client.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
            // The token is read at send time, so a token refreshed since the client was built is
            // used.
            client.addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))

            // Without a queue the request is never sent and the callback is never invoked.
            val requestQueue = getRequestQueue(context) ?: run {
                networkLog.info("requestQueue is null")

                return
            }

            networkLog.info("==================================Start Request==================================\n\n")
            networkLog.info("VolleyNetworkUtil url >>> ${client.url}")
            networkLog.info("VolleyNetworkUtil Method >>> ${client.getRequestMethodName()}")
            networkLog.info("VolleyNetworkUtil param >>> ${client.urlParamsForGet}")
            networkLog.info("VolleyNetworkUtil header >>> ${client.getHeaders()}")
            networkLog.info("VolleyNetworkUtil body >>> ${client.getRequestBodyByteArray()}")
            client.getRequestBodyByteArray()?.let {
                // The body is logged both as the array reference and decoded as UTF-8 text.
                networkLog.info("${it.toString(Charsets.UTF_8)}\n\n")
            }
            networkLog.info("VolleyNetworkUtil apiModule >>> ${client.getAPIModule()}")
            networkLog.info("VolleyNetworkUtil requestTag >>> ${client.getRequestTag()}")

            networkLog.info("==================================End Request==================================\n\n")
            val tbcBaseVolleyRequest =
                    TBCBaseVolleyRequest(client, StringResponseListener(callback), ErrorResponseListener(client, null, context, callback))
            // One attempt only: the request waits client.timeout, with zero retries and no backoff
            // multiplier.
            tbcBaseVolleyRequest.setRetryPolicy(DefaultRetryPolicy(
                    client.timeout,
                    0,
                    0f
            ))
            tbcBaseVolleyRequest.setShouldCache(false)
            // This must run before the add below, or it would also cancel this request. It drops
            // pending requests with the same tag so that only the newest one delivers a result.
            cancelAll(context, tbcBaseVolleyRequest.tag.toString())

            prepareRequest(client, false)
            requestQueue.add(tbcBaseVolleyRequest)
        }

        class StringResponseListener(
                val callback: VolleyNetworkUtil.Callback<BackonStoryCountResponse>?
        ) : Response.Listener<String> {
            override fun onResponse(response: String?) {
                networkLog.info("==================================Start Response==================================\n\n")
                networkLog.info("VolleyNetworkUtil json >>> $response")
                networkLog.info("==================================End Response==================================")
                // A null body reaches no callback.
                response?.let {
                    val listener = callback
                    try {
                        // The anonymous TypeToken subclass carries the target type for Gson. The
                        // catch also covers exceptions thrown by onRespond itself, which then turn
                        // into an onFail call.
                        val typeToken = object: TypeToken<BackonStoryCountResponse>() {}
                        val obj = gson.fromJson<BackonStoryCountResponse>(response, typeToken.type)
                        listener?.onRespond(obj)
                    } catch (e: Exception) {
                        networkLog.logThrowable(e)
                        val networkError = NetworkError2.UnknownError()
                        listener?.onFail(networkError)
                    }
                }
            }
        }

        /**
         * The fallbackAction is re-run after a successful auto-login. It is required, together
         * with a cached login and canTriggerSessionExpired, for a 401 to attempt re-login.
         */
        class ErrorResponseListener(
                val client: ApiRequest,
                val fallbackAction: (() -> Unit)? = null,
                val context: Context,
                val callback: VolleyNetworkUtil.Callback<BackonStoryCountResponse>?
        ) : Response.ErrorListener {
            override fun onErrorResponse(errorMsg: VolleyError?) {
                networkLog.info("==================================Start Response==================================\n\n")
                networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $errorMsg")
                networkLog.info("==================================End Response==================================")
                // On 401, log in again with the cached login and retry the request
                if (errorMsg?.networkResponse?.statusCode == 401 && client.canTriggerSessionExpired
                        && LoginManager.hasCachedLogin(context) && fallbackAction != null) {
                    // Both outcomes deliver through the callback asynchronously; the early return
                    // below means the classification in this method does not also run.
                    LoginManager.autoLoginWithRefresh(context, object : LoginManager.AutoLoginCallback {
                        override fun onAutoLoginSuccess() {
                            fallbackAction()
                        }

                        override fun onAutoLoginFailed(error: NetworkError2) {
                            // The error classified below is the original Volley error from the
                            // request, not the auto-login failure; the lambda parameter shadows
                            // the callback's own argument.
                            errorMsg.let { error ->
                                val isConnectionError = error is NetworkError || error is TimeoutError
                                val hasNetworkResponse = error.networkResponse != null
                                val hasErrorField = error.networkResponse?.data?.toString(Charsets.UTF_8)?.let {
                                    try {
                                        val obj = JSONObject(it)
                                        ErrorResponse.companion.errorFieldNames.any { errorField -> obj.has(errorField) }
                                    } catch (e: JSONException) {
                                        networkLog.logThrowable(e)
                                        false
                                    }
                                } ?: false
                                // The checks run in a fixed order. A connection error or timeout
                                // wins first. Next comes a JSON body containing any known error
                                // field, then any HTTP response at all, which becomes SystemError
                                // with its status. For example, a 500 whose body is {"x":1}, or
                                // whose body is not JSON, becomes SystemError(500).
                                val networkError = when {
                                    isConnectionError -> {
                                        NetworkError2.ConnectionError()
                                    }
                                    hasErrorField -> {
                                        // hasErrorField is true only when the data was present and
                                        // parsed, so this check holds here.
                                        checkNotNull(error.networkResponse?.data) { "data should be present in $error for TBCServerError" }.let {
                                            try {
                                                val errorResponse: ErrorResponse = errorGson.fromJson(
                                                    it.toString(Charsets.UTF_8),
                                                    ErrorResponse::class.java
                                                )
                                                NetworkError2.ServerError(errorResponse)
                                            } catch (e: Exception) {
                                                networkLog.logThrowable(e)
                                                NetworkError2.UnknownError()
                                            }
                                        }
                                    }
                                    hasNetworkResponse -> {
                                        checkNotNull(error.networkResponse) { "errorStatusCode should not be null for TBCSystemError" }.let {
                                            NetworkError2.SystemError(it.statusCode)
                                        }
                                    }
                                    else -> {
                                        NetworkError2.UnknownError()
                                    }
                                }

                                // A 401 is routed to onSessionExpired only for requests allowed to
                                // trigger session expiry; every other error goes to onFail.
                                if (client.canTriggerSessionExpired && networkError.errorCode == 401) {
                                    callback?.onSessionExpired(networkError)
                                } else {
                                    callback?.onFail(networkError)
                                }
                            }
                        }
                    })

                    return
                }

                // A null error reaches no callback at all.
                errorMsg?.let { error ->
                    val isConnectionError = error is NetworkError || error is TimeoutError
                    val hasNetworkResponse = error.networkResponse != null
                    val hasErrorField = error.networkResponse?.data?.toString(Charsets.UTF_8)?.let {
                        try {
                            val obj = JSONObject(it)
                            ErrorResponse.companion.errorFieldNames.any { errorField -> obj.has(errorField) }
                        } catch (e: JSONException) {
                            networkLog.logThrowable(e)
                            false
                        }
                    } ?: false
                    // The checks run in a fixed order. A connection error or timeout wins first.
                    // Next comes a JSON body containing any known error field, then any HTTP
                    // response at all, which becomes SystemError with its status. For example, a
                    // 500 whose body is {"x":1}, or whose body is not JSON, becomes
                    // SystemError(500).
                    val networkError = when {
                        isConnectionError -> {
                            NetworkError2.ConnectionError()
                        }
                        hasErrorField -> {
                            checkNotNull(error.networkResponse?.data) { "data should be present in $error for TBCServerError" }.let {
                                try {
                                    val errorResponse: ErrorResponse = errorGson.fromJson(
                                        it.toString(Charsets.UTF_8),
                                        ErrorResponse::class.java
                                    )
                                    NetworkError2.ServerError(errorResponse)
                                } catch (e: Exception) {
                                    networkLog.logThrowable(e)
                                    NetworkError2.UnknownError()
                                }
                            }
                        }
                        hasNetworkResponse -> {
                            checkNotNull(error.networkResponse) { "errorStatusCode should not be null for TBCSystemError" }.let {
                                NetworkError2.SystemError(it.statusCode)
                            }
                        }
                        else -> {
                            NetworkError2.UnknownError()
                        }
                    }

                    if (client.canTriggerSessionExpired && networkError.errorCode == 401) {
                        callback?.onSessionExpired(networkError)
                    } else {
                        callback?.onFail(networkError)
                    }
                }
            }

        }
    }
}
