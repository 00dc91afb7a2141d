/*
 * Drives ProfileSettingActivity and its fragments end to end against a StubServer whose base URL
 * is set through the tbc.api.base property in startServer. The tests act as a reader would. click
 * finds a shown TextView by its text, climbs to the nearest clickable ancestor and clicks it.
 * texts lists the visible strings, and shown returns the fragment in the settings container.
 * Results are checked both on screen and on the server, through call counts, deviceJson or a fresh
 * reader fetch with remoteReader. stopServer logs out so that no session carries into the next
 * test.
 */
package com.torvedor.enterprise.android.tbc.setting

import android.content.Context
import android.graphics.Typeface
import android.os.Looper
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.tbcstory.app.android.R
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.models.ProfileInfo
import com.torvedor.enterprise.android.tbc.models.ProfileInfo.ReaderInfo
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.network.NetworkError2
import com.torvedor.enterprise.android.tbc.network.request.ReaderInfoRequest
import com.torvedor.enterprise.android.tbc.network.request.reader.ReaderRegisterRequest
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.torvedor.enterprise.android.tbc.setting.activity.ProfileSettingActivity
import com.torvedor.enterprise.android.tbc.setting.entity.Age
import com.torvedor.enterprise.android.tbc.setting.entity.Gender
import com.torvedor.enterprise.android.tbc.setting.fragment.ProfileSettingFragment
import com.torvedor.enterprise.android.tbc.setting.fragment.UpdateUserNameFragment
import com.torvedor.enterprise.android.tbc.stubserver.StubServer
import com.torvedor.enterprise.android.tbc.utils.ui.picker.PickerDialogFragment
import http.standin.PatchOverPost
import keystore.standin.AndroidKeyStoreStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import com.torvedor.enterprise.android.tbc.MainLooper.waitFor
import com.torvedor.enterprise.android.tbc.MainLooper.waitWithClock
import com.torvedor.enterprise.android.tbc.network.AwaitedResult

