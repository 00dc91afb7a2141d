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
import com.torvedor.enterprise.android.tbc.network.RequestError
import com.torvedor.enterprise.android.tbc.network.request.ReaderAvatarUpdateRequest
import com.torvedor.enterprise.android.tbc.network.request.ReaderInfoRequest
import com.torvedor.enterprise.android.tbc.network.request.reader.ReaderFacebookRequest
import com.torvedor.enterprise.android.tbc.network.request.reader.ReaderLoginRequest
import com.torvedor.enterprise.android.tbc.network.request.reader.ReaderLogoutRequest
import com.torvedor.enterprise.android.tbc.network.request.reader.ReaderRefreshTokenRequest
import com.torvedor.enterprise.android.tbc.network.request.reader.ReaderVerifyRequest
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderVerifyResponse
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsEventsKt.logLoginSource
import java.io.File
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

/**
 * A process-wide singleton, so every synchronized(this) block below locks the same monitor and
 * these calls run one at a time.
 */
object LoginManager : ForegroundTracker.ForegroundListener {

    private val store: LoginSessionBase = DefaultLoginStore

    interface AutoLoginCallback {

        fun onAutoLoginSuccess()

        /**
         * error stays null when the failure did not come from a request, such as when no token is
         * stored.
         */
        fun onAutoLoginFailed(error: RequestError? = null)
    }

    interface TokenRefreshCallback {
        fun onRefreshTokenSuccess(accessToken: String, refreshToken: String)

        /**
         * error stays null when no refresh token was stored and no request was made.
         */
        fun onRefreshTokenFailed(error: RequestError? = null)
    }

