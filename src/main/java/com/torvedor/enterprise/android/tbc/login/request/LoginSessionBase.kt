/*
 * Keeps the signed-in reader's session. Reader info and the verified flag live only in memory,
 * while the access and refresh tokens are kept through the TokenStore passed in. login and
 * setReaderInfo set the reader info and logout clears everything, and each announces the change as
 * an event on the default EventBus. isLoggedIn depends only on the in-memory reader info, so a new
 * instance reports false even when tokens are stored.
 */
package com.torvedor.enterprise.android.tbc.login.request

import android.content.Context
import com.torvedor.enterprise.android.tbc.event.reader.ReaderUpdatedEvent
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLoginEvent
import com.torvedor.enterprise.android.tbc.event.reader.ReaderLogoutEvent
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.login.token.TokenStore
import com.torvedor.enterprise.android.tbc.models.ProfileInfo.ReaderInfo
import org.greenrobot.eventbus.EventBus
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

abstract class LoginSessionBase(
    private val iTokenStorage: TokenStore
) {
    /**
     * Getters return copies of this object; only login, setReaderInfo and logout replace it.
     */
    private var readerInfo: ReaderInfo? = null
    private var verified: Boolean = false

    /**
     * If saving the refresh token throws, the reader info and access token are already stored and
     * no login event is posted.
     */
    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    fun login(
        context: Context,
        readerInfo: ReaderInfo?,
        accessToken: String?,
        refreshToken: String?
    ) {
        // A null readerInfo keeps any reader already stored instead of clearing it.
        readerInfo?.apply { this@LoginSessionBase.readerInfo = this }
        accessToken?.apply { saveAccessToken(context, this) }
        refreshToken?.apply { saveRefreshToken(context, this) }
        // The event uses the arguments and not the stored field, and the lambda posts
        // ReaderLoginEvent with them.
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(
            readerInfo,
            accessToken
        ) { safeReaderInfo, safeToken ->
            EventBus.getDefault().post(ReaderLoginEvent(safeReaderInfo, safeToken))
        }
    }

    fun logout(context: Context, isTokenExpired: Boolean) {
        // This is read before clearing, so the logout event fires only when a reader was stored;
        // the tokens are cleared either way, and a second logout posts nothing.
        val needSendLogoutStatus = readerInfo != null
        readerInfo = null
        verified = false
        clearAccessToken(context)
        clearRefreshToken(context)
        if (needSendLogoutStatus) {
            EventBus.getDefault().post(ReaderLogoutEvent(isTokenExpired))
        }
    }

    fun getAccessToken(context: Context): String? {
        return iTokenStorage.getToken(context)
    }

    fun getRefreshToken(context: Context): String? {
        return iTokenStorage.getRefreshToken(context)
    }

    /**
     * Only markVerified sets this flag, and only logout resets it.
     */
    fun isVerified(context: Context): Boolean {
        return verified
    }

    fun isLoggedIn(context: Context): Boolean {
        return readerInfo != null
    }

    fun markVerified(context: Context) {
        verified = true
    }

    fun setReaderInfo(context: Context, readerInfo: ReaderInfo?) {
        this.readerInfo = readerInfo
        // The event carries a copy, or null when the info is cleared; unlike logout, this leaves
        // the tokens and the verified flag unchanged.
        EventBus.getDefault().post(ReaderUpdatedEvent(readerInfo?.copy()))
    }

    fun getReaderId(): String? = readerInfo?.id

    /**
     * The object returned is never the stored instance itself.
     */
    fun getReaderInfo(): ReaderInfo? = readerInfo?.copy()

    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    private fun saveAccessToken(context: Context, accessToken: String): Boolean {
        return iTokenStorage.saveToken(context, accessToken)
    }

    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    private fun saveRefreshToken(context: Context, refreshToken: String): Boolean {
        return iTokenStorage.saveRefreshToken(context, refreshToken)
    }

    private fun clearAccessToken(context: Context): Boolean {
        return iTokenStorage.clearToken(context)
    }

    private fun clearRefreshToken(context: Context): Boolean {
        return iTokenStorage.clearRefreshToken(context)
    }

    companion object
}
