package com.torvedor.enterprise.android.tbc.login

import android.content.Context
import android.provider.Settings
import com.torvedor.enterprise.android.tbc.bookmark.network.response.BookmarkListResponse
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.models.ProfileInfo.ReaderInfo
import com.torvedor.enterprise.android.tbc.network.request.reader.ReaderRegisterRequest
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderRegisterResponse
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderVerifyResponse
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.torvedor.enterprise.android.tbc.stubserver.StubServer
import keystore.standin.AndroidKeyStoreStandIn
import org.junit.After
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.torvedor.enterprise.android.tbc.network.AwaitedResult

/** J26: register, verify with the server's code, log in with the token kept by the app's cipher; an expired token is refreshed and the call resent. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    private lateinit var server: StubServer
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        AndroidKeyStoreStandIn.install()
        server = StubServer.start(0)
        System.setProperty("tbc.api.base", server.baseUrl())
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
    }

    @After
    fun stopServer() {
        System.clearProperty("tbc.api.base")
        server.stop()
    }

    @Test
    fun registerVerifyLoginAndRefreshAnExpiredTokenOnce() {
        val registered = AwaitedResult<ReaderRegisterResponse>()
        ReaderRegisterRequest("90000077", "Secret123", null, null, "852", "New Reader", null, null).sendRequest(context, registered)
        assertTrue(registered.await().toString(), registered.await() is ReaderRegisterResponse)

        val verified = AwaitedResult<ReaderVerifyResponse>()
        LoginManager.verifyPhone(context, "852", "90000077", StubServer.lastSmsCode("90000077"), verified)
        assertTrue(verified.await().toString(), verified.await() is ReaderVerifyResponse)

        val login = AwaitedResult<ReaderInfo?>()
        LoginManager.loginWithPhone(context, "90000077", "Secret123", "852", login)
        assertTrue(login.await().toString(), login.await() is ReaderInfo)
        assertTrue(LoginManager.isLoggedIn(context))
        val firstToken = LoginManager.getToken(context)
        assertNotNull(firstToken)

        server.expireAccessTokens()
        val list = AwaitedResult<BookmarkListResponse>()
        LoginManager.getReaderBookmarkedList(context, list)
        assertTrue(list.await().toString(), list.await() is BookmarkListResponse)
        assertNotEquals(firstToken, LoginManager.getToken(context))
    }
}