    override fun onForeground(activity: Activity) {
        if (hasCachedLogin(activity)) {
            // Skips the request when the login is cached but no access token is stored.
            val accessToken = getToken(activity) ?: return

            ReaderInfoRequest(accessToken)
                .sendRequest(activity, object : VolleyNetworkUtil.Callback<String?> {
                    override fun onSuccess(data: String?) {
                    }

                    override fun onFail(error: RequestError) {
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
        callback: VolleyNetworkUtil.Callback<ReaderInfo>?
    ) {
        // The lock covers only building and dispatching the request. The response is handled later
        // by ReaderLoginCallback, outside this block.
        synchronized(this) {
            val request = ReaderLoginRequest(
                context = context,
                phone = phone,
                password = password,
                countryCode = countryCode
            )

            request.sendRequest(context, ReaderLoginCallback(context, phone, password, countryCode, callback))
        }
    }

    fun isLoggedIn(context: Context): Boolean {
        return synchronized(this) {
            store.isVerified(context)
        }
    }

    fun hasCachedLogin(context: Context): Boolean {
        return synchronized(this) {
            store.isLoggedIn(context)
        }
    }

    /**
     * Clears the local session before the logout request is sent.
     */
    fun logout(
        context: Context,
        callback: VolleyNetworkUtil.Callback<Any?>? = null,
        loggedIn: Boolean = false
    ) {
        synchronized(this) {
            // loggedIn defaults to false and is passed unchanged to store.logout. Local state is
            // updated whatever the logout request later returns.
            saveLoginState(context, loggedIn)

            ReaderLogoutRequest(context = context)
                .sendRequest(
                    context,
                    callback
                )

            // The login source is logged as NONE after every logout, whatever the logout request
            // returns.
            logLoginSource(FirebaseAnalytics.getInstance(context), AnalyticsLogger.LoginType.NONE)
        }
    }

    fun getAccessToken(context: Context): String? {
        return synchronized(this) {
            store.getReaderId()
        }
    }

    fun getReaderInfo(context: Context): ReaderInfo? {
        return synchronized(this) {
            store.getReaderInfo()
        }
    }

    fun updateReaderInfo(
        context: Context,
        callback: VolleyNetworkUtil.Callback<ReaderInfo>?
    ) {
        synchronized(this) {
            // A missing token is reported through onFail with UnknownError. If the callback is
            // also null, nothing happens.
            getToken(context)?.let {
                ReaderInfoRequest(it).sendRequest(context, ProfileCallback(context, callback))
            } ?: callback?.let {
                it.onFail(RequestError.UnknownError("token should not be null when updateReaderFromRemote"))
            }
        }
    }

    /**
     * Unlike the getters, this writes without taking the lock.
     */
    fun saveReaderInfo(context: Context, readerInfo: ReaderInfo?) {
        store.setReaderInfo(context, readerInfo)
    }

    fun clearLocalData(context: Context) {
        store.markVerified(context)
    }

    fun getToken(context: Context): String? {
        return synchronized(this) {
            store.getAccessToken(context)
        }
    }

    private fun saveLoginState(context: Context, loggedIn: Boolean) {
        store.logout(context, loggedIn)
    }

    fun updateAvatarUrl(context: Context, avatarUrl: String) {
        // Does nothing when no reader info is cached. copy keeps every other field and replaces
        // only avatarUrl.
        store.getReaderInfo()?.copy(avatarUrl = avatarUrl)?.let {
            store.setReaderInfo(context, it)
        }
    }

    /**
     * The tokens arrive already encrypted. BadPaddingException and IllegalBlockSizeException from
     * store.login reach the caller uncaught.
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
        // Returns without calling the callback when the store has no reader id, so callers get no
        // success or failure in that case.
        getAccessToken(context) ?: return

        if (isBookmarked) {
            StoryBookmarkRequest(
                context = context,
                storyId = storyId
            ).sendRequest(
                context,
                callback
            )
        } else {
            StoryBookmarkDeleteRequest(
                context = context,
                storyId = storyId
            ).sendRequest(
                context,
                callback
            )
        }
    }

    fun getReaderBookmarkedList(
        context: Context,
        onReaderBookmarkedListRespondListener: VolleyNetworkUtil.Callback<BookmarkListResponse>
    ) {
        // Sent with no token check, unlike updateStoryBookmark.
        ReaderBookmarkedListRequest(
            context = context
        ).sendRequest(
            context,
            onReaderBookmarkedListRespondListener
        )
    }

    fun verifyPhone(context: Context, countryCode: String, phoneNumber: String, verificationCode: String, callback: VolleyNetworkUtil.Callback<ReaderVerifyResponse>?) {

        ReaderVerifyRequest(context, countryCode, phoneNumber, verificationCode).sendRequest(
            context,
            ReaderVerifyHandler(context, callback)
        )
    }

    fun autoLogin(context: Context, callback: AutoLoginCallback?) {
        val token = store.getAccessToken(context)

        // With no stored token the callback fails with a null error. Otherwise
        // FetchReaderInfoAction is invoked as a function on the token, and the failure branch also
        // runs if that call returns null.
        token?.let(FetchReaderInfoAction(context, callback)) ?: callback?.onAutoLoginFailed()
    }

    fun autoLoginWithRefresh(context: Context, callback: AutoLoginCallback?) {
        // ReaderLoginHandler serves as the TokenRefreshCallback here, so the auto-login result
        // arrives only after the refresh request finishes.
        refreshToken(context , ReaderLoginHandler(context, callback))
    }

    fun uploadAvatar(context: Context, avatarFile: File, callback: VolleyNetworkUtil.Callback<Avatar>?) {

        // Same rule as updateReaderInfo: with no token, no upload is sent and the callback fails
        // with UnknownError.
        getToken(context)?.let {
            ReaderAvatarUpdateRequest(it, avatarFile).sendRequest(context, AvatarCallback(avatarFile, context, callback))
        } ?: callback?.let {
            it.onFail(RequestError.UnknownError("token should not be null when updateAvatar"))
        }
    }

    fun loginWithFacebook(
        context: Context,
        accessToken: String,
        callback: VolleyNetworkUtil.Callback<ReaderInfo>?
    ) {
        ReaderFacebookRequest(
            context = context,
            accessToken = accessToken
        ).sendRequest(context, FacebookCallback(context, callback))
    }

    //--Comment
    fun postComment(
        context: Context, storyUUID: String, content: String,
        callback: VolleyNetworkUtil.Callback<CommentAPIData>?
    ) {
        // Comment requests take only the context and do no token check before sending.
        PostCommentAPIDataPostCommentAPIDataRequest(
            body = NewCommentRequest(
                storyUuid = storyUUID,
                content = content
            ),
            context = context
        ).sendRequest(context, callback)
    }

    fun postSubComment(
        context: Context, storyUUID: String, commentUuid: String, content: String,
        callback: VolleyNetworkUtil.Callback<CommentAPIData>?
    ) {

        PostSubCommentAPIDataRequest(
            body = ReplyCommentRequest(
                storyUUID = storyUUID, viewedCommentUuid = commentUuid, content = content
            ),
            context = context
        ).sendRequest(context, callback)
    }

    fun reportComment(
        context: Context, storyUUID: String, commentUUID: String, reason: String,
        callback: VolleyNetworkUtil.Callback<CommentAPIData>?
    ) {
        ReportCommentAPIDataRequest(
            body = ReportCommentRequest(
                storyUUID = storyUUID,
                commentUUID = commentUUID,
                reason = reason
            ),
            context = context
        ).sendRequest(context, callback)
    }


    private fun refreshToken(
        context: Context,
        callback: TokenRefreshCallback?
    ) {
        // With no refresh token stored, no request is sent and the callback fails with a null
        // error.
        val refreshToken = store.getRefreshToken(context) ?: run {
            callback?.onRefreshTokenFailed()
            return
        }

        ReaderRefreshTokenRequest(refreshToken).sendRequest(
            context,
            RefreshTokenCallbackAdapter(context, callback)
        )
    }

    /**
     * The single store behind every call above, backed by SharedPrefsTokenStore.instance.
     */
    private object DefaultLoginStore : LoginSessionBase(SharedPrefsTokenStore.instance)
}
