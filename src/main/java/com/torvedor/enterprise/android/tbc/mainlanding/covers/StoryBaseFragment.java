package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;
import com.torvedor.enterprise.android.tbc.episode.activity.StoryEpisodeActivity;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Base for story pages. It holds a resume hook, a position with its listener and an active flag,
 * and opens a story in StoryEpisodeActivity.
 */
public abstract class StoryBaseFragment extends BaseFragment {
    private HashMap viewCache;
    private final String fragmentName = StoryBaseFragment.class.getName();
    /**
     * Both hooks default to no-ops, so onResume and callers can invoke them without null checks.
     */
    private Function0<Unit> resumeAction = () -> Unit.INSTANCE;
    private Function1<? super Integer, Unit> positionListener = index -> Unit.INSTANCE;
    private int position;
    private boolean active = true;
    private Function0<Unit> onReadyListener = () -> Unit.INSTANCE;
    private Function1<? super Integer, Unit> onProgressChangedListener = progress -> Unit.INSTANCE;
    private final ScrollProgressListener scrollProgressListener = new ScrollProgressListener();
    private int scrollOffset;
    private boolean scrollRestoreNeeded;

    public final void setResumeAction(Function0<Unit> resumeAction) {
        this.resumeAction = resumeAction;
    }

    public final void setPositionListener(Function1<? super Integer, Unit> positionListener) {
        this.positionListener = positionListener;
    }

    public final Function1<Integer, Unit> getPositionListener() {
        // The cast only narrows the wildcard. A listener that accepts a supertype of Integer also
        // accepts Integer.
        return (Function1<Integer, Unit>) this.positionListener;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final int getPosition() {
        return this.position;
    }

    /**
     * Called once the view exists; the cover uses it to allow tab switching again.
     */
    public final void setOnReadyListener(Function0<Unit> onReadyListener) {
        this.onReadyListener = onReadyListener;
    }

    /**
     * Told the scroll distance of the list each time it scrolls.
     */
    public final void setOnProgressChangedListener(Function1<? super Integer, Unit> onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    /**
     * The list scrolls back to this distance once its stories are shown.
     */
    public final void restoreProgress(int progress) {
        this.scrollOffset = progress;
        this.scrollRestoreNeeded = true;
    }

    public final int getScrollOffset() {
        return this.scrollOffset;
    }

    public final boolean isScrollRestoreNeeded() {
        return this.scrollRestoreNeeded;
    }

    public final void setScrollRestoreNeeded(boolean scrollRestoreNeeded) {
        this.scrollRestoreNeeded = scrollRestoreNeeded;
    }

    public final ScrollProgressListener getScrollProgressListener() {
        return this.scrollProgressListener;
    }

    /**
     * Receives the list's scroll distance and passes it on to the progress listener.
     */
    public final class ScrollProgressListener {
        public final void updateScrollProgress(int progress) {
            onProgressChangedListener.invoke(progress);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.onReadyListener.invoke();
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public void openStory(StoryInfo storyInfo) {
        android.support.v4.app.FragmentActivity hostActivity = getActivity();
        // Without a host activity nothing is started.
        if (hostActivity != null) {
            hostActivity.startActivity(createStoryIntent(storyInfo));
        }
    }

    /**
     * Handles a story chosen for this screen by opening it.
     */
    public void handleStoryInfo(StoryInfo storyInfo) {
        openStory(storyInfo);
    }

    public Intent createStoryIntent(StoryInfo storyInfo) {
        Intent intent;
        android.support.v4.app.FragmentActivity hostActivity = getActivity();
        // The story travels as JSON under the bundle story key. With no host, an empty Intent that
        // names no activity is returned instead.
        if (hostActivity != null) {
            com.google.gson.Gson gson = GsonModelsKt.createGson();
            intent = new Intent((Context) hostActivity, StoryEpisodeActivity.class);
            intent.putExtra(BundleKeys.bundleFactory.getStoryKey(), gson.toJson(storyInfo));
        } else {
            intent = new Intent();
        }
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, on every resume and not only the first.
        this.resumeAction.invoke();
    }

    @Override
    public View getViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after the view is torn down, so a recreated view never gets
        // references into the old one.
        super.onDestroyView();
        clearViewCache();
    }
}
