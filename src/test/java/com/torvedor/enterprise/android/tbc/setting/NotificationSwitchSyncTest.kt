/*
 * Checks that coming to the foreground compares the system notification switch with the stored one
 * and, when they differ, stores the new value and posts it to the server. ForegroundTracker is
 * told through onTrimMemory that the UI was hidden, so the next activity start counts as a new
 * foreground. The first test sees a change sent once and nothing more while the switch stays the
 * same. The second test sees a failed send roll the stored value back and a later foreground send
 * it again. Both tests point the API at a stub server through the tbc.api.base property, and
 * idleUntil pumps the main looper while background calls finish.
 */
package com.torvedor.enterprise.android.tbc.setting

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.os.Looper
import android.provider.Settings
import com.google.firebase.iid.FirebaseInstanceId
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences
import com.torvedor.enterprise.android.tbc.common.cache.ForegroundTracker
import com.torvedor.enterprise.android.tbc.stubserver.StubServer
import keystore.standin.AndroidKeyStoreStandIn
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Coming to the foreground with the system notification switch changed stores it and posts it once. */
@RunWith(RobolectricTestRunner::class)
class NotificationSwitchSyncTest {

    /**
     * JUnit creates one instance per test, so each test gets a fresh server on a free port.
     */
    private val server = StubServer.start(0)

    @After
    fun stopServer() {
        // The property is cleared so that a later test does not reach a stopped server.
        System.clearProperty("tbc.api.base")
        server.stop()
    }

    @Test
    fun aChangedSystemSwitchIsStoredAndPostedOnce() {
        AndroidKeyStoreStandIn.install()
        System.setProperty("tbc.api.base", server.baseUrl())
        val context = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "switch-device")
        // The system switch starts off, while the stored value is left at its default.
        shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        // Marks the app as having left the foreground, so the activity start below is a foreground
        // transition.
        ForegroundTracker.instance.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)

        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // By the time setup returns, the foreground pass must already have stored the system's off
        // value.
        assertFalse(AppPreferences.instance.isNotificationPreferenceEnabled(context, "NOTIFICATION_SWITCH"))
        // The device record is expected to carry the current instance id token; the wait below
        // ends once the server's record contains it.
        val token = FirebaseInstanceId.getInstance().token!!
        idleUntil { server.deviceJson("switch-device")?.contains(token) == true }
        assertTrue(server.deviceJson("switch-device").toString(), server.deviceJson("switch-device")!!.contains(token))

        // Back in the foreground with the switch as stored: nothing is sent, so the server keeps the old token.
        activity.pause().stop()
        ForegroundTracker.instance.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        // After the instance id is deleted, any new post would carry a different token, so still
        // finding the old token later shows that nothing was posted.
        FirebaseInstanceId.getInstance().deleteInstanceId()
        activity.start()
        // A condition that never holds makes idleUntil pump the looper for its full 1500 ms
        // window, which gives any send time to happen.
        idleUntil { false }
        assertTrue(server.deviceJson("switch-device")!!.contains(token))
        activity.pause().stop().destroy()
    }

    @Test
    fun aChangeTheServerMissedIsSentAtTheNextForeground() {
        AndroidKeyStoreStandIn.install()
        val context = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "switch-device")
        // The stored value is on while the system switch is off, so the first foreground sees a
        // change.
        AppPreferences.instance.setNotificationPreferenceEnabled(context, "NOTIFICATION_SWITCH", true)
        shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        ForegroundTracker.instance.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)

        // The first foreground finds no server: the stored switch goes back to on.
        val gone = StubServer.start(0)
        System.setProperty("tbc.api.base", gone.baseUrl())
        gone.stop()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // When the post fails, the stored switch goes back to its earlier on value, which leaves
        // the change pending.
        idleUntil { AppPreferences.instance.isNotificationPreferenceEnabled(context, "NOTIFICATION_SWITCH") }
        assertTrue(AppPreferences.instance.isNotificationPreferenceEnabled(context, "NOTIFICATION_SWITCH"))

        // The next foreground sends it again, now to the server.
        activity.pause().stop()
        ForegroundTracker.instance.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        // This is the live server; the stored value still differs from the system one, so this
        // foreground sends the change again.
        System.setProperty("tbc.api.base", server.baseUrl())
        activity.start()
        idleUntil { server.deviceJson("switch-device") != null }
        assertTrue(server.deviceJson("switch-device") != null)
        // After a successful post the stored value matches the system's off value.
        assertFalse(AppPreferences.instance.isNotificationPreferenceEnabled(context, "NOTIFICATION_SWITCH"))
        activity.pause().stop().destroy()
    }

    /**
     * Pumps the main looper in 20 ms steps until done holds or 1500 ms have passed. On timeout it
     * returns without complaint, leaving the caller's assertion to fail. If done already holds at
     * the start, the window is zero and no pumping happens.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + if (done()) 0 else 1500
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
