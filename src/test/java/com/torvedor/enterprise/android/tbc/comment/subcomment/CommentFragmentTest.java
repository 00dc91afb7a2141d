/*
 * Drives the comment screen end to end under Robolectric against the stub server that
 * StubServerRule provides. The test logs in by phone, builds the story page from an intent that
 * carries a StoryInfo as JSON, and clicks the toolbar's comment item. It then works on the
 * CommentFragment placed in the page's container and on its CommentAdapter: it loads the older
 * page through the swipe listener, publishes a comment and reports one through the context menu
 * and a picker dialog. Results arrive asynchronously, so each step polls with MainLooper.waitFor
 * before asserting, and later steps depend on the state that earlier ones leave.
 */
package com.torvedor.enterprise.android.tbc.comment.subcomment;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.gson.JsonObject;
import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.StubServerRule;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCToolBarContainer;
import com.torvedor.enterprise.android.tbc.comment.adapter.CommentAdapter;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;
import com.torvedor.enterprise.android.tbc.episode.activity.StoryEpisodeActivity;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.models.ProfileInfo;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.utils.ui.picker.PickerDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvedor.enterprise.android.tbc.MainLooper.waitFor;

/**
 * From the story page's comment button: the story's comments show the server's first 20 of
 * 25 and the rest on a pull; a logged-in reader's comment is posted and shown (an empty one cannot
 * be published); a report reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest {

    /**
     * Robolectric's application context, used both for the login and for building the story
     * intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Gives each test a running stub server; the report check reads back what that server received
     * through stub.server().
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * The callbacks are left empty: success is judged by polling isLoggedIn afterwards rather than
     * by onRespond, so a failed login shows up as waitFor running out instead of an error from the
     * callback.
     */
    static void logIn(Context context) throws Exception {
        LoginManager.INSTANCE.loginWithPhone(context, "91234567", "demo-pass", "852",
                new VolleyNetworkUtil.Callback<ProfileInfo.ReaderInfo>() {
                    @Override
                    public void onRespond(ProfileInfo.ReaderInfo response) {
                    }

                    @Override
                    public void onFail(NetworkError2 error) {
                    }

                    @Override
                    public void onSessionExpired(NetworkError2 error) {
                    }
                });
        waitFor("login", () -> LoginManager.INSTANCE.isLoggedIn(context));
    }

    @Test
    public void showsTwentyOfTwentyFiveLoadsTheRestPostsAndReports() throws Exception {
        logIn(context);
        // as MainActivity does at the start
        DatabaseHelper.companion.getOrCreate(context).prepareDatabase();
        // Only the uuid is set on the StoryInfo, serialized with the app's own Gson setup under
        // the story key; the page has to fetch everything else itself.
        Intent story = new Intent(context, StoryEpisodeActivity.class)
                .putExtra(BundleKeys.getStoryKey(), GsonModelsKt.createGson().toJson(new StoryInfo("story-garden")));
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // whatever the activity posted to the main looper.
        StoryEpisodeActivity page = Robolectric.buildActivity(StoryEpisodeActivity.class, story).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the story page adds its toolbar items once the story's request answers
        waitFor("story page", () -> page.findViewById(R.id.llToolbarContainer) != null
                && ((TBCToolBarContainer) page.findViewById(R.id.llToolbarContainer)).findItemView("comment") != null);
        ((TBCToolBarContainer) page.findViewById(R.id.llToolbarContainer)).findItemView("comment").performClick();
        // The click does not swap the fragment in synchronously, so the container is polled until
        // it holds a CommentFragment.
        waitFor("comments", () -> page.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof CommentFragment);
        CommentFragment fragment = (CommentFragment) page.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        CommentAdapter adapter = (CommentAdapter) fragment.rvComment.getAdapter();

        // The server holds 25 comments and the first page holds 20, newest first, so position 0 is
        // note 25.
        waitFor("first page", () -> adapter.getItemCount() == 20);
        assertEquals("Garden note 25", adapter.getComment(0).getContent());

        // SwipeRefreshLayout keeps its OnRefreshListener in the private field mListener and has no
        // getter, so the listener is read by reflection and called directly, as a pull would call
        // it; a renamed field makes getDeclaredField throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.srlComment)).onRefresh();
        // The pull appends the five older comments after the 20, so the last position, 24, holds
        // the oldest note, 1.
        waitFor("older page", () -> adapter.getItemCount() == 25);
        assertEquals("Garden note 1", adapter.getComment(24).getContent());

        // The input stays covered until the blocker is tapped; after the tap the blocker must be
        // gone.
        fragment.vInputBlocker.performClick();
        assertEquals(View.GONE, fragment.vInputBlocker.getVisibility());
        // Whitespace-only text keeps the publish button hidden, which is how an empty comment is
        // kept from being published.
        fragment.etInput.setText("   ");
        assertEquals(View.GONE, fragment.tvPublish.getVisibility());
        fragment.etInput.setText("A new garden note");
        fragment.tvPublish.performClick();
        // Once nothing is pending, the list is back to 20 items with the new comment at the top.
        waitFor("posted comment", () -> adapter.getPendingCount() == 0 && adapter.getItemCount() == 20
                && "A new garden note".equals(adapter.getComment(0).getContent()));

        // A fake menu item with item id 0 and group id 1 is passed straight to
        // onContextItemSelected; the picker dialog it opens is then looked up by its tag in the
        // fragment's child manager.
        RoboMenuItem report = new RoboMenuItem(0);
        report.setGroupId(1);
        fragment.onContextItemSelected(report);
        shadowOf(Looper.getMainLooper()).idle();
        PickerDialogFragment picker = (PickerDialogFragment) fragment.getChildFragmentManager().findFragmentByTag("TBCPickerDialog");
        // The choice is confirmed without changing the picker, and the server must record comment
        // garden-25 with the reason "Annoying".
        picker.getDialog().findViewById(R.id.tvSelectBtn).performClick();
        waitFor("report", () -> !stub.server().commentReports().isEmpty());
        List<JsonObject> reports = stub.server().commentReports();
        assertEquals("garden-25", reports.get(0).get("commentUuid").getAsString());
        assertEquals("Annoying", reports.get(0).get("reason").getAsString());
        // The fragment is still attached after the report flow.
        assertTrue(fragment.isAdded());
    }
}
