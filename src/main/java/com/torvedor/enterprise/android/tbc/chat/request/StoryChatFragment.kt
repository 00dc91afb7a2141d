package com.torvedor.enterprise.android.tbc.chat.request

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.bookmark.toggle.BookmarkManager
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback
import com.torvedor.enterprise.android.tbc.network.response.bookmark.BookmarkedStoryListCheckResponse
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger
import com.tbcstory.app.android.R
import org.json.JSONException
import org.json.JSONObject

abstract class StoryChatFragment : Fragment() {

    // --- Instance state ---

    private var bookmarkState: Boolean? = null
    private var storyInfo: StoryInfo? = null
    private var analytics: FirebaseAnalytics? = null

    private var upcomingSupportFlag = false

    private lateinit var recyclerView: RecyclerView

    abstract fun showMessage(message: String)

    abstract fun showErrorMessage(message: String)

    abstract fun showMessageWithIcon(message: String, icon: Drawable?)

    // --- Item count observer ---

    class ItemCountObserver(
        private val adapter: RecyclerView.Adapter<*>,
        private val fragment: StoryChatFragment
    ) : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            // This only fires after an insert, so itemCount is at least 1 and the last index is
            // valid. The list follows the newest message.
            fragment.recyclerView.scrollToPosition(adapter.itemCount - 1)
        }
    }

    // --- Chat request and response handling ---

    class ChatResponseTypeToken : TypeToken<Any>()

    class ChatResponseListener(
        private val callback: VolleyNetworkUtil.Callback<Any>?
    ) : Response.Listener<String> {

        override fun onResponse(response: String?) {
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $response")
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

            // A null body triggers neither onRespond nor onFail, so the caller gets no callback.
            if (response != null) {
                try {
                    val responseObject: Any? = VolleyNetworkUtil.storyGson.fromJson<Any>(response, ChatResponseTypeToken().type)
                    callback?.onRespond(responseObject)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.info(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }
        }
    }

    class ChatErrorListener(
        private val request: ApiRequest,
        private val retry: (() -> Unit)?,
        private val context: Context,
        private val callback: VolleyNetworkUtil.Callback<Any>?
    ) : Response.ErrorListener {

        // True when the error body is JSON containing one of the server's error keys
        private fun isTBCErrorResponse(data: ByteArray?): Boolean {
            // No body means it cannot be a server error response.
            if (data == null) {
                return false
            }
            val body = String(data, Charsets.UTF_8)
            val errorKeys = ErrorResponse.companion.errorFieldNames
            try {
                val json = JSONObject(body)
                for (key in errorKeys) {
                    if (json.has(key)) {
                        return true
                    }
                }
            } catch (e: JSONException) {
                VolleyNetworkUtil.networkLog.info(e)
            }
            return false
        }

        override fun onErrorResponse(error: VolleyError?) {
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

            // statusCode is null when there was no HTTP response at all, such as a connection
            // failure. Such errors skip the auto-login branch.
            val statusCode = error?.networkResponse?.statusCode
            // On 401 with a cached login, log in again and retry the request
            if (statusCode == 401
                && request.canTriggerSessionExpired
                && LoginManager.hasCachedLogin(context)
                && retry != null
            ) {
                // On success the request is re-sent through retry. On failure the original Volley
                // error is classified, not the networkError2 passed in.
                LoginManager.autoLoginWithRefresh(context, object : LoginManager.AutoLoginCallback {
                    override fun onAutoLoginSuccess() = retry()
                    override fun onAutoLoginFailed(networkError2: NetworkError2) {
                        val tbcError: NetworkError2? = if (error == null) {
                            null
                        } else {
                            // Classification order matters: a connection or timeout error wins,
                            // then a body with a server error key, then any other HTTP response,
                            // and otherwise an unknown error.
                            val isConnectionError = error is NetworkError || error is TimeoutError
                            val hasData = error.networkResponse != null
                            val isTbcError = isTBCErrorResponse(error.networkResponse?.data)
                            if (isConnectionError) {
                                NetworkError2.ConnectionError()
                            } else if (isTbcError) {
                                // isTbcError is true only when the response data is non-null, so
                                // this throw is not reached in practice.
                                val data = error.networkResponse?.data
                                    ?: throw IllegalStateException("data should be present in $error for TBCServerError")
                                try {
                                    val errorResponse = VolleyNetworkUtil.errorGson
                                        .fromJson(String(data, Charsets.UTF_8), ErrorResponse::class.java)
                                    NetworkError2.ServerError(errorResponse)
                                } catch (e: Exception) {
                                    VolleyNetworkUtil.networkLog.info(e)
                                    NetworkError2.UnknownError()
                                }
                            } else if (hasData) {
                                // hasData already proved networkResponse non-null.
                                val status = error.networkResponse
                                    ?: throw IllegalStateException("errorStatusCode should not be null for TBCSystemError")
                                NetworkError2.SystemError(status.statusCode)
                            } else {
                                NetworkError2.UnknownError()
                            }
                        }

                        // tbcError is null only when error itself was null. That case always goes
                        // to onFail.
                        if (request.canTriggerSessionExpired && tbcError?.errorCode == 401) {
                            callback?.onSessionExpired(tbcError)
                        } else {
                            callback?.onFail(tbcError)
                        }
                    }
                })
            } else if (error != null) {
                // Same classification as in the auto-login failure path, applied directly when no
                // re-login is attempted.
                val isConnectionError = error is NetworkError || error is TimeoutError
                val hasData = error.networkResponse != null
                val isTbcError = isTBCErrorResponse(error.networkResponse?.data)
                val tbcError: NetworkError2 = if (isConnectionError) {
                    NetworkError2.ConnectionError()
                } else if (isTbcError) {
                    val data = error.networkResponse?.data
                        ?: throw IllegalStateException("data should be present in $error for TBCServerError")
                    try {
                        val errorResponse = VolleyNetworkUtil.errorGson
                            .fromJson(String(data, Charsets.UTF_8), ErrorResponse::class.java)
                        NetworkError2.ServerError(errorResponse)
                    } catch (e: Exception) {
                        VolleyNetworkUtil.networkLog.info(e)
                        NetworkError2.UnknownError()
                    }
                } else if (hasData) {
                    val status = error.networkResponse
                        ?: throw IllegalStateException("errorStatusCode should not be null for TBCSystemError")
                    NetworkError2.SystemError(status.statusCode)
                } else {
                    NetworkError2.UnknownError()
                }

                // A 401 counts as session expiry only for requests allowing it. Otherwise it is
                // reported as an ordinary failure.
                if (request.canTriggerSessionExpired && tbcError.errorCode == 401) {
                    callback?.onSessionExpired(tbcError)
                } else {
                    callback?.onFail(tbcError)
                }
            }
        }
    }

    class SendChatRequest(
        private val request: ApiRequest,
        private val context: Context,
        private val callback: VolleyNetworkUtil.Callback<Any>?
    ) : () -> Unit {
        /**
         * Implementing () -> Unit lets an instance be passed where a retry lambda is expected.
         * Invoking it re-sends the whole request.
         */
        override fun invoke() = sendRequest()

        fun sendRequest() {
            // Drop any token header from an earlier send before adding the current one. Repeated
            // sends then carry a single, freshly read token rather than stacked or stale ones.
            request.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
            request.addHeaderInterceptor(TokenHeaderInterceptor(LoginManager.getToken(context)))
            val callback2 = callback
            val networkUtil = VolleyNetworkUtil
            val requestQueue = networkUtil.getRequestQueue(context)
            // With no queue the request is only logged and dropped, and the callback is never
            // invoked.
            if (requestQueue == null) {
                networkUtil.networkLog.info("requestQueue is null")
            } else {
                networkUtil.networkLog.info("==================================Start Request==================================\n\n")
                networkUtil.networkLog.info("VolleyNetworkUtil url >>> ${request.url}")
                networkUtil.networkLog.info("VolleyNetworkUtil Method >>> ${request.getRequestMethodName()}")
                networkUtil.networkLog.info("VolleyNetworkUtil param >>> ${request.urlParamsForGet}")
                networkUtil.networkLog.info("VolleyNetworkUtil header >>> ${request.getHeaders()}")
                networkUtil.networkLog.info("VolleyNetworkUtil body >>> ${request.getRequestBodyByteArray()}")
                val bodyBytes = request.getRequestBodyByteArray()
                if (bodyBytes != null) {
                    // The byte array is logged above only as a reference, so the body is logged
                    // again as UTF-8 text.
                    VolleyNetworkUtil.networkLog.info("${String(bodyBytes, Charsets.UTF_8)}\n\n")
                }
                networkUtil.networkLog.info("VolleyNetworkUtil apiModule >>> ${request.getAPIModule()}")
                networkUtil.networkLog.info("VolleyNetworkUtil requestTag >>> ${request.getRequestTag()}")
                networkUtil.networkLog.info("==================================End Request==================================\n\n")
                val volleyRequest = TBCBaseVolleyRequest(
                    request,
                    ChatResponseListener(callback2),
                    ChatErrorListener(request, null, context, callback2)
                )
                // Zero retries and a zero backoff multiplier mean a single attempt. With a timeout
                // of 15000 ms, the request fails after one 15 s wait instead of being re-sent by
                // Volley.
                volleyRequest.retryPolicy = DefaultRetryPolicy(request.timeout, 0, 0f)
                // Caching is off, so every send reaches the network.
                volleyRequest.setShouldCache(false)
                networkUtil.cancelAll(context, volleyRequest.tag.toString())
                networkUtil.prepareRequest(request, false)
                requestQueue.add(volleyRequest)
            }
        }
    }

    // --- Bookmark check response ---

    class BookmarkCheckTypeToken : TypeToken<BookmarkedStoryListCheckResponse>()

    class BookmarkCheckResponseListener(
        private val callback: VolleyNetworkUtil.Callback<Any>?
    ) : Response.Listener<String> {

        override fun onResponse(response: String?) {
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $response")
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
            if (response != null) {
                try {
                    // Parsed as a BookmarkedStoryListCheckResponse but handed on untyped. Failures
                    // are handled as in ChatResponseListener.
                    val responseObject: Any? = VolleyNetworkUtil.storyGson.fromJson<Any>(response, BookmarkCheckTypeToken().type)
                    callback?.onRespond(responseObject)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.info(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }
        }
    }

    // --- Upcoming support callback ---

    class UpcomingSupportCallback(
        private val fragment: StoryChatFragment
    ) : TBCBaseNetworkUtilCallback<Any>() {

        override fun onRespond(response: Any?) {
            fragment.showMessage(fragment.getString(R.string.story_upcoming_btn_supported))
            fragment.analytics?.let {
                // An empty name is logged when no StoryInfo is set.
                AnalyticsLogger.instance.logBackOn(it, fragment.storyInfo?.storyName ?: "")
            }
        }

        override fun onFail(networkError2: NetworkError2) {
            // The flag is cleared on failure so support can be requested again. After a success it
            // stays set.
            fragment.upcomingSupportFlag = false
        }

        override fun onSessionExpired(networkError2: NetworkError2) {
            // The base handling runs before the message is shown and the flag is cleared.
            super.onSessionExpired(networkError2)
            // No message is shown when the fragment is detached, but the flag is still reset.
            fragment.context?.let {
                fragment.showErrorMessage(it.getString(R.string.error_common_session_expiry_title))
            }
            fragment.upcomingSupportFlag = false
        }
    }

    // --- Bookmark result callback ---

    class BookmarkResultCallback(
        private val info: StoryInfo,
        private val fragment: StoryChatFragment
    ) : BookmarkManager.BookmarkCallBack {

        override fun onResult(success: Boolean) {
            if (success) {
                // The success message needs a context, so it is skipped when detached. Analytics
                // are still logged.
                fragment.context?.let {
                    val icon = ContextCompat.getDrawable(it, R.drawable.home_icon_bookmark)
                    fragment.showMessageWithIcon(fragment.getString(R.string.bookmark_story_success), icon)
                }
                fragment.analytics?.let {
                    AnalyticsLogger.instance.logBookmark(it, fragment.storyInfo?.storyName ?: "")
                }
            } else {
                // A failed result resets the local bookmark state to false and is logged as a
                // bookmark removal.
                fragment.bookmarkState = false
                fragment.analytics?.let {
                    AnalyticsLogger.instance.logRemoveBookmark(it, fragment.storyInfo?.storyName ?: "")
                }
            }
        }
    }

    // --- Callback functions ---

    class SetFlagTrueFunction(
        private val handler: ChatHandler
    ) : () -> Unit {
        /**
         * Implementing () -> Unit lets this be passed as a plain callback that marks the handler
         * active.
         */
        override fun invoke() = setFlagTrue()

        fun setFlagTrue() {
            handler.setActive(true)
        }
    }

    /**
     * A (String, String) handler that ignores both arguments. The shared INSTANCE avoids
     * allocating one per use.
     */
    class NoOpReaderStoryFunctionOne : (String, String) -> Unit {
        companion object {
            val INSTANCE = NoOpReaderStoryFunctionOne()
        }
        override fun invoke(safeReaderId: String, safeStoryUUID: String) = handleReaderStory(safeReaderId, safeStoryUUID)
        fun handleReaderStory(safeReaderId: String, safeStoryUUID: String) {}
    }

    /**
     * A second no-op handler with the same shape, kept as its own type and singleton.
     */
    class NoOpReaderStoryFunctionTwo : (String, String) -> Unit {
        companion object {
            val INSTANCE = NoOpReaderStoryFunctionTwo()
        }
        override fun invoke(safeReaderId: String, safeStoryUUID: String) = handleReaderStory(safeReaderId, safeStoryUUID)
        fun handleReaderStory(safeReaderId: String, safeStoryUUID: String) {}
    }

}
