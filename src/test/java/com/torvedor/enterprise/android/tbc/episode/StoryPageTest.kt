/*
 * Each test gets a fresh StubServer on a free port, fed a copy of the shared stub data whose
 * seed.json is rewritten for these cases. The app reaches that server through the system property
 * "tbc.api.base". Tests reach screens as a reader does, through MainActivity's landing or through
 * a link. Each started activity is built by hand from its recorded intent, and the local waitFor
 * idles the main looper until a condition holds or 15 seconds pass. The layout helper gives a
 * RecyclerView a fixed size so its view holders exist, and findData locates the stub data by
 * walking up from the working directory.
 */
package com.torvedor.enterprise.android.tbc.episode

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tbcstory.app.android.R
import com.torvedor.enterprise.android.tbc.MainActivity
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper
import com.torvedor.enterprise.android.tbc.common.utils.dialog.ProgressDialogFragment
import com.torvedor.enterprise.android.tbc.episode.activity.StoryEpisodeActivity
import com.torvedor.enterprise.android.tbc.episode.adapter.EpisodeListAdapter
import com.torvedor.enterprise.android.tbc.episode.request.StoryEpisodeListFragment
import com.torvedor.enterprise.android.tbc.episode.ui.BackonButtonView
import com.torvedor.enterprise.android.tbc.login.request.LoginManager
import com.torvedor.enterprise.android.tbc.mainlanding.adapter.LandingPagerAdapter
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo
import com.torvedor.enterprise.android.tbc.network.request.bookmark.BookmarkedStoryListCheckRequest
import com.torvedor.enterprise.android.tbc.network.response.bookmark.BookmarkedStoryListCheckResponse
import com.torvedor.enterprise.android.tbc.network.volley.sendRequest
import com.torvedor.enterprise.android.tbc.stubserver.StubServer
import keystore.standin.AndroidKeyStoreStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import com.torvedor.enterprise.android.tbc.network.AwaitedResult

/**
 * The story page lists the server's episodes, a logged-in reader's bookmark tap is posted
 * and a back-on vote shows the server's count. A cell of the all-episodes grid opens the
 * reader at that episode, after the story's warning. An episode link opens the reader on that
 * episode.
 */
@RunWith(RobolectricTestRunner::class)
class StoryPageTest {
    /**
     * JUnit deletes this folder after each test, and with it the rewritten data copy.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Set in startServer, so each test talks to its own server instance.
     */
    private lateinit var server: StubServer
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The stock seed with three episodes for the back-on story, which is also highlighted on the
     * landing, and a warning on story-midnight.
     */
    @Before
    fun startServer() {
        AndroidKeyStoreStandIn.install()
        // Puts a fixed ANDROID_ID into the secure settings before any activity or request runs.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        // as MainActivity does at the start
        DatabaseHelper.companion.getOrCreate(context).prepareDatabase()
        val data = findData()
        val copy = folder.newFolder("data").toPath()
        // Only seed.json is rewritten: scripts and files are symlinked into the copy, so the
        // server still serves the shared originals.
        for (sub in arrayOf("scripts", "files")) {
            Files.createSymbolicLink(copy.resolve(sub), data.resolve(sub).toAbsolutePath())
        }
        val seed = JsonParser.parseString(String(Files.readAllBytes(data.resolve("seed.json")))).asJsonObject
        // The mapped objects are the same instances held inside seed, so the edits below change
        // seed itself before it is written.
        val stories = seed.getAsJsonArray("stories").map { it.asJsonObject }
        // first throws NoSuchElementException if the seed has no story-midnight.
        val midnight = stories.first { it["uuid"].asString == "story-midnight" }
        midnight.add("warningList", JsonArray().apply { add("SIXTEEN_PLUS") })
        val episodes = JsonArray()
        // Three deep copies of midnight's first episode become ep-nightbus-1 to 3, with the
        // sequence as the string "1" to "3"; deepCopy keeps midnight's own episode unchanged.
        for (i in 1..3) {
            episodes.add(midnight.getAsJsonArray("episodes")[0].asJsonObject.deepCopy().apply {
                addProperty("uuid", "ep-nightbus-$i")
                addProperty("sequence", "$i")
            })
        }
        // The night-bus story's episodes are replaced by the three copies, and it is flagged
        // highlighted so it is on the landing.
        stories.first { it["uuid"].asString == "story-nightbus" }.apply {
            add("episodes", episodes)
            addProperty("highlighted", true)
        }
        Files.write(copy.resolve("seed.json"), seed.toString().toByteArray())
        // The data path must be set before start reads it; the port 0 lets the server take any
        // free port.
        System.setProperty(StubServer.DATA_PROPERTY, copy.toString())
        server = StubServer.start(0)
        System.setProperty("tbc.api.base", server.baseUrl())
    }

