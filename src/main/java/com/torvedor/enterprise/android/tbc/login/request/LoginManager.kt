/*
 * Keeps the reader's login session in one LoginSessionBase store and sends the reader, bookmark,
 * comment, verification and token requests that go with it through VolleyNetworkUtil. Session
 * reads and the login, logout and profile calls lock on this single object; the other calls read
 * or write the store without the lock. Login, profile, avatar and refresh replies go to callback
 * classes built from the context and the caller's callback, so any session update after a reply
 * happens outside these methods. The nested senders and retryGetObject swap in the current token
 * header, log the request and send it once with no cache. They then parse the body with storyGson
 * and turn a Volley failure into a NetworkError2, either themselves or through
 * SessionErrorListener. The mappings written out here report a 401 on a request that can expire
 * the session through onSessionExpired rather than onFail.
 */
package com.torvedor.enterprise.android.tbc.login.request

import android.app.Activity
import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.torvedor.enterprise.android.tbc.bookmark.network.requests.ReaderBookmarkedListRequest
import com.torvedor.enterprise.android.tbc.bookmark.network.requests.StoryBookmarkDeleteRequest
import com.torvedor.enterprise.android.tbc.bookmark.network.requests.StoryBookmarkRequest
import com.torvedor.enterprise.android.tbc.bookmark.network.response.BookmarkListResponse
import com.torvedor.enterprise.android.tbc.comment.requests.NewCommentRequest
import com.torvedor.enterprise.android.tbc.comment.requests.PostCommentAPIDataPostCommentAPIDataRequest
import com.torvedor.enterprise.android.tbc.comment.requests.PostSubCommentAPIDataRequest
import com.torvedor.enterprise.android.tbc.comment.requests.ReplyCommentRequest
import com.torvedor.enterprise.android.tbc.comment.requests.ReportCommentAPIDataRequest
import com.torvedor.enterprise.android.tbc.comment.requests.ReportCommentRequest
import com.torvedor.enterprise.android.tbc.common.cache.ForegroundTracker
import com.torvedor.enterprise.android.tbc.models.ProfileInfo.ReaderInfo
import com.torvedor.enterprise.android.tbc.models.comment.CommentAPIData
import com.torvedor.enterprise.android.tbc.models.setting.Avatar
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.request.ReaderAvatarUpdateRequest
import com.torvedor.enterprise.android.tbc.network.request.ReaderInfoRequest
import com.torvedor.enterprise.android.tbc.network.request.reader.ReaderFacebookRequest
import com.torvedor.enterprise.android.tbc.network.request.reader.ReaderLoginRequest
import com.torvedor.enterprise.android.tbc.network.request.reader.ReaderLogoutRequest
import com.torvedor.enterprise.android.tbc.network.request.reader.ReaderRefreshTokenRequest
import com.torvedor.enterprise.android.tbc.network.request.reader.ReaderVerifyRequest
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderVerifyResponse
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logLoginSource
import java.io.File
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError as VolleyNetworkError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.network.ApiRequest
import com.torvedor.enterprise.android.tbc.network.ErrorResponse
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor
import org.json.JSONException
import org.json.JSONObject
import com.android.volley.VolleyError
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderLoginResponse

/**
 * Being a Kotlin object, there is one instance, so synchronized(this) in the methods below always
 * takes the same lock. The lock only covers a method's own body; replies arrive later, outside it.
 */
object LoginManager : ForegroundTracker.ForegroundListener {

    /**
     * Always DefaultLoginStore. Every session read and write below goes through this one field, so
     * changing it changes where tokens and reader info live for the whole object.
     */
    private val store: LoginSessionBase = DefaultLoginStore

    /**
     * Result channel for autoLogin and autoLoginWithRefresh. The nested senders also implement it
     * inline to decide what to do after a refresh that a 401 started.
     */
    interface AutoLoginCallback {

        fun onAutoLoginSuccess()

        /**
         * error is UnknownError when the failure did not come from a request, such as when no token
         * is stored.
         */
        fun onAutoLoginFailed(error: NetworkError2 = NetworkError2.UnknownError())
    }

    /**
     * refreshToken calls onRefreshTokenFailed with the null default when no refresh token is
     * stored, before any request is made. Otherwise RefreshTokenCallbackAdapter stands between the
     * reply and this callback. ReaderLoginHandler is passed where this type is expected.
     */
    interface TokenRefreshCallback {
        fun onRefreshTokenSuccess(accessToken: String, refreshToken: String)

        fun onRefreshTokenFailed(error: NetworkError2? = null)
    }

    /**
     * Runs only when the store reports a login, and returns early if no access token is stored.
     * The profile request's success and failure handlers below are empty, so this method never
     * writes to the store itself.
     */
    override fun onForeground(activity: Activity) {
        if (hasCachedLogin(activity)) {
            val accessToken = getToken(activity) ?: return

            ReaderInfoRequest(accessToken)
                .sendRequest(activity, object : VolleyNetworkUtil.Callback<String?> {
                    override fun onRespond(response: String?) {
                    }

                    override fun onFail(error: NetworkError2) {
                    }
                })
        }
    }