/** The settings screens opened from the avatar, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Started fresh before each test on a free port.
     */
    private lateinit var server: StubServer
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // The key store is installed before any code touches it, and the ANDROID_ID set here names
        // the device record that deviceJson later reads.
        AndroidKeyStoreStandIn.install()
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "settings-device")
        server = StubServer.start(0)
        System.setProperty("tbc.api.base", server.baseUrl())
        PatchOverPost.install(context)
    }

    @After
    fun stopServer() {
        // Logs out without a callback so that one test's session does not leak into the next.
        LoginManager.logout(context, null, false)
        System.clearProperty("tbc.api.base")
        server.stop()
    }

    @Test
    fun logoutSendsTheTokenAndLeavesSettings() {
        // login asserts success, so the stub server must accept this phone and password.
        login("91234567", "demo-pass")
        // The token is kept so the server can be probed with it after logout.
        val oldToken = LoginManager.getToken(context)!!
        val activity = open()
        click(activity, "Log out")
        // Logging out ends with the activity finishing; waitFor polls until it does.
        waitFor("settings closed") { activity.isFinishing }
        assertFalse(LoginManager.isLoggedIn(context))

        // The logout call carried the token, so the server no longer takes it.
        val answer = AwaitedResult<ProfileInfo>()
        // Reusing the old token must now fail with a NetworkError2, which shows that the logout
        // call reached the server carrying it.
        ReaderInfoRequest(oldToken).sendRequest(context, answer)
        assertTrue(answer.await().toString(), answer.await() is NetworkError2)
    }

    @Test
    fun profileNameGenderAndPasswordAreSaved() {
        val registered = AwaitedResult<Any>()
        // Registers a fresh reader with gender OTHER, then verifies the phone with the SMS code
        // the stub server recorded, so the login below succeeds with known details.
        ReaderRegisterRequest("90000088", "Secret123", Age.AGE_18_24, null, "852", "Old Name", null, Gender.OTHER).sendRequest(context, registered)
        registered.await()
        val verified = AwaitedResult<Any>()
        LoginManager.verifyPhone(context, "852", "90000088", StubServer.lastSmsCode("90000088"), verified)
        verified.await()
        login("90000088", "Secret123")
        val activity = open()
        click(activity, "Edit profile")

        click(activity, "User name")
        waitFor("name screen") { shown(activity) is UpdateUserNameFragment }
        val name = activity.findViewById<View>(R.id.vInputUserName).findViewById<EditText>(R.id.etInputContent)
        // An empty name submitted through the keyboard's editor action must leave the reader on
        // the name screen.
        name.setText("")
        name.onEditorAction(0)
        idle()
        assertTrue(shown(activity) is UpdateUserNameFragment)
        name.setText("New Name")
        // A non-empty name submitted with the update button returns to the profile, and the server
        // then reports the new name.
        activity.findViewById<View>(R.id.tvUpdateBtn).performClick()
        waitFor("back to the profile") { shown(activity) !is UpdateUserNameFragment }
        assertEquals("New Name", remoteReader().displayName)

        // the picker opens on the reader's gender, and Select without turning keeps it
        click(activity, "Gender")
        // The picker is a child fragment of the shown settings fragment, found by its tag.
        var picker = shown(activity)!!.childFragmentManager.findFragmentByTag("TBCPickerDialog") as PickerDialogFragment
        val wheel = picker.view!!.findViewById<NumberPicker>(R.id.npNumberPicker)
        // The wheel's index is mapped through displayedValues to its label, so the picker must
        // open on "Other", the gender given at registration.
        assertEquals("Other", wheel.displayedValues[wheel.value])
        // The number of update calls is taken before Select, so the wait below can require exactly
        // one more.
        val updates = server.calls("/v1/readers/updateReader")
        picker.view!!.findViewById<View>(R.id.tvSelectBtn).performClick()
        // Select without turning the wheel still sends one update, and the stored gender stays
        // OTHER.
        waitFor("gender sent") { server.calls("/v1/readers/updateReader") == updates + 1 }
        assertEquals("OTHER", remoteReader().gender)

        click(activity, "Gender")
        picker = shown(activity)!!.childFragmentManager.findFragmentByTag("TBCPickerDialog") as PickerDialogFragment
        // Calls the picker's listener directly with index 1, which the server must then report as
        // FEMALE.
        picker.listener!!.onValueSelected(1)
        waitFor("gender saved") { remoteReader().gender == "FEMALE" }

        click(activity, "Change password")
        activity.findViewById<View>(R.id.vInputCurrentPassword).findViewById<EditText>(R.id.etInputContent).setText("Secret123")
        activity.findViewById<View>(R.id.vInputNewPassword).findViewById<EditText>(R.id.etInputContent).setText("Newpass456")
        activity.findViewById<View>(R.id.vConfirmButton).performClick()
        // A successful change returns to the settings list; logging in afterwards with the new
        // password proves it was saved.
        waitFor("back to the settings list") { texts(activity).contains("Log out") }
        LoginManager.logout(context, null, false)
        login("90000088", "Newpass456")
    }

    @Test
    fun notificationSwitchPostsItsFlag() {
        val activity = open()
        click(activity, "Notifications")
        waitFor("the switches") { texts(activity).contains("Replies") }
        // The switch belongs to the label's row, which sits two parents above the label.
        val row = find(activity.window.decorView) { it is TextView && it.text == "Replies" }!!
        (row.parent.parent as View).findViewById<SwitchCompat>(R.id.switchOnOff).performClick()
        waitFor("preferences posted") {
            // Checks the serialized device record: the tapped switch must be false and the
            // new-episode flag must still be true.
            server.deviceJson("settings-device")?.contains("\"prefComment\":false") == true
        }
        assertTrue(server.deviceJson("settings-device")!!.contains("\"prefNewEpisode\":true"))
    }

    @Test
    fun clearCacheDeletesOneStoryAndAboutShowsTheVersion() {
        // Two stories are saved, each with a folder holding one 4096-byte script, so the cache
        // screen has rows and a nonzero total.
        val database = DatabaseHelper.companion.getOrCreate(context).apply { prepareDatabase() }
        val folders = listOf("story-a", "story-b").map { uuid ->
            database.saveStoryInfo(StoryInfo(uuid, "Story $uuid", "Writer"))
            // The mapping returns the story folder, which is the parent of the episode folder.
            File(context.filesDir, "$uuid/episode-1").apply { mkdirs() }.also { File(it, "script.xml").writeBytes(ByteArray(4096)) }.parentFile
        }
        val activity = open()
        click(activity, "Clear cache")
        waitFor("the cache rows") { texts(activity).contains("Story story-a") }
        // The total line is kept so it can be compared after a deletion.
        val total = texts(activity).first { it.startsWith("Clear all downloads") }
        // the screen's action bar title takes the regular font that its attributes give
        assertEquals(Typeface.createFromAsset(context.assets, context.getString(R.string.font_path_regular)),
                activity.findViewById<View>(R.id.actionBarView).findViewById<TextView>(R.id.tvTitle).typeface)
        val row = find(activity.window.decorView) { it is TextView && it.text == "Story story-a" }!!
        var item = row.parent as View
        // Climbs from the title up to the row that holds the confirm button, since the title's
        // direct parent may not contain it.
        while (item.findViewById<View>(R.id.tvConfirmClearCache) == null) item = item.parent as View
        item.findViewById<View>(R.id.tvConfirmClearCache).performClick()
        idle()
        // Only the confirmed story's folder is deleted; the other story's folder stays.
        assertFalse(folders[0].exists())
        assertTrue(folders[1].exists())
        assertFalse(texts(activity).contains("Story story-a"))
        // The total text must change once a story is gone.
        assertNotEquals(total, texts(activity).first { it.startsWith("Clear all downloads") })

        activity.onBackPressed()
        idle()
        click(activity, "About")
        // The About screen must show version 1.1.9.
        waitFor("the version") { texts(activity).contains("1.1.9") }
    }

    @Test
    fun aSessionEndingOnTheListShowsTheBannerAfterASubScreen() {
        login("91234567", "demo-pass")
        val activity = open()
        // A banner goes again by itself: the test hears each arrive.
        val banners = mutableListOf<String>()
        // The listener records each banner's message as the banner is added, so a banner that
        // later removes itself is still counted.
        activity.findViewById<ViewGroup>(R.id.flBannerContainer).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                child.findViewById<TextView>(R.id.tvMessage)?.let { banners.add(it.text.toString()) }
            }

            override fun onChildViewRemoved(parent: View, child: View) {
            }
        })
        click(activity, "Edit profile")
        click(activity, "User name")
        waitFor("name screen") { shown(activity) is UpdateUserNameFragment }
        // The tokens are ended elsewhere: the name sent next is refused and so is the refresh.
        server.revokeTokens()
        activity.findViewById<View>(R.id.vInputUserName).findViewById<EditText>(R.id.etInputContent).setText("New Name")
        activity.findViewById<View>(R.id.tvUpdateBtn).performClick()
        // The reader does not wait for the answer but goes back to the settings list, where the
        // session then ends.
        activity.onBackPressed()
        activity.onBackPressed()
        assertTrue(shown(activity) is ProfileSettingFragment)
        waitFor("the session ended") { !LoginManager.isLoggedIn(context) }
        // Exactly one refresh attempt is made before the session ends.
        assertEquals(1, server.calls("/v1/readers/refreshToken"))

        // The reader opens a sub-screen and comes back to the list: then the expiry banner shows.
        click(activity, "Notifications")
        waitFor("the switches") { texts(activity).contains("Replies") }
        activity.onBackPressed()
        idle()
        assertTrue(shown(activity) is ProfileSettingFragment)
        // The banner is expected only after the reader returns from a sub-screen to the list.
        waitWithClock("the expiry banner") { banners.isNotEmpty() }
        // Exactly one banner must have appeared, carrying the session-expiry title.
        assertEquals(listOf(context.getString(R.string.error_common_session_expiry_title)), banners)
    }

    // ---- helpers ----

    private fun login(phone: String, password: String) {
        // The delivered value is used as the failure message, so a failed login shows what came
        // back in place of a ReaderInfo.
        val login = AwaitedResult<ReaderInfo?>()
        LoginManager.loginWithPhone(context, phone, password, "852", login)
        assertTrue(login.await().toString(), login.await() is ReaderInfo)
    }

    /**
     * Fetches the reader from the server, so assertions see what was saved remotely rather than
     * what the screen shows.
     */
    private fun remoteReader(): ReaderInfo {
        val reader = AwaitedResult<ReaderInfo?>()
        LoginManager.updateReaderInfo(context, reader)
        return reader.await() as ReaderInfo
    }

    private fun open(): ProfileSettingActivity {
        // setup takes the activity through create, start and resume; idle then runs any work that
        // was posted.
        val activity = Robolectric.buildActivity(ProfileSettingActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * Returns null when no fragment is in the container.
     */
    private fun shown(activity: ProfileSettingActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.llSettingContainer)

    private fun click(activity: ProfileSettingActivity, text: String) {
        // Waits for the text to appear before searching, since screens may fill in after network
        // calls.
        waitFor(text) { texts(activity).contains(text) }
        // Matches only shown views whose text equals the label exactly.
        var view = find(activity.window.decorView) { it is TextView && it.isShown && it.text.toString() == text }
        // Labels are often not clickable themselves, so the loop climbs parents until one has a
        // click listener; the !! below throws if none has one.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        idle()
    }

    /**
     * Collects the text of every shown TextView, depth first, starting from the window's decor
     * view.
     */
    private fun texts(activity: ProfileSettingActivity): List<String> {
        val out = ArrayList<String>()
        fun collect(view: View) {
            if (view is TextView && view.isShown) out.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(activity.window.decorView)
        return out
    }

    /**
     * A depth-first search that visits children from last to first, so among overlapping matches
     * the later sibling, which is drawn above the earlier ones, wins.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
