/*
 * Hosts a single StoryCoverFragment2 child in flCoverContainer and forwards both the outer back
 * callback and the user-visible hint to it. The child is created in onContentReady and later found
 * by its container id. setUserVisibleHint reaches the child only once this fragment is added and
 * the child exists.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import android.support.v4.app.Fragment;

import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.tbcstory.app.android.R;

/**
 * The last landing page: holds the story lists by status (StoryCoverFragment2) and passes its
 * visibility on to them, since the pager tells only its own pages.
 */
public final class CoverContainerFragment extends BaseFragment {

    public interface BackListener {
        void onBack();
    }

    private BackListener backListener;

    public static CoverContainerFragment newInstance(BackListener backListener) {
        CoverContainerFragment fragment = new CoverContainerFragment();
        fragment.backListener = backListener;
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_cover_container;
    }

    @Override
    public String getScreenName() {
        // The config value is cast to String, and a missing key gives an empty screen name.
        String screenName = (String) AppConfig.getScreenNames().get(ConfigKeys.getStoryCoverScreenKey());
        return screenName == null ? "" : screenName;
    }

    @Override
    protected void onContentReady() {
        // Creation is skipped when a child is already in the container, for example one the child
        // manager restored, so no second cover fragment is added.
        if (getChildFragmentManager().findFragmentById(R.id.flCoverContainer) == null) {
            StoryCoverFragment2 storyCover = StoryCoverFragment2.Companion.create();
            storyCover.setBackListener(new StoryCoverFragment2.BackListener() {
                @Override
                public void onBack() {
                    if (backListener != null) {
                        backListener.onBack();
                    }
                }
            });
            // commitNow runs the transaction at once, so the child is attached before its hint is
            // set on the next line.
            getChildFragmentManager().beginTransaction().replace(R.id.flCoverContainer, storyCover).commitNow();
            // Passes on the hint the pager may have set before the child existed.
            storyCover.setUserVisibleHint(getUserVisibleHint());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isAdded()) {
            Fragment storyCover = getChildFragmentManager().findFragmentById(R.id.flCoverContainer);
            if (storyCover != null) {
                storyCover.setUserVisibleHint(isVisibleToUser);
            }
        }
    }
}