    override fun onBackground() {
    }

    fun loginWithPhone(
        context: Context,
        phone: String,
        password: String,
        countryCode: String,
        callback: VolleyNetworkUtil.Callback<ReaderInfo?>?
    ) {
        // Only building and queuing the ReaderLoginRequest happen under the lock; the reply is
        // handled later by ReaderLoginCallback.
        synchronized(this) {
            val request = ReaderLoginRequest(
                context,
                phone,
                password,
                countryCode
            )

            // ReaderLoginCallback gets the same phone, password and country code as the request,
            // together with the caller's callback, which may be null.
            request.sendRequest(context, ReaderLoginCallback(context, phone, password, countryCode, callback))
        }
    }

    /**
     * Same store read as hasCachedLogin. Both take the lock, so a check here cannot interleave
     * with the store update inside logout.
     */
    fun isLoggedIn(context: Context): Boolean {
        return synchronized(this) {
            store.isLoggedIn(context)
        }
    }

    /**
     * The nested senders call this, together with a 401 status, before they would try
     * autoLoginWithRefresh.
     */
    fun hasCachedLogin(context: Context): Boolean {
        return synchronized(this) {
            store.isLoggedIn(context)
        }
    }

    /**
     * Builds the logout request while the token is still stored (it reads the token when built),
     * then clears the local session and sends the request.
     */
    fun logout(
        context: Context,
        callback: VolleyNetworkUtil.Callback<Any?>? = null,
        loggedIn: Boolean = false
    ) {
        synchronized(this) {
            val request = ReaderLogoutRequest(context)
            // loggedIn goes unchanged to store.logout; it defaults to false.
            saveLoginState(context, loggedIn)

            // The callback may be null. It only sees the server's answer, because the local
            // session has already been cleared by this point.
            request
                .sendRequest(
                    context,
                    callback
                )

            // Logged as soon as the request is queued, whatever the server later answers.
            logLoginSource(FirebaseAnalytics.getInstance(context), AnalyticsLogger.LoginType.NONE)
        }
    }

    /**
     * Same read as getToken. Returns null when the store holds no access token, which
     * updateStoryBookmark treats as a reason to stop.
     */
    fun getAccessToken(context: Context): String? {
        return synchronized(this) {
            store.getAccessToken(context)
        }
    }

    /**
     * The context argument is not used. The reader info comes from the store's cache and may be
     * null.
     */
    fun getReaderInfo(context: Context): ReaderInfo? {
        return synchronized(this) {
            store.getReaderInfo()
        }
    }

    /**
     * Needs a stored token. With one, it fetches the profile and lets ProfileCallback handle the
     * reply. Without one, it fails at once, on the calling thread, with an UnknownError whose
     * message names the missing token. A null callback makes the no-token case silent.
     */
    fun updateReaderInfo(
        context: Context,
        callback: VolleyNetworkUtil.Callback<ReaderInfo?>?
    ) {
        synchronized(this) {
            getToken(context)?.let {
                ReaderInfoRequest(it).sendRequest(context, ProfileCallback(context, callback))
            } ?: callback?.let {
                it.onFail(NetworkError2.UnknownError("token should not be null when updateReaderFromRemote"))
            }
        }
    }

    /**
     * Not locked. A null readerInfo is passed to store.setReaderInfo as it is.
     */
    fun saveReaderInfo(context: Context, readerInfo: ReaderInfo?) {
        store.setReaderInfo(context, readerInfo)
    }

    fun clearLocalData(context: Context) {
        store.markVerified(context)
    }

    /**
     * Same store read as getAccessToken. The senders call it at send time, so a request sent again
     * after a token refresh picks up the new token, not the one it first went out with.
     */
    fun getToken(context: Context): String? {
        return synchronized(this) {
            store.getAccessToken(context)
        }
    }

    /**
     * Only logout calls this, after it has built the logout request.
     */
    private fun saveLoginState(context: Context, loggedIn: Boolean) {
        store.logout(context, loggedIn)
    }

    fun updateAvatarUrl(context: Context, avatarUrl: String) {
        // Does nothing when no reader info is cached. copy keeps every other field and replaces
        // only avatar.
        store.getReaderInfo()?.copy(avatar = avatarUrl)?.let {
            store.setReaderInfo(context, it)
        }
    }

    /**
     * Hands the reader info and the tokens, still in encrypted form, to store.login without taking
     * the lock. The two cipher exceptions are declared so that Java callers have to handle them.
     */
    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    fun saveEncryptedReaderInfo(
        context: Context,
        readerInfo: ReaderInfo?,
        encryptedAccessToken: String?,
        encryptedRefreshToken: String?
    ) {
        store.login(context, readerInfo, encryptedAccessToken, encryptedRefreshToken)
    }

    fun updateStoryBookmark(
        context: Context,
        isBookmarked: Boolean,
        storyId: String,
        callback: VolleyNetworkUtil.Callback<Any?>?
    ) {
        // Returns without calling callback when no access token is stored. The token only gates
        // the call; both requests below are built from the context and storyId alone.
        getAccessToken(context) ?: return

        // true adds a bookmark for storyId, and false deletes it.
        if (isBookmarked) {
            StoryBookmarkRequest(
                context,
                storyId
            ).sendRequest(
                context,
                callback
            )
        } else {
            StoryBookmarkDeleteRequest(
                context,
                storyId
            ).sendRequest(
                context,
                callback
            )
        }
    }

