package com.torvedor.enterprise.android.tbc;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.torvedor.enterprise.android.tbc.browser.activity.TBCBrowserActivity;
import com.torvedor.enterprise.android.tbc.mainlanding.covers.MainLandingFragment;
import com.torvedor.enterprise.android.tbc.search.fragment.SearchFragment;
import com.torvedor.enterprise.android.tbc.search.ui.CategoryItemView;
import com.tbcstory.app.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3: the home shell opens on the landing tab, a search link opens the search tab (J6: with the
 * categories the app ships while no config is saved), and a shared URL opens the in-app browser
 * once.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(Intent intent) {
        keystore.standin.AndroidKeyStoreStandIn.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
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
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** No server answers here, so no config is saved: the grid shows the categories the app ships. */
    @Test
    public void searchLinkOpensTheSearchTabWithTheShippedCategories() {
        Intent intent = MainActivity.launcher.createIntent(RuntimeEnvironment.getApplication(), "tbcstory://search/keyword?keyword=love");
        MainActivity activity = start(intent);
        assertTrue(shownTab(activity) instanceof SearchFragment);
        RecyclerView categories = shownTab(activity).getView().findViewById(R.id.rvCategory);
        categories.measure(0, 0);
        categories.layout(0, 0, 480, 800);
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals("Thriller", ((CategoryItemView) categories.findViewHolderForAdapterPosition(0).itemView).getTvName().getText().toString());
    }

    @Test
    public void sharedUrlOpensTheBrowserOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("URL_INTENT_KEY", "http://127.0.0.1/pages/first.html");
        MainActivity activity = start(intent);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBCBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
