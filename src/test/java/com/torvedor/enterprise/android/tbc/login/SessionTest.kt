/*
 * Calls the app's request classes and LoginManager directly against a fresh StubServer for each
 * test, blocking on each answer through AwaitedResult.await(). The first test registers, verifies
 * with the SMS code the stub recorded and logs in. The stub then expires access tokens, so the
 * bookmark call can only succeed after a token refresh leaves a different token. The second test
 * logs in, opens MainActivity, has the stub revoke tokens and then switches to the reading list
 * tab. It listens on the banner container for the banner announcing that the session has ended,
 * expecting a single one.
 */
package com.torvedor.enterprise.android.tbc.login

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tbcstory.app.android.R
import com.torvedor.enterprise.android.tbc.MainActivity
import com.torvedor.enterprise.android.tbc.MainLooper.waitFor
import com.torvedor.enterprise.android.tbc.utils.ui.bottomTabbar.AnimBottomTabbar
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.torvedor.enterprise.android.tbc.network.AwaitedResult

/** Register, verify with the server's code, log in with the token kept by the app's cipher; an expired token is refreshed and the call resent; a refused refresh logs out once with the banner. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    private lateinit var server: StubServer
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        AndroidKeyStoreStandIn.install()
        server = StubServer.start(0)
        System.setProperty("tbc.api.base", server.baseUrl())
        // A fixed ANDROID_ID gives every run the same device id.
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
        // The result's toString is the failure message, so if the type check fails the assertion
        // shows whatever came back in place of the response.
        assertTrue(registered.await().toString(), registered.await() is ReaderRegisterResponse)

        val verified = AwaitedResult<ReaderVerifyResponse>()
        // The code comes from the stub's record of the SMS sent for this registration.
        LoginManager.verifyPhone(context, "852", "90000077", StubServer.lastSmsCode("90000077"), verified)
        assertTrue(verified.await().toString(), verified.await() is ReaderVerifyResponse)

        val login = AwaitedResult<ReaderInfo?>()
        LoginManager.loginWithPhone(context, "90000077", "Secret123", "852", login)
        assertTrue(login.await().toString(), login.await() is ReaderInfo)
        assertTrue(LoginManager.isLoggedIn(context))
        // The token kept after login is read back so that it can be compared once the refresh has
        // happened.
        val firstToken = LoginManager.getToken(context)
        assertNotNull(firstToken)

        // From here the stored access token is refused. The bookmark list can only arrive after a
        // new token is obtained and the call resent, and the token comparison shows the refresh
        // happened.
        server.expireAccessTokens()
        val list = AwaitedResult<BookmarkListResponse>()
        LoginManager.getReaderBookmarkedList(context, list)
        assertTrue(list.await().toString(), list.await() is BookmarkListResponse)
        assertNotEquals(firstToken, LoginManager.getToken(context))
    }

    @Test
    fun aRefusedRefreshLogsOutOnceAndShowsTheBanner() {
        val login = AwaitedResult<ReaderInfo?>()
        LoginManager.loginWithPhone(context, "91234567", "demo-pass", "852", login)
        assertTrue(login.await().toString(), login.await() is ReaderInfo)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(context, MainActivity::class.java)).setup()

        // A banner is replaced by the next one at once: the test hears each arrive.
        val banners = mutableListOf<String>()
        // A hierarchy listener catches each banner as it is added, even one the next banner
        // replaces at once.
        main.get().findViewById<ViewGroup>(R.id.flBannerContainer).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                // BaseActivity's banner (the fragment's error banner, added next, has no tvMessage)
                child.findViewById<TextView>(R.id.tvMessage)?.let { banners.add(it.text.toString()) }
            }

            override fun onChildViewRemoved(parent: View, child: View) {
            }
        })
        // With tokens revoked, the refresh itself is refused, so the next request that needs the
        // session ends it.
        server.revokeTokens()
        // Choosing the reading list tab starts a request that needs the session.
        main.get().findViewById<AnimBottomTabbar>(R.id.vAnimBottomTabbar).onIndicatorItemClickListener!!.onItemClick("readingList")
        waitFor("the banner") { banners.isNotEmpty() }
        // One expiry banner and one call to the refresh endpoint show the session was ended once.
        // The token is cleared along with the login state.
        assertEquals(listOf(context.getString(R.string.error_common_session_expiry_title)), banners)
        assertEquals(1, server.calls("/v1/readers/refreshToken"))
        assertFalse(LoginManager.isLoggedIn(context))
        assertEquals(null, LoginManager.getToken(context))
        main.pause().stop().destroy()
    }
}