    /**
     * No token check, unlike updateStoryBookmark; the request is built from the context alone.
     */
    fun getReaderBookmarkedList(
        context: Context,
        onReaderBookmarkedListRespondListener: VolleyNetworkUtil.Callback<BookmarkListResponse>
    ) {
        ReaderBookmarkedListRequest(
            context
        ).sendRequest(
            context,
            onReaderBookmarkedListRespondListener
        )
    }

    /**
     * Needs no stored token. ReaderVerifyHandler wraps the caller's callback, which may be null.
     */
    fun verifyPhone(context: Context, countryCode: String, phoneNumber: String, verificationCode: String, callback: VolleyNetworkUtil.Callback<ReaderVerifyResponse>?) {

        ReaderVerifyRequest(context, countryCode, phoneNumber, verificationCode).sendRequest(
            context,
            ReaderVerifyHandler(context, callback)
        )
    }

    /**
     * Reads the token without the lock. With a token, FetchReaderInfoAction is called as a
     * function on it and takes over. With none, the callback gets onAutoLoginFailed with its
     * default UnknownError. The elvis also fires if the action itself returns null.
     */
    fun autoLogin(context: Context, callback: AutoLoginCallback?) {
        val token = store.getAccessToken(context)

        token?.let(FetchReaderInfoAction(context, callback)) ?: callback?.onAutoLoginFailed()
    }

    /**
     * Skips the stored access token and starts with a token refresh. ReaderLoginHandler is given
     * the AutoLoginCallback and receives the refresh result. This is the path the senders take
     * after a 401.
     */
    fun autoLoginWithRefresh(context: Context, callback: AutoLoginCallback?) {
        refreshToken(context , ReaderLoginHandler(context, callback))
    }

    /**
     * Same shape as updateReaderInfo. With a token, the file is uploaded and AvatarCallback gets
     * the file, context and callback. Without one, the callback fails at once with an
     * UnknownError, or nothing happens if it is null.
     */
    fun uploadAvatar(context: Context, avatarFile: File, callback: VolleyNetworkUtil.Callback<Avatar>?) {

        getToken(context)?.let {
            ReaderAvatarUpdateRequest(it, avatarFile).sendRequest(context, AvatarCallback(avatarFile, context, callback))
        } ?: callback?.let {
            it.onFail(NetworkError2.UnknownError("token should not be null when updateAvatar"))
        }
    }

    /**
     * accessToken here is the token the caller passes in for the Facebook login, not the one in
     * the store; FacebookCallback handles the reply.
     */
    fun loginWithFacebook(
        context: Context,
        accessToken: String,
        callback: VolleyNetworkUtil.Callback<ReaderInfo?>?
    ) {
        ReaderFacebookRequest(
            context,
            accessToken
        ).sendRequest(context, FacebookCallback(context, callback))
    }

    //--Comment
    fun postComment(
        context: Context, storyUUID: String, content: String,
        callback: VolleyNetworkUtil.Callback<CommentAPIData>?
    ) {
        // None of the three comment calls checks for a stored token. Each wraps its fields in a
        // body object and hands the caller's callback straight to sendRequest.
        PostCommentAPIDataPostCommentAPIDataRequest(
            NewCommentRequest(
                storyUUID,
                content
            ),
            context = context
        ).sendRequest(context, callback)
    }

    fun postSubComment(
        context: Context, storyUUID: String, commentUuid: String, content: String,
        callback: VolleyNetworkUtil.Callback<CommentAPIData>?
    ) {

        // ReplyCommentRequest carries the parent comment's UUID next to the story UUID and the
        // reply text.
        PostSubCommentAPIDataRequest(
            ReplyCommentRequest(
                storyUUID, commentUuid, content
            ),
            context = context
        ).sendRequest(context, callback)
    }

    fun reportComment(
        context: Context, storyUUID: String, commentUUID: String, reason: String,
        callback: VolleyNetworkUtil.Callback<CommentAPIData>?
    ) {
        ReportCommentAPIDataRequest(
            ReportCommentRequest(
                storyUUID,
                commentUUID,
                reason
            ),
            context = context
        ).sendRequest(context, callback)
    }


    /**
     * Nothing here takes the lock; the refresh token is read straight from the store.
     */
    fun refreshToken(
        context: Context,
        callback: TokenRefreshCallback?
    ) {
        // With no refresh token, the callback fails with a null error and no request is made. A
        // null callback makes this silent.
        val refreshToken = store.getRefreshToken(context) ?: run {
            callback?.onRefreshTokenFailed()
            return
        }

        // A refused refresh token must not start another refresh.
        ReaderRefreshTokenRequest(refreshToken).requestWithoutRetryCallback(
            context,
            RefreshTokenCallbackAdapter(context, callback)
        )
    }

