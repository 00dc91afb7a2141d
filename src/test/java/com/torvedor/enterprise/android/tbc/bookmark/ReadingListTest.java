/*
 * Runs MainActivity's reading-list tab against the stub server from StubServerRule. The tests log
 * in and set bookmarks through LoginManager, then open the tab by tapping the third clickable
 * image in the bottom tab bar. They poll with waitFor until the lists hold the expected rows. call
 * turns an asynchronous network callback into a blocking result. clickable finds views that have
 * click listeners, which is how the tabs and menu entries are reached without ids. The history
 * test writes to the database between two visits to the tab, then checks the history row and where
 * tapping it leads.
 */
package com.torvedor.enterprise.android.tbc.bookmark;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.MainActivity;
import com.torvedor.enterprise.android.tbc.StubServerRule;
import com.torvedor.enterprise.android.tbc.bookmark.fragment.BookmarkFragment2;
import com.torvedor.enterprise.android.tbc.bookmark.network.response.BookmarkListResponse;
import com.torvedor.enterprise.android.tbc.bookmark.ui.BookmarkEmptyErrorContainer;
import com.torvedor.enterprise.android.tbc.bookmark.ui.BookmarkRecyclerViewContainer;
import com.torvedor.enterprise.android.tbc.bookmark.ui.HistoryItemView;
import com.torvedor.enterprise.android.tbc.common.cache.DatabaseHelper;
import com.torvedor.enterprise.android.tbc.common.utils.ui.BaseRecyclerViewContainer;
import com.torvedor.enterprise.android.tbc.episode.activity.StoryEpisodeActivity;
import com.torvedor.enterprise.android.tbc.models.episode.StoryEpisode;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.login.activity.LoginActivity;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.login.verification.RequestLoginRegisterDialogFragment;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.torvedor.enterprise.android.tbc.MainLooper.waitFor;

/** The reading-list tab lists the reader's bookmarks, also right after a guest logs in from it, removes one through its item menu, and empties on logout; the history under it shows what was read since the last visit. */
@RunWith(RobolectricTestRunner.class)
public class ReadingListTest {

    /**
     * The Robolectric application, used for LoginManager calls, the database and resource strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The rule starts a new server before each test and logs out after it, so each test begins as
     * a guest unless it logs in itself.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * Blocks until the request's callback fires. done stays 0 while pending, becomes 1 on
     * onRespond and 2 on onFail, and the assertion fails the test on a failure, so only a
     * successful response is returned.
     */
    private <T> T call(java.util.function.Consumer<VolleyNetworkUtil.Callback<T>> request) throws Exception {
        AtomicInteger done = new AtomicInteger();
        java.util.concurrent.atomic.AtomicReference<T> result = new java.util.concurrent.atomic.AtomicReference<>();
        request.accept(new VolleyNetworkUtil.Callback<T>() {
            @Override public void onRespond(T response) { result.set(response); done.set(1); }
            @Override public void onFail(NetworkError2 error) { done.set(2); }
        });
        // Polls until either callback has moved done off 0.
        waitFor("response", () -> done.get() != 0);
        assertEquals(1, done.get());
        return result.get();
    }

