/*
 * Checks that onTokenRefresh on MyInstanceIDListenerService sends the current Firebase instance-id
 * token to a StubServer, stored under the ANDROID_ID the test sets. The send completes
 * asynchronously, so the test polls the server's record for that device for up to 15 seconds,
 * draining the main looper between checks.
 */
package com.torvedor.enterprise.android.tbc.fcm

import android.os.Looper
import android.provider.Settings
import com.google.firebase.iid.FirebaseInstanceId
import com.torvedor.enterprise.android.tbc.stubserver.StubServer
import keystore.standin.AndroidKeyStoreStandIn
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A refreshed instance-id token is posted to notifications/token for this device. */
@RunWith(RobolectricTestRunner::class)
class TokenRefreshTest {

    /**
     * Port 0 lets the stub pick a free port. baseUrl() reports it, and the test hands it to the
     * app through the tbc.api.base system property.
     */
    private val server = StubServer.start(0)

    @After
    fun stopServer() {
        System.clearProperty("tbc.api.base")
        server.stop()
    }

    @Test
    fun aRefreshedTokenIsPostedToTheServer() {
        AndroidKeyStoreStandIn.install()
        System.setProperty("tbc.api.base", server.baseUrl())
        val context = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "fcm-device")
        // Deleting the instance id drops the old id and its tokens, so the token read after the
        // refresh is a newly issued one.
        FirebaseInstanceId.getInstance().deleteInstanceId()

        Robolectric.buildService(MyInstanceIDListenerService::class.java).create().get().onTokenRefresh()

        val token = FirebaseInstanceId.getInstance().token!!
        val end = System.currentTimeMillis() + 15000
        // The loop ends as soon as the device's stored JSON contains the token or the deadline
        // passes. The assertion after it prints that JSON if the token never arrived.
        while (server.deviceJson("fcm-device")?.contains(token) != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(server.deviceJson("fcm-device").toString(), server.deviceJson("fcm-device")?.contains(token) == true)
    }
}