    @After
    fun stopServer() {
        // Clearing both properties keeps a stopped server's address from reaching the next test,
        // whose startServer sets its own.
        server.stop()
        System.clearProperty("tbc.api.base")
        System.clearProperty(StubServer.DATA_PROPERTY)
    }

    @Test
    fun storyPageListsEpisodesPostsBookmarkAndShowsBackonCount() {
        // AwaitedResult serves as the login callback; if the login fails, the awaited value's text
        // becomes the assertion message.
        val login = AwaitedResult<Any?>()
        LoginManager.loginWithPhone(context, "91234567", "demo-pass", "852", login)
        assertTrue(login.await().toString(), LoginManager.isLoggedIn(context))

        val page = openStory("The Last Night Bus")
        val list = page.view!!.findViewById<RecyclerView>(R.id.rvEpisodeList)
        // The list holds 5 items, of which exactly 3 are episode rows; the rest are other view
        // types.
        waitFor { list.adapter?.itemCount == 5 }
        val adapter = list.adapter as EpisodeListAdapter
        assertEquals(3, (0 until adapter.itemCount).count { adapter.getItemViewType(it) == EpisodeListAdapter.ViewType.ITEM_VIEW.type })
        // the page's own bookmark and back-on checks answer first, and leave no progress dialog
        settle()
        val manager = page.activity!!.supportFragmentManager
        waitFor { manager.fragments.none { it is ProgressDialogFragment } }
        assertEquals(emptyList<Any>(), manager.fragments.filterIsInstance<ProgressDialogFragment>())

        // The tap posts the bookmark. Once it is no longer in progress, a separate check request
        // asks the server, so the test covers what is stored and not only the icon.
        page.findBookmarkItem().performClick()
        waitFor { !page.bookmarkInProgress }
        assertTrue(page.findBookmarkItem().isBookmarked)
        val check = AwaitedResult<BookmarkedStoryListCheckResponse>()
        BookmarkedStoryListCheckRequest(context, arrayOf("story-nightbus")).sendRequest(context, check)
        assertEquals(true, (check.await() as BookmarkedStoryListCheckResponse).bookmarkedMap["story-nightbus"])

        // Without a measure and layout the RecyclerView binds no holders and
        // findViewHolderForAdapterPosition returns null.
        layout(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView
                .findViewById<BackonButtonView>(R.id.bbvBackonButton).rcbBackonButton.performClick()
        // The server's answer gives the count 13, and after a new layout position 0 shows it as
        // "13/100".
        waitFor { adapter.backonCount == 13 }
        layout(list)
        assertEquals("13/100", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvCount).text.toString())
    }

