/*
 * Starts MainActivity under Robolectric with different intents. Each test checks which fragment
 * fills the main container and which activity, if any, the activity starts next. start calls
 * AndroidKeyStoreStandIn.install before building the activity, then runs the main looper so that
 * posted work finishes. shownTab reads whichever fragment is in flMainContainer. The last test
 * points the app at a local StubServer through a system property and polls with MainLooper.waitFor
 * until the category results arrive. It then lays out the result list so its rows exist and reads
 * them.
 */
package com.torvedor.enterprise.android.tbc;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvedor.enterprise.android.tbc.bookmark.ui.StoryListItemView;
import com.torvedor.enterprise.android.tbc.browser.activity.TBCBrowserActivity;
import com.torvedor.enterprise.android.tbc.common.utils.ui.BaseRecyclerViewContainer;
import com.torvedor.enterprise.android.tbc.mainlanding.covers.MainLandingFragment;
import com.torvedor.enterprise.android.tbc.search.fragment.SearchFragment;
import com.torvedor.enterprise.android.tbc.search.ui.CategoryItemView;
import com.torvedor.enterprise.android.tbc.stubserver.StubServer;
import com.torvedor.enterprise.android.tbc.utils.ui.bottomTabbar.AnimBottomTabbar;
import com.tbcstory.app.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.torvedor.enterprise.android.tbc.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home shell opens on the landing tab, a search link opens the search tab (with the
 * categories the app ships while no config is saved), and a shared URL opens the in-app browser
 * once.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(Intent intent) {
        keystore.standin.AndroidKeyStoreStandIn.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // idleMainLooper runs every task already queued, so fragment transactions posted during
        // setup are done before a test looks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Fragment shownTab(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flMainContainer);
    }

    @Test
    public void opensOnTheLandingTab() {
        MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(shownTab(activity) instanceof MainLandingFragment);
        // A plain launch intent starts no further activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** No server answers here, so no config is saved: the grid shows the categories the app ships. */
    @Test
    public void searchLinkOpensTheSearchTabWithTheShippedCategories() {
        Intent intent = MainActivity.launcher.createIntent(RuntimeEnvironment.getApplication(), "tbcstory://search/keyword?keyword=love");
        MainActivity activity = start(intent);
        assertTrue(shownTab(activity) instanceof SearchFragment);
        RecyclerView categories = shownTab(activity).getView().findViewById(R.id.rvCategory);
        // A RecyclerView creates no view holders until it is laid out. Measuring it and laying it
        // out at 480 by 800 binds the first rows, so position 0 can be read.
        categories.measure(0, 0);
        categories.layout(0, 0, 480, 800);
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals("Thriller", ((CategoryItemView) categories.findViewHolderForAdapterPosition(0).itemView).getTvName().getText().toString());
    }

    @Test
    public void sharedUrlOpensTheBrowserOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Robolectric only records the browser start, so nothing needs to answer at this address.
        intent.putExtra("URL_INTENT_KEY", "http://127.0.0.1/pages/first.html");
        MainActivity activity = start(intent);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBCBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // A second poll returns null, which shows that the URL was handed to the browser only
        // once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The search tab's Thriller category against the replacement server, whose seed has two
     * thriller stories: each shows once, then the ad row.
     */
    @Test
    public void thrillerCategoryListsItsTwoStoriesOnceThenTheAd() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("tbc.api.base", server.baseUrl());
        try {
            MainActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            // Calls the tab bar's listener directly, as a click would; idleMainLooper then runs
            // the resulting tab switch.
            activity.<AnimBottomTabbar>findViewById(R.id.vAnimBottomTabbar).getOnIndicatorItemClickListener().onItemClick("search");
            ShadowLooper.idleMainLooper();
            Fragment search = shownTab(activity);
            assertTrue(search instanceof SearchFragment);
            RecyclerView categories = search.getView().findViewById(R.id.rvCategory);
            categories.measure(0, 0);
            categories.layout(0, 0, 480, 800);
            CategoryItemView thriller = (CategoryItemView) categories.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Thriller", thriller.getTvName().getText().toString());
            thriller.performClick();

            // A one-element array lets the lambda pass the list out, because a Java lambda can
            // only capture effectively final locals.
            RecyclerView[] results = new RecyclerView[1];
            // Any missing link in the chain counts as not ready yet: the child fragment, its view,
            // the container, the adapter, or at least one item.
            waitFor("the thriller stories", () -> {
                Fragment shown = search.getChildFragmentManager().findFragmentById(R.id.flSearchContainer);
                View list = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.recyclerViewContainer);
                results[0] = list == null ? null : ((BaseRecyclerViewContainer) list).getRvRecyclerView();
                return results[0] != null && results[0].getAdapter() != null && results[0].getAdapter().getItemCount() > 0;
            });
            RecyclerView list = results[0];
            // The 4000 height is exact and tall enough for all expected rows to be laid out as
            // children, not only the first screen's worth.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            ShadowLooper.idleMainLooper();

            // Each row as shown, newest story first: its view type and the story named, or the ad.
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(i));
                // A row of view type 2 is recorded as ad. Any other row is recorded as its type
                // number, a colon and the book name shown in its StoryListItemView.
                rows.add(row.getItemViewType() == 2 ? "ad"
                        : row.getItemViewType() + ":" + ((StoryListItemView) row.itemView).getTvBookName().getText());
            }
            assertEquals(Arrays.asList("0:Midnight Messages", "0:The Last Night Bus", "ad"), rows);
        } finally {
            // The property is cleared and the server stopped even when an assertion fails, so
            // later tests in the same JVM see neither.
            System.clearProperty("tbc.api.base");
            server.stop();
        }
    }
}
