package com.torvedor.enterprise.android.tbc.others

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.SeekBar
import com.tbcstory.app.android.R
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity
import com.torvedor.enterprise.android.tbc.chat.c.FontSizeHelper
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.models.episode.StoryEpisode
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.permission.dialog.WriteSettingPermissionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * J27: the reading toolbar's settings (brightness behind WRITE_SETTINGS, font size) and its list
 * of other episodes, each added on the reader's back stack as the reader adds them.
 */
@RunWith(RobolectricTestRunner::class)
class ReadingToolbarTest {

    class Reader : BaseActivity()

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<Reader>
    private val reader get() = controller.get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : Fragment> open(fragment: T): T {
        controller = Robolectric.buildActivity(Reader::class.java).setup()
        reader.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "toolbar")
                .addToBackStack("toolbar").commit()
        idle()
        return fragment
    }

    @Test
    fun sliderWritesScreenBrightnessOnceWriteSettingsIsGranted() {
        val resolver = context.contentResolver
        Settings.System.putInt(resolver, "screen_brightness_mode", 0)
        Settings.System.putInt(resolver, "screen_brightness", 100)
        // WRITE_SETTINGS then depends on the permission alone, as for an app never granted it.
        shadowOf(context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.packageName, AppOpsManager.MODE_DEFAULT)
        val setting = open(BrightnessSettingFragment())
        val slider = reader.findViewById<SeekBar>(R.id.sbLightSetting)
        assertEquals(100, slider.progress)

        // Without the permission the dialog asks and nothing is written; Exit puts the slider back.
        slider.progress = 200
        idle()
        val dialog = reader.supportFragmentManager
                .findFragmentByTag(WriteSettingPermissionDialog::class.java.name) as WriteSettingPermissionDialog
        assertEquals(100, Settings.System.getInt(resolver, "screen_brightness"))
        dialog.dialog.findViewById<android.view.View>(R.id.tvExit).performClick()
        idle()
        assertFalse(dialog.isAdded)
        assertEquals(100, slider.progress)

        // Allow opens this app's page of the system settings; the value chosen is written on return.
        slider.progress = 180
        idle()
        dialog.dialog.findViewById<android.view.View>(R.id.rcbAllow).performClick()
        val systemPage = shadowOf(reader).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, systemPage.action)
        assertEquals("package:" + context.packageName, systemPage.dataString)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS)
        controller.pause().resume()
        assertEquals(180, Settings.System.getInt(resolver, "screen_brightness"))
        slider.progress = 60
        assertEquals(60, Settings.System.getInt(resolver, "screen_brightness"))

        // The font size button hands the reader the fragment; the reader steps the stored size.
        val before = AppPreferences.instance.getFontSize(context)
        setting.setOnFontSizeClick { FontSizeHelper.Companion.cycleSize(it.requireContext()) }
        reader.findViewById<android.view.View>(R.id.rcbFontSize).performClick()
        assertEquals((before.ordinal + 1) % 3, AppPreferences.instance.getFontSize(context).ordinal)

        reader.findViewById<android.view.View>(R.id.ivClose).performClick()
        idle()
        assertFalse(setting.isAdded)
    }

    @Test
    fun othersListReportsTheChosenEpisodeAndCloses() {
        val story = StoryInfo("story-others")
        for (i in 1..3) {
            story.displayStoryEpisode.add(StoryEpisode("episode-$i", "Episode $i", "$i"))
        }
        val others = OthersListFragment()
        others.arguments = Bundle().apply { putSerializable(BundleKeys.getStoryKey(), story) }
        val chosen = ArrayList<Int>()
        others.listener = object : OthersListFragment.OnOthersSelectedListener {
            override fun onOthersSelected(position: Int) {
                chosen.add(position)
            }
        }
        open(others)
        val list = reader.findViewById<RecyclerView>(R.id.rvOthers)
        assertEquals(3, list.adapter!!.itemCount)
        list.measure(0, 0)
        list.layout(0, 0, 900, 1600)
        val second = list.findViewHolderForAdapterPosition(1)
        assertNotNull(second)
        second!!.itemView.performClick()
        idle()
        assertEquals(listOf(1), chosen)
        assertFalse(others.isAdded)
    }
}