    @Test
    fun gridCellOpensTheReaderAfterTheWarning() {
        val page = openStory("Midnight Messages")
        // the cover image is fetched from the link the server gave
        waitFor { server.calls("/files/images/cover-1.png") > 0 }
        assertTrue(server.calls("/files/images/cover-1.png") > 0)
        val list = page.view!!.findViewById<RecyclerView>(R.id.rvEpisodeList)
        waitFor { list.adapter?.itemCount == 3 }
        // the episodes' XML version, read from the server's answer, is there to be checked
        assertEquals("1.0", page.storyInfo!!.getStoryEpisodeForDisplay()[0].xmlVersionModel!!.xmlVersionString)
        // The home item replaces the episode list with the grid, so the container is polled until
        // it holds another fragment.
        page.view!!.findViewById<com.torvedor.enterprise.android.tbc.base.ui.widget.TBCToolBarContainer>(R.id.llToolbarContainer)
                .findItemView("home")!!.performClick()
        val activity = page.activity!!
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.flContainer) !is StoryEpisodeListFragment }
        val grid = activity.supportFragmentManager.findFragmentById(R.id.flContainer)!!
        val cells = grid.view!!.findViewById<View>(R.id.recyclerViewContainer).findViewById<RecyclerView>(R.id.rvRecyclerView)
        waitFor { cells.adapter != null }
        layout(cells)
        // The cell at position 1 opens a warning dialog in the grid's child manager; agreeing
        // opens the reader with episode index 1, the same as the cell's position.
        cells.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val warning = grid.childFragmentManager.findFragmentByTag("WarningViewDialogFragment") as DialogFragment
        warning.view!!.findViewById<View>(R.id.tvAgree).performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.flContainer)?.javaClass?.simpleName == "StoryPagingFragment" }
        val reader = activity.supportFragmentManager.findFragmentById(R.id.flContainer)!!
        assertEquals("StoryPagingFragment", reader.javaClass.simpleName)
        assertEquals(1, reader.arguments!!.getInt(BundleKeys.getEpisodeIndexKey()))
    }

    @Test
    fun episodeLinkOpensTheReaderOnThatEpisode() {
        // Here MainActivity's started intent is built directly as StoryEpisodeActivity, and the
        // reader must open on the episode whose uuid the link names.
        val link = "tbcstory://story/episode?storyId=story-nightbus&episodeId=ep-nightbus-3"
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.launcher.createIntent(context, link)).setup().get()
        var intent: Intent? = null
        waitFor { shadowOf(main).nextStartedActivity?.also { intent = it } != null }
        val activity = Robolectric.buildActivity(StoryEpisodeActivity::class.java, intent).setup().get()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.flContainer)?.javaClass?.simpleName == "StoryPagingFragment" }
        val arguments = activity.supportFragmentManager.findFragmentById(R.id.flContainer)!!.arguments!!
        val story = arguments.getSerializable(BundleKeys.getStoryKey()) as StoryInfo
        // The index in the arguments is resolved against the story's display list; for
        // ep-nightbus-3 among the three seeded episodes that is index 2.
        assertEquals("ep-nightbus-3", story.getStoryEpisodeForDisplay()[arguments.getInt(BundleKeys.getEpisodeIndexKey())].uuid)
    }

    /**
     * As a reader does: the landing tab of MainActivity, a tap on the cover showing the story's
     * name; the story page gets the intent the cover started, carrying the landing answer's story.
     */
    private fun openStory(name: String): StoryEpisodeListFragment {
        // Landing pages 0 up to count minus 2 are scanned, with the last page left out. Each page
        // is made current and the looper idled so its fragment has a view. first throws if no
        // cover shows the name.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = main.supportFragmentManager.findFragmentById(R.id.flMainContainer)!!.view!!
                .findViewById<ViewPager>(R.id.vpStoryCoverContainer)
        waitFor { (pager.adapter?.count ?: 0) > 1 }
        val covers = pager.adapter as LandingPagerAdapter
        val index = (0 until covers.count - 1).first {
            pager.currentItem = it
            shadowOf(Looper.getMainLooper()).idle()
            covers.getFragmentAt(it).view!!.findViewById<TextView>(R.id.tvStoryName).text.toString() == name
        }
        covers.getFragmentAt(index).view!!.findViewById<View>(R.id.ivStoryCover).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val activity = Robolectric.buildActivity(StoryEpisodeActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.flContainer) as StoryEpisodeListFragment
    }

    /**
     * An exact 480 by 800 measure and layout, because under Robolectric the list has no window to
     * size it and binds no view holders otherwise.
     */
    private fun layout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
    }

    /**
     * Twenty-five rounds of idle plus 20 ms sleep, roughly half a second, with no condition to end
     * early.
     */
    private fun settle() {
        for (i in 0 until 25) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Times out silently after 15000 ms, leaving the failure to the assertion that follows; the
     * last idle runs work that the final answer posted.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Walks up from the working directory until a directory holds stubs/server/data; if none does,
     * dir ends as null and the !! throws.
     */
    private fun findData(): Path {
        var dir: Path? = Paths.get("").toAbsolutePath()
        while (dir != null && !Files.isDirectory(dir.resolve("stubs/server/data"))) {
            dir = dir.parent
        }
        return dir!!.resolve("stubs/server/data")
    }
}
