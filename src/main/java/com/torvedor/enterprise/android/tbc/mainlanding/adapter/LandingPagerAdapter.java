/*
 * Builds the landing ViewPager's pages from two inputs: the landing items, set by setLandingItems,
 * and pageData, set by setPageData. Each setter calls notifyDataSetChanged. Because
 * getItemPosition answers POSITION_NONE, every existing page is then dropped and rebuilt from
 * getCount and getItem. instantiateItem and destroyItem keep a map from position to live fragment,
 * which getFragmentAt reads.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.torvedor.enterprise.android.tbc.base.error.GeneralErrorFragment;
import com.torvedor.enterprise.android.tbc.mainlanding.covers.CoverContainerFragment;
import com.torvedor.enterprise.android.tbc.mainlanding.covers.StoryCoverFragment;
import com.torvedor.enterprise.android.tbc.models.landing.LandingInfo;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;

import java.util.ArrayList;
import java.util.List;

/**
 * The landing pages: none until the landing items are set, then one StoryCoverFragment per
 * highlight and the story lists (CoverContainerFragment) as the last page. While pageData holds a network error, the only page
 * is the general error page, whose retry and cancel go to the result listener with requestCode.
 */
public final class LandingPagerAdapter extends FragmentStatePagerAdapter {

    private final int indicatorHeight;
    private final CoverContainerFragment.BackListener backListener;
    private final StoryCoverFragment.DeepLinkListener deepLinkListener;
    private final int requestCode;
    private final GeneralErrorFragment.ResultListener resultListener;
    private final List<LandingInfo.LandingInfoSealedItem> landingItems = new ArrayList<>();
    /**
     * This holds only pages that are currently instantiated, so getFragmentAt returns null for any
     * other position.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Any object can be stored here, but only a NetworkError2 changes the pages; other values
     * leave the normal pages in place.
     */
    private Object pageData;
    /**
     * This tells an empty item list, which still gives the story-list page, apart from no list
     * yet, which gives no pages at all.
     */
    private boolean itemsSet;

    public LandingPagerAdapter(FragmentManager fragmentManager, int screenWidth, int indicatorHeight,
                               CoverContainerFragment.BackListener backListener,
                               StoryCoverFragment.DeepLinkListener deepLinkListener, int requestCode,
                               GeneralErrorFragment.ResultListener resultListener) {
        super(fragmentManager);
        this.indicatorHeight = indicatorHeight;
        this.backListener = backListener;
        this.deepLinkListener = deepLinkListener;
        this.requestCode = requestCode;
        this.resultListener = resultListener;
    }

    public Object getPageData() {
        return pageData;
    }

    public void setPageData(Object pageData) {
        this.pageData = pageData;
        notifyDataSetChanged();
    }

    public void setLandingItems(List<LandingInfo.LandingInfoSealedItem> items) {
        landingItems.clear();
        landingItems.addAll(items);
        itemsSet = true;
        notifyDataSetChanged();
    }

    public Fragment getFragmentAt(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        if (pageData instanceof NetworkError2) {
            return 1;
        }
        // Three items give four pages: covers at 0 to 2 and the story lists at 3. An empty list
        // that has been set gives one page.
        return itemsSet ? landingItems.size() + 1 : 0;
    }

    @Override
    public Fragment getItem(int position) {
        if (pageData instanceof NetworkError2) {
            NetworkError2 error = (NetworkError2) pageData;
            // position is ignored because the error state has a single page; requestCode and
            // resultListener are passed on to the error page.
            return GeneralErrorFragment.factory.create(error.getErrorType(), null, null, false, false, 0,
                    requestCode, resultListener, null, true);
        }
        // Positions below the item count are covers; the position just past the end is the
        // story-list page.
        if (position < landingItems.size()) {
            // The page index goes to the cover along with the indicator height.
            StoryCoverFragment fragment = StoryCoverFragment.Factory.newInstance(landingItems.get(position),
                    indicatorHeight, position);
            fragment.setDeepLinkListener(deepLinkListener);
            return fragment;
        }
        return CoverContainerFragment.newInstance(backListener);
    }

    /**
     * Pages are rebuilt whenever the items or the page data change.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment restored from saved state instead of calling getItem, so the
        // map is filled here rather than in getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before super runs, so getFragmentAt never returns a page that is
        // being destroyed.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