    /**
     * The single store behind every call above, backed by SharedPrefsTokenStore.INSTANCE.
     */
    private object DefaultLoginStore : LoginSessionBase(SharedPrefsTokenStore.INSTANCE)


    /**
     * Can be run as a function: invoke only calls sendRequest, so an instance can be kept and run
     * later as a retry action. A success body is parsed as ProfileInfo.
     */
    class RequestSender(
        private val request: ApiRequest,
        private val context: Context,
        private val callback: VolleyNetworkUtil.Callback<ProfileInfo>?
    ) : () -> Unit {
        override fun invoke() {
            sendRequest()
        }

        fun sendRequest() {
            // Add header interceptor
            request.run {
                // The old token interceptor is removed by tag before a new one is added, so the
                // headers carry the token read now. getToken may return null when the store is
                // empty.
                removeHeaderInterceptorByTag("TokenHeaderInterceptor")
                addHeaderInterceptor(TokenHeaderInterceptor(getToken(context)))
            }

            // Action to run again after a new login on a 401 response; this request has none
            val retry: (() -> Unit)? = null

            // Send request
            VolleyNetworkUtil.run {
                // Without a request queue the method logs and returns, and the callback is never
                // called.
                val requestQueue = getRequestQueue(context)
                if (requestQueue == null) {
                    networkLog.debug("requestQueue is null")
                    return
                }

                // For log
                networkLog.debug("==================================Start Request==================================\n\n")
                networkLog.debug("VolleyNetworkUtil url >>> " + request.url)
                networkLog.debug("VolleyNetworkUtil Method >>> " + request.getRequestMethodName())
                networkLog.debug("VolleyNetworkUtil param >>> " + request.urlParamsForGet)
                networkLog.debug("VolleyNetworkUtil header >>> " + request.getHeaders())
                // This line logs the array object itself. The block after it decodes the bytes
                // with the platform default charset to log the readable body.
                networkLog.debug("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray())
                request.getRequestBodyByteArray()?.run {
                    val body = String(this)
                    networkLog.debug(body + "\n\n")
                }
                networkLog.debug("VolleyNetworkUtil apiModule >>> " + request.getAPIModule())
                networkLog.debug("VolleyNetworkUtil requestTag >>> " + request.getRequestTag())
                networkLog.debug("==================================End Request==================================\n\n")

                // Wraps the ApiRequest with one listener for a success body and one for a Volley
                // error.
                val baseRequest = TBCBaseVolleyRequest(request,
                    Response.Listener { json ->
                        // For log
                        networkLog.debug("==================================Start Response==================================\n\n")
                        networkLog.debug("VolleyNetworkUtil json >>> " + json)
                        networkLog.debug("==================================End Response==================================")

                        // A null body ends here with no callback at all. A body that storyGson
                        // cannot parse into ProfileInfo is logged and reported as UnknownError.
                        json?.let {
                            try {
                                val resultData = storyGson.fromJson<ProfileInfo>(json, object :
                                    TypeToken<ProfileInfo>() {}.type)
                                callback?.onRespond(resultData)
                            } catch (e: Exception) {
                                networkLog.logThrowable(e)
                                callback?.onFail(NetworkError2.UnknownError())
                            }
                        }
                    }, Response.ErrorListener { error ->
                    // For log
                    networkLog.debug("==================================Start Response==================================\n\n")
                    networkLog.debug("VolleyNetworkUtil onErrorResponse >>> errorMsg: " + error)
                    networkLog.debug("==================================End Response==================================")

                    // The refresh path needs all four conditions: status 401, a request allowed to
                    // expire the session, a stored login and a retry action. Otherwise the error
                    // is mapped in the else branch below.
                    if (error?.networkResponse?.statusCode == 401 && request.canTriggerSessionExpired
                        && hasCachedLogin(context) && retry != null) {
                        autoLoginWithRefresh(context, object : AutoLoginCallback {
                            override fun onAutoLoginSuccess() {
                                retry.invoke() // retry request
                            }

                            // Maps the original Volley error, not networkError from the refresh,
                            // so the caller learns why the first request failed.
                            override fun onAutoLoginFailed(networkError: NetworkError2) {
                                // Looks for any field from ErrorResponse.companion.errorFieldNames
                                // in the body. A body that is not JSON is logged and counts as
                                // having none.
                                val hasErrorFieldInBody = run {
                                    var hasErrorFieldInBody = false
                                    error?.networkResponse?.data?.let { data ->
                                        val body = String(data)
                                        val fieldNames = ErrorResponse.companion.errorFieldNames
                                        try {
                                            val jsonObject = JSONObject(body)
                                            for (field in fieldNames) {
                                                if (jsonObject.has(field)) {
                                                    hasErrorFieldInBody = true
                                                    break
                                                }
                                            }
                                        } catch (e: JSONException) {
                                            networkLog.logThrowable(e)
                                        }
                                    }
                                    hasErrorFieldInBody
                                }
                                // Checked in order. A Volley NetworkError or TimeoutError is a
                                // ConnectionError even if a body exists. Next, a body with an
                                // error field becomes ServerError. Next, any other response
                                // becomes SystemError with its status. Anything else is
                                // UnknownError.
                                var parsedError: NetworkError2 =
                                    if (error is VolleyNetworkError || error is TimeoutError) {
                                        NetworkError2.ConnectionError()
                                    } else if (hasErrorFieldInBody) {
                                        // checkNotNull throws IllegalStateException with this
                                        // message when data is missing. hasErrorFieldInBody can
                                        // only be true after data was read.
                                        val body = String(checkNotNull(error?.networkResponse?.data) {
                                            "data should be present in $error for TBCServerError"
                                        })
                                        try {
                                            val errorResponse = errorGson.fromJson<ErrorResponse>(body,
                                                ErrorResponse::class.java)
                                            NetworkError2.ServerError(errorResponse)
                                        } catch (e: Exception) {
                                            networkLog.logThrowable(e)
                                            NetworkError2.UnknownError()
                                        }
                                    } else if (error?.networkResponse != null) {
                                        NetworkError2.SystemError(checkNotNull(error.networkResponse) {
                                            "errorStatusCode should not be null for TBCSystemError"
                                        }.statusCode)
                                    } else {
                                        NetworkError2.UnknownError()
                                    }
                                // An errorCode of 401 on a request that can expire the session
                                // goes to onSessionExpired instead of onFail, so the caller gets
                                // exactly one of the two.
                                if (request.canTriggerSessionExpired
                                    && parsedError.errorCode == 401) {
                                    callback?.onSessionExpired(parsedError)
                                } else {
                                    callback?.onFail(parsedError)
                                }
                            }
                        })

                    } else {
                        // A null error gives no callback. The steps below apply the same mapping
                        // to the direct failure.
                        error?.run {
                            val hasErrorFieldInBody = run {
                                var hasErrorFieldInBody = false
                                networkResponse?.data?.let { data ->
                                    val body = String(data)
                                    val fieldNames = ErrorResponse.companion.errorFieldNames
                                    try {
                                        val jsonObject = JSONObject(body)
                                        for (field in fieldNames) {
                                            if (jsonObject.has(field)) {
                                                hasErrorFieldInBody = true
                                                break
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        networkLog.logThrowable(e)
                                    }
                                }
                                hasErrorFieldInBody
                            }
                            // Example: a 500 reply whose JSON body has none of the error field
                            // names skips ConnectionError and ServerError and becomes
                            // SystemError(500). The same reply with a matching field is parsed by
                            // errorGson into ServerError, or becomes UnknownError if that parse
                            // throws.
                            var parsedError: NetworkError2 =
                                if (error is VolleyNetworkError || error is TimeoutError) {
                                    NetworkError2.ConnectionError()
                                } else if (hasErrorFieldInBody) {
                                    val body = String(checkNotNull(networkResponse?.data) {
                                        "data should be present in $error for TBCServerError"
                                    })
                                    try {
                                        val errorResponse = errorGson.fromJson<ErrorResponse>(body,
                                            ErrorResponse::class.java)
                                        NetworkError2.ServerError(errorResponse)
                                    } catch (e: Exception) {
                                        networkLog.logThrowable(e)
                                        NetworkError2.UnknownError()
                                    }
                                } else if (networkResponse != null) {
                                    NetworkError2.SystemError(checkNotNull(networkResponse) {
                                        "errorStatusCode should not be null for TBCSystemError"
                                    }.statusCode)
                                } else {
                                    NetworkError2.UnknownError()
                                }
                            if (request.canTriggerSessionExpired
                                && parsedError.errorCode == 401) {
                                callback?.onSessionExpired(parsedError)
                            } else {
                                callback?.onFail(parsedError)
                            }
                        }
                    }
                })
                // Zero retries and a 0f backoff multiplier, so Volley sends the request once and
                // fails it after request.timeout milliseconds.
                baseRequest.setRetryPolicy(DefaultRetryPolicy(
                    request.timeout,
                    0,
                    0f
                ))
                // Replies are never read from or written to Volley's cache.
                baseRequest.setShouldCache(false)

                // Runs before add, so the cancel by this request's tag cannot catch the new
                // request itself.
                cancelAll(context, baseRequest.tag.toString())

                prepareRequest(request, false)

                requestQueue.add(baseRequest)
            }
        }
    }

    /**
     * Parses a success body into CommentAPIData. A null body gives no callback, and a body that
     * does not parse is logged and reported as UnknownError.
     */
    class CommentResponseListener(val callback: VolleyNetworkUtil.Callback<CommentAPIData>?) : Response.Listener<String> {
        override fun onResponse(json: String?) {
            VolleyNetworkUtil.run {

                // For log
                networkLog.debug("==================================Start Response==================================\n\n")
                networkLog.debug("VolleyNetworkUtil json >>> " + json)
                networkLog.debug("==================================End Response==================================")

                json?.let {
                    try {
                        val comment = storyGson.fromJson<CommentAPIData>(json, object :
                            TypeToken<CommentAPIData>() {}.type)
                        callback?.onRespond(comment)
                    } catch (e: Exception) {
                        networkLog.logThrowable(e)
                        callback?.onFail(NetworkError2.UnknownError())
                    }
                }
            }
        }
    }


    /**
     * Invoking it sends the request. The success body goes to ReaderLoginListener, so the callback
     * gets a ReaderLoginResponse typed as Any. Errors are mapped by the listener built below and
     * logged at info level.
     */
    class TokenRequestAction2(
            private val request: ApiRequest,
            private val context: Context,
            private val callback: VolleyNetworkUtil.Callback<Any>?
    ) : () -> Unit {

        override fun invoke() {
            sendRequest()
        }

        fun sendRequest() {
            // Same header swap as RequestSender: the token stored at send time replaces any
            // earlier token interceptor.
            request.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
            request.addHeaderInterceptor(TokenHeaderInterceptor(getToken(context)))
            // The retried request has no retry action, so it never starts another auto login
            val invoke: (() -> Unit)? = null
            val errorListener = object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {
                    VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
                    VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
                    VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

                    // Null when the failure carries no network response, so the refresh branch
                    // needs an actual 401 reply.
                    val statusCode = error?.networkResponse?.statusCode
                    if (statusCode == 401
                            && request.canTriggerSessionExpired
                            && hasCachedLogin(context)
                            && invoke != null) {
                        autoLoginWithRefresh(context, object : AutoLoginCallback {
                            override fun onAutoLoginSuccess() {
                                invoke?.invoke()
                            }

                            // Reports the original failure, not the refresh error e.
                            override fun onAutoLoginFailed(e: NetworkError2) {
                                error?.let { handleErrorResponse(it) }
                            }

                        })
                    } else {
                        error?.let { handleErrorResponse(it) }
                    }
                }

                // Maps the volley error to a NetworkError2 and reports it to the callback
                private fun handleErrorResponse(error: VolleyError) {
                    val canTriggerSessionExpired = request.canTriggerSessionExpired
                    val isConnectionError = error is VolleyNetworkError || error is TimeoutError
                    val hasNetworkResponse = error.networkResponse != null
                    var isServerError = false
                    val data = error.networkResponse?.data
                    // The body counts as a server error only if it parses as a JSON object holding
                    // at least one of ErrorResponse.companion.errorFieldNames. A non-JSON body is logged and left
                    // to the later branches.
                    if (data != null) {
                        // Decodes the body as UTF-8 explicitly before the JSON check.
                        val json = String(data, Charsets.UTF_8)
                        val errorKeys = ErrorResponse.companion.errorFieldNames
                        try {
                            val jsonObject = JSONObject(json)
                            // any stops at the first listed field name found in the object.
                            isServerError = errorKeys.any { jsonObject.has(it) }
                        } catch (e: JSONException) {
                            VolleyNetworkUtil.networkLog.logThrowable(e)
                        }
                    }
                    // Example: a TimeoutError gives ConnectionError. A 404 with a plain text body
                    // fails JSON parsing, so isServerError stays false and the result is
                    // SystemError(404). A reply with no response at all gives UnknownError.
                    val networkError: NetworkError2 = when {
                        isConnectionError -> NetworkError2.ConnectionError()
                        isServerError -> {
                            val responseData = error.networkResponse?.data
                                    ?: throw IllegalStateException("data should be present in $error for TBCServerError")
                            val responseJson = String(responseData, Charsets.UTF_8)
                            try {
                                // Parsed with storyGson. A body that fails to map to ErrorResponse
                                // is logged and becomes UnknownError.
                                val errorResponse: ErrorResponse = VolleyNetworkUtil.storyGson.fromJson(responseJson, ErrorResponse::class.java)
                                NetworkError2.ServerError(errorResponse)
                            } catch (e: Exception) {
                                VolleyNetworkUtil.networkLog.logThrowable(e)
                                NetworkError2.UnknownError()
                            }
                        }
                        hasNetworkResponse -> {
                            val networkResponse = error.networkResponse
                                    ?: throw IllegalStateException("errorStatusCode should not be null for TBCSystemError")
                            NetworkError2.SystemError(networkResponse.statusCode)
                        }
                        else -> NetworkError2.UnknownError()
                    }
                    // The return keeps onFail from also running, so the callback hears about each
                    // failure once.
                    if (canTriggerSessionExpired && networkError.errorCode == 401) {
                        callback?.onSessionExpired(networkError)
                        return
                    }
                    callback?.onFail(networkError)
                }
            }


            VolleyNetworkUtil.run {
                val call = request
                val callback = callback
                val errorListener = errorListener

                val requestQueue = getRequestQueue(context)
                if (requestQueue == null) {
                    networkLog.info("requestQueue is null")
                    return
                }

                networkLog.info("==================================Start Request==================================\n\n")
                networkLog.info("VolleyNetworkUtil url >>> ${call.url}")
                networkLog.info("VolleyNetworkUtil Method >>> ${call.getRequestMethodName()}")
                networkLog.info("VolleyNetworkUtil param >>> ${call.urlParamsForGet}")
                networkLog.info("VolleyNetworkUtil header >>> ${call.getHeaders()}")
                networkLog.info("VolleyNetworkUtil body >>> ${call.getRequestBodyByteArray()}")
                call.getRequestBodyByteArray()?.let { bArray ->
                    VolleyNetworkUtil.networkLog.info("${String(bArray)}\n\n")
                }
                networkLog.info("VolleyNetworkUtil apiModule >>> ${call.getAPIModule()}")
                networkLog.info("VolleyNetworkUtil requestTag >>> ${call.getRequestTag()}")
                networkLog.info("==================================End Request==================================\n\n")
                // ReaderLoginListener handles the success body, and errorListener is the object
                // built above.
                val volleyRequest: TBCBaseVolleyRequest = TBCBaseVolleyRequest(call, ReaderLoginListener(callback), errorListener)
                // One attempt only: no retries and no backoff, timing out after call.timeout
                // milliseconds.
                volleyRequest.setRetryPolicy(DefaultRetryPolicy(call.timeout, 0, 0f))

                volleyRequest.setShouldCache(false)
                // Cancels by tag before adding, as in RequestSender, so the new request is not
                // caught by it.
                cancelAll(context, volleyRequest.tag.toString())
                prepareRequest(call, false)
                requestQueue.add(volleyRequest)
            }
        }
    }

    /**
     * Parses the body with storyGson into an untyped Any. A null body gives no callback, and a
     * parse failure becomes UnknownError.
     */
    class JsonResponseListener(private val callback: VolleyNetworkUtil.Callback<Any>?) : Response.Listener<String> {

        override fun onResponse(s: String?) {
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $s")
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
            s?.let {
                try {
                    val response: Any = VolleyNetworkUtil.storyGson.fromJson(s, object : TypeToken<Any>() {}.type)
                    callback?.onRespond(response)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }
        }
    }

    /**
     * Parses into ReaderLoginResponse but hands it on as Any, so the receiver has to cast it. A
     * null body gives no callback.
     */
    class ReaderLoginListener(private val callback: VolleyNetworkUtil.Callback<Any>?) : Response.Listener<String> {

        override fun onResponse(s: String?) {
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $s")
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")
            s?.let {
                try {
                    val response: Any = VolleyNetworkUtil.storyGson.fromJson(s, object : TypeToken<ReaderLoginResponse>() {}.type)
                    callback?.onRespond(response)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }
        }
    }


    /**
     * Same handling as RequestSender's success listener, as a named class: ProfileInfo on success,
     * UnknownError on a parse failure, nothing on a null body.
     */
    class ProfileResponseListener2(private val callback: VolleyNetworkUtil.Callback<ProfileInfo>?) : Response.Listener<String> {

        override fun onResponse(response: String?) {
            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $response")
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

            if (response != null) {
                try {
                    val obj = VolleyNetworkUtil.storyGson.fromJson<ProfileInfo>(response, object : TypeToken<ProfileInfo>() {}.type)
                    callback?.onRespond(obj)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }

        }
    }

    /**
     * Used by RequestSender3 and retryGetObject. Like JsonResponseListener, it delivers the parsed
     * body as Any.
     */
    class ObjectResponseListener(private val callback: VolleyNetworkUtil.Callback<Any>?) : Response.Listener<String> {

        override fun onResponse(response: String?) {

            VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
            VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil json >>> $response")
            VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

            if (response != null) {
                try {
                    val obj = VolleyNetworkUtil.storyGson.fromJson<Any>(response, object : TypeToken<Any>() {}.type)
                    callback?.onRespond(obj)
                } catch (e: Exception) {
                    VolleyNetworkUtil.networkLog.logThrowable(e)
                    callback?.onFail(NetworkError2.UnknownError())
                }
            }
        }
    }

    // 使用subclass 实现RequestSender3, 自动登入后header的token要用获取的token, 不能用原本未更新的
    class RequestSender3(private val request: ApiRequest, private val context: Context, private val callback: VolleyNetworkUtil.Callback<Any>?) : () -> Unit {

        /**
         * Lets the instance be passed where a () -> Unit is expected; calling it sends the
         * request.
         */
        override operator fun invoke() = sendRequest()

        private fun sendRequest() {
            // apply changes the ApiRequest in place, so finalRequest is the same object and the
            // swapped header stays on it for later sends.
            val finalRequest = request.apply {
                removeHeaderInterceptorByTag("TokenHeaderInterceptor")
                addHeaderInterceptor(TokenHeaderInterceptor(getToken(context)))
            }

            // Without a queue, only a log line is written and the callback is never called.
            val nullableRequestQueue = VolleyNetworkUtil.getRequestQueue(context)

            if (nullableRequestQueue != null) {
                VolleyNetworkUtil.networkLog.info("==================================Start Request==================================\n\n")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil url >>> ${finalRequest.url}")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil Method >>> ${finalRequest.getRequestMethodName()}")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil param >>> ${finalRequest.urlParamsForGet}")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil header >>> ${finalRequest.getHeaders()}")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil body >>> ${finalRequest.getRequestBodyByteArray()}")
                finalRequest.getRequestBodyByteArray()?.let { byteArray ->
                    VolleyNetworkUtil.networkLog.info("${String(byteArray)}\n\n")
                }
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil apiModule >>> ${finalRequest.getAPIModule()}")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil requestTag >>> ${finalRequest.getRequestTag()}")
                VolleyNetworkUtil.networkLog.info("==================================End Request==================================\n\n")

                // used for autoLogin retry
                val retryFunction: (() -> Unit)? = null

                val tbcRequest = TBCBaseVolleyRequest(finalRequest, ObjectResponseListener(callback), object : Response.ErrorListener {

                            override fun onErrorResponse(error: VolleyError?) {
                                VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
                                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
                                VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

                                val statusCode = error?.networkResponse?.statusCode

                                // Same four conditions as RequestSender before a refresh is tried.
                                if (statusCode == 401 && finalRequest.canTriggerSessionExpired && hasCachedLogin(context) && retryFunction != null)
                                    autoLoginWithRefresh(context, object : AutoLoginCallback {
                                        override fun onAutoLoginSuccess() {
                                            retryFunction.invoke()
                                        }

                                        override fun onAutoLoginFailed(e: NetworkError2) {
                                            // Mapped and reported as SessionErrorListener does for a request with no retry
                                            SessionErrorListener(finalRequest, null, context, callback).onErrorResponse(error!!)
                                        }
                                    })
                                else {

                                    if (error != null) {
                                        // Mapped and reported as SessionErrorListener does for a request with no retry
                                        SessionErrorListener(finalRequest, null, context, callback).onErrorResponse(error)
                                    }
                                }
                            }
                        }
                )
                // One attempt within finalRequest.timeout milliseconds, with no retries and no
                // backoff.
                val retry = DefaultRetryPolicy(finalRequest.timeout, 0, 0f)
                tbcRequest.apply {
                    setRetryPolicy(retry)
                    setShouldCache(false)
                    VolleyNetworkUtil.run {
                        // The cancel by tag runs before the request is added, so it cannot hit the
                        // new request.
                        cancelAll(context, tbcRequest.tag.toString())
                        prepareRequest(finalRequest, false)
                    }
                }

                nullableRequestQueue.add(tbcRequest)
            } else {
                VolleyNetworkUtil.networkLog.info("requestQueue is null")
            }
        }
    }

    /**
     * Sends the request once and never starts a 401 refresh. The token header is swapped for the
     * stored one, the body is parsed by ObjectResponseListener, and each non-null failure goes to
     * SessionErrorListener with no retry action.
     */
    fun retryGetObject(callback: VolleyNetworkUtil.Callback<Any>?, request: ApiRequest, context: Context?) {
        if (context != null && request != null) {
            val requestQueue = VolleyNetworkUtil.getRequestQueue(context)
            if (requestQueue == null) {
                VolleyNetworkUtil.networkLog.info("requestQueue is null")
            } else {
                // The header swap happens only once a queue exists, so with no queue the request
                // is left untouched.
                request.removeHeaderInterceptorByTag("TokenHeaderInterceptor")
                request.addHeaderInterceptor(TokenHeaderInterceptor(getToken(context)))
                VolleyNetworkUtil.networkLog.info("==================================Start Request==================================\n\n")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil url >>> ${request.url}")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil Method >>> ${request.getRequestMethodName()}")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil param >>> ${request.urlParamsForGet}")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil header >>> ${request.getHeaders()}")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil body >>> ${request.getRequestBodyByteArray()}")
                request.getRequestBodyByteArray()?.let { byteArray ->
                    VolleyNetworkUtil.networkLog.info("${String(byteArray)}\n\n")
                }
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil apiModule >>> ${request.getAPIModule()}")
                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil requestTag >>> ${request.getRequestTag()}")
                VolleyNetworkUtil.networkLog.info("==================================End Request==================================\n\n")

                val volleyRequest = TBCBaseVolleyRequest(
                        request,
                        ObjectResponseListener(callback),  // 使用subclass,
                        object : Response.ErrorListener {

                            override fun onErrorResponse(error: VolleyError?) {

                                VolleyNetworkUtil.networkLog.info("==================================Start Response==================================\n\n")
                                VolleyNetworkUtil.networkLog.info("VolleyNetworkUtil onErrorResponse >>> errorMsg: $error")
                                VolleyNetworkUtil.networkLog.info("==================================End Response==================================")

                                if (error != null) {
                                    // Mapped and reported as SessionErrorListener does for a request with no retry
                                    SessionErrorListener(request, null, context, callback).onErrorResponse(error)
                                }
                            }
                        }
                )

                // No retries: one attempt bounded by request.timeout milliseconds.
                val retryPolicy = DefaultRetryPolicy(request.timeout, 0, 0f)

                volleyRequest.apply {
                    setRetryPolicy(retryPolicy)
                    setShouldCache(false)
                    VolleyNetworkUtil.run {
                        // Cancels by tag before adding, as the other senders do.
                        cancelAll(context, volleyRequest.tag.toString())
                        prepareRequest(request, false)
                    }
                }

                requestQueue.add(volleyRequest)
            }

        } else {
            // With a null context, the callback is never called; only this log line is written.
            VolleyNetworkUtil.networkLog.info("context is $context\n" + "request is $request")
        }

    }
}
