/*
 * Drives MyFcmListenerService directly with data messages whose JSON payload carries a title and
 * body, plus a deep link, and checks two outcomes that depend on whether the app counts as being
 * in the foreground. With an EntryActivity resumed, two identical messages must leave exactly one
 * NotificationBannerView in the activity's view tree, which a recursive walk finds. After
 * ForegroundTracker is told the UI is hidden, one message must post a single system notification.
 * That notification's pending intent must target SplashScreenActivity and carry the deep link as
 * an extra.
 */
package com.torvedor.enterprise.android.tbc.fcm

import android.app.NotificationManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.tbcstory.app.android.R
import com.torvedor.enterprise.android.tbc.common.cache.ForegroundTracker
import com.torvedor.enterprise.android.tbc.fcm.a.NotificationBannerView
import com.torvedor.enterprise.android.tbc.splashscreen.activity.SplashScreenActivity
import com.torvedor.enterprise.android.tbc.stickers.EntryActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A message in the foreground shows a banner once; in the background it posts a notification that opens the splash at its deep link. */
@RunWith(RobolectricTestRunner::class)
class MessagingTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Built once per test instance. Both tests call onMessageReceived on it directly instead of
     * going through any message delivery.
     */
    private val service = Robolectric.buildService(MyFcmListenerService::class.java).create().get()

    /**
     * The title is spliced into the JSON text as it is, so callers pass plain letters. The banner
     * is expected to join title and body with a newline, so "T" gives "T\nB".
     */
    private fun message(title: String) = RemoteMessage.Builder("sender").setData(mapOf(
            "message" to """{"title":"$title","body":"B"}""", "deep_link" to "tbcstory://sticker")).build()

    @Test
    fun inTheForegroundABannerShowsTitleAndBodyAndARepeatShowsNothing() {
        val controller = Robolectric.buildActivity(EntryActivity::class.java).setup()
        val host = controller.get()

        // The event reaches the activity at once; the banner is read before the looper runs its
        // show and hide animations (Robolectric runs them without delay).
        service.onMessageReceived(message("T"))
        // The same title and body a second time. The count below expects this duplicate to add no
        // second banner.
        service.onMessageReceived(message("T"))

        val banners = banners(host.window.decorView)
        assertEquals(1, banners.size)
        assertEquals("T\nB", banners[0].findViewById<TextView>(R.id.tvMessage).text.toString())
        controller.pause().stop().destroy()
    }

    @Test
    fun inTheBackgroundANotificationOpensTheSplashAtTheDeepLink() {
        // TRIM_MEMORY_UI_HIDDEN is the callback level Android uses when the app's UI leaves the
        // screen. The test relies on it to make the service choose a notification over a banner.
        ForegroundTracker.instance.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)

        service.onMessageReceived(message("N"))

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails if none or more than one notification was posted. The shadow of the
        // PendingIntent exposes the Intent it wraps.
        val opens = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
        assertEquals(SplashScreenActivity::class.java.name, opens.component!!.className)
        assertEquals("tbcstory://sticker", opens.getStringExtra("DEEP_LINK_INTENT_KEY"))
    }

    /**
     * Depth-first walk that collects every NotificationBannerView. It stops at a banner without
     * looking inside it and returns an empty list for any other leaf view.
     */
    private fun banners(view: View): List<View> = when (view) {
        is NotificationBannerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { banners(view.getChildAt(it)) }
        else -> emptyList()
    }
}