    /**
     * Walks the tree depth first in child order, adding each shown view of the given type that has
     * a click listener; a parent comes before its children, so indices such as get(2) count in
     * that order.
     */
    private static List<View> clickable(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view) && view.hasOnClickListeners() && view.isShown()) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickable(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    @Test
    public void bookmarksAreListedRemovedAndClearedOnLogout() throws Exception {
        // The raw cast lets loginWithPhone take this Object-typed callback in place of the one its
        // signature names.
        this.<Object>call(cb -> LoginManager.INSTANCE.loginWithPhone(context, "91234567", "demo-pass", "852", (VolleyNetworkUtil.Callback) cb));
        // Two bookmarks are stored before the activity starts, so the tab is expected to load
        // exactly two rows.
        this.<Object>call(cb -> LoginManager.INSTANCE.updateStoryBookmark(context, true, "story-midnight", cb));
        this.<Object>call(cb -> LoginManager.INSTANCE.updateStoryBookmark(context, true, "story-lighthouse", cb));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The third clickable image in the tab bar opens the reading list, so this index breaks if
        // the tab order changes.
        clickable(activity.findViewById(R.id.vAnimBottomTabbar), ImageView.class, new ArrayList<>()).get(2).performClick();
        waitFor("reading list", () -> activity.getSupportFragmentManager().findFragmentById(R.id.flMainContainer) instanceof BookmarkFragment2);
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.flMainContainer);
        BookmarkRecyclerViewContainer container = tab.getView().findViewById(R.id.recyclerViewContainer);
        RecyclerView list = container.getRvRecyclerView();
        waitFor("two rows", () -> list.getAdapter().getItemCount() == 2);

        // Measuring and laying the list out at 1080 by 1920 makes it bind rows, so that
        // findViewHolderForAdapterPosition returns a holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivMore).performClick();
        // The item menu is a dialog in the tab's child fragment manager under this tag; the first
        // clickable view in its selection container is the removal entry.
        DialogFragment menu = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("BookmarkToolbarListFragment");
        View remove = clickable(menu.getView().findViewById(R.id.llSelectionContainer), View.class, new ArrayList<>()).get(0);
        remove.performClick();
        waitFor("one row", () -> list.getAdapter().getItemCount() == 1);
        // the row goes at once, the removal reaches the server after it
        waitFor("one bookmark on the server", () -> this.<BookmarkListResponse>call(cb -> LoginManager.INSTANCE.getReaderBookmarkedList(context, cb)).toStoryList().size() == 1);

        // Logging out with the tab open must empty the list without the test reloading it, and the
        // empty container then offers the login button.
        LoginManager.INSTANCE.logout(context, null, false);
        waitFor("empty list", () -> list.getAdapter().getItemCount() == 0);
        BookmarkEmptyErrorContainer empty = container.getVBookmarkEmptyErrorContainer();
        assertEquals(context.getString(R.string.login_btn_login), ((TextView) empty.getBtnLogin().findViewById(R.id.tvText)).getText().toString());
    }

    @Test
    public void aGuestWhoLogsInFromTheTabSeesTheirBookmarks() throws Exception {
        // The bookmark is stored for the account and the session then ends, so the tab opens as a
        // guest and the bookmark can only return after logging in again.
        this.<Object>call(cb -> LoginManager.INSTANCE.loginWithPhone(context, "91234567", "demo-pass", "852", (VolleyNetworkUtil.Callback) cb));
        this.<Object>call(cb -> LoginManager.INSTANCE.updateStoryBookmark(context, true, "story-midnight", cb));
        LoginManager.INSTANCE.logout(context, null, false);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        MainActivity activity = main.get();
        shadowOf(Looper.getMainLooper()).idle();
        clickable(activity.findViewById(R.id.vAnimBottomTabbar), ImageView.class, new ArrayList<>()).get(2).performClick();
        waitFor("reading list", () -> activity.getSupportFragmentManager().findFragmentById(R.id.flMainContainer) instanceof BookmarkFragment2);
        BookmarkRecyclerViewContainer container = activity.findViewById(R.id.recyclerViewContainer);
        TextView button = container.getVBookmarkEmptyErrorContainer().getBtnLogin().findViewById(R.id.tvText);
        assertEquals(context.getString(R.string.login_btn_login), button.getText().toString());
        // The login button opens a dialog asking to log in or register, and that dialog's login
        // button starts LoginActivity for a result.
        container.getVBookmarkEmptyErrorContainer().getBtnLogin().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RequestLoginRegisterDialogFragment.TAG);
        ask.getView().findViewById(R.id.btnLogin).performClick();

        // as the platform does when LoginActivity comes to the front and goes again
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        main.pause().stop().saveInstanceState(new Bundle());
        // The same intent is used to build LoginActivity and later to hand its result back, so the
        // result matches the request.
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        EditText phone = page.findViewById(R.id.ilvPhoneInput).findViewById(R.id.etInputContent);
        // Each field gets focus before its text is set, as when a reader types into it.
        phone.requestFocus();
        phone.setText("91234567");
        EditText password = page.findViewById(R.id.ilvPasswordInput).findViewById(R.id.etInputContent);
        password.requestFocus();
        password.setText("demo-pass");
        page.findViewById(R.id.btnLogin).performClick();
        // LoginActivity finishes itself once the login succeeds.
        waitFor("logged in", page::isFinishing);
        main.restart();
        // The result is delivered after restart and before resume, matching the order in which the
        // platform returns to the main activity.
        shadowOf(activity).receiveResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        main.resume();

        // The container found before login is reused, so the tab was not rebuilt. Its list must
        // now hold the reader's one bookmark, and the empty-state button text changes from the
        // login label to the placeholder text.
        RecyclerView list = container.getRvRecyclerView();
        waitFor("the reader's bookmark", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(context.getString(R.string.bookmark_placeholder_empty_btn), button.getText().toString());
    }

    @Test
    public void storiesReadSinceTheLastVisitShowInTheHistoryWithTheEpisodeLastRead() throws Exception {
        // A story with one displayed episode of sequence 1 and a last episode of sequence 2, each
        // built with Gson from JSON.
        StoryInfo story = new StoryInfo("story-midnight");
        story.setStoryName("Midnight Messages");
        com.google.gson.Gson gson = new com.google.gson.Gson();
        StoryEpisode first = gson.fromJson("{\"uuid\":\"ep-midnight-1\",\"title\":\"The First Message\",\"sequence\":\"1\"}", StoryEpisode.class);
        story.getDisplayStoryEpisode().add(first);
        story.setLastEpisode(gson.fromJson("{\"uuid\":\"ep-midnight-2\",\"title\":\"Low Battery\",\"sequence\":\"2\"}", StoryEpisode.class));
        // MainActivity prepares the database; the reader then saves what was read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab views are collected once and reused for all three taps.
        List<View> tabs = clickable(activity.findViewById(R.id.vAnimBottomTabbar), ImageView.class, new ArrayList<>());
        tabs.get(2).performClick();
        waitFor("reading list", () -> activity.getSupportFragmentManager().findFragmentById(R.id.flMainContainer) instanceof BookmarkFragment2);
        // Another tab is shown while the history is written, so the rows can appear only if the
        // reading list reads the history again when the tab is reopened.
        tabs.get(0).performClick();
        waitFor("landing", () -> !(activity.getSupportFragmentManager().findFragmentById(R.id.flMainContainer) instanceof BookmarkFragment2));
        // The reader reads the first episode, then comes back to the reading list.
        DatabaseHelper.companion.getOrCreate(context).saveToHistory(story, 0, "1", "1");

        tabs.get(2).performClick();
        waitFor("reading list again", () -> activity.getSupportFragmentManager().findFragmentById(R.id.flMainContainer) instanceof BookmarkFragment2);
        View history = activity.findViewById(R.id.fReadHistory);
        RecyclerView list = ((BaseRecyclerViewContainer) history.findViewById(R.id.recyclerViewContainer)).getRvRecyclerView();
        // The history list has its own container under fReadHistory and fills asynchronously, so
        // the test waits for any row before laying it out.
        waitFor("history rows", () -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        HistoryItemView row = (HistoryItemView) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Midnight Messages", row.getTvBookName().getText().toString());
        // The status shows "1", as given to saveToHistory, rather than the sequence "2" of the
        // story's last episode; tapping the row must start StoryEpisodeActivity.
        assertEquals("1", row.getTvStatus().getText().toString());
        row.performClick();
        assertEquals(StoryEpisodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
