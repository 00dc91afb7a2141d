/*
 * Plays a two-step splash animation. Once the view is ready, the switch-dot Lottie animation
 * plays. When it ends, the dot is hidden, the host is told through SplashLoadingListener that
 * loading has started, and the loading animation is shown and played. The host is bound in
 * onAttach, which throws if the context does not implement the interface. Views are found through
 * an id-to-view cache that onDestroyView clears, so the cache never keeps views from a destroyed
 * layout.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.screens;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class SplashLoadingFragment extends BaseFragment {
    /**
     * Set in onAttach and read only in showLoadingAnimation.
     */
    private SplashLoadingListener splashLoadingListener;
    /**
     * Maps a view id to a View; it is created on first lookup.
     */
    private HashMap _$_findViewCache;

    @Override
    protected int getLayoutResId() {
        return com.tbcstory.app.android.R.layout.fragment_splash_screen_loading;
    }

    @Override
    protected void onBindView(View rootView) {
        Intrinsics.checkNotNullParameter(rootView, "rootView");
    }

    @Override
    protected void onViewReady() {
        this.playSwitchDotAnimation();
    }

    @Override
    public String getScreenName() {
        // A screen name missing under the splash-loading key becomes an empty string rather than
        // null.
        String result = (String) AppConfig.getScreenNames().get(ConfigKeys.getSplashLoadingKey());
        if (result == null) {
            result = "";
        }

        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context of any other type becomes null here, which leads to the exception below at
        // attach time.
        SplashLoadingListener loadingListener = context instanceof SplashLoadingListener ? (SplashLoadingListener) context : null;
        if (loadingListener == null) {
            throw new IllegalStateException("context must implement SplashLoadingListener".toString());
        } else {
            this.splashLoadingListener = loadingListener;
        }
    }

    private final void playSwitchDotAnimation() {
        LottieAnimationView switchDotView = (LottieAnimationView) this._$_findCachedViewById(R.id.lavSwitchDot);
        // Registered before playAnimation() on the same view, so the end of this view's animation triggers the
        // switch to the loading view.
        switchDotView.addAnimatorListener((Animator.AnimatorListener) (new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // Runs only on a normal end; a cancelled dot animation never starts the loading step.
            @Override
            public void onAnimationEnd(Animator animation) {
                ((LottieAnimationView) SplashLoadingFragment.this._$_findCachedViewById(R.id.lavSwitchDot)).setVisibility(8);
                // Line above: 8 is View.GONE, so the finished dot disappears before the loading
                // view appears.
                SplashLoadingFragment.this.showLoadingAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        }));
        switchDotView.playAnimation();
    }

    private final void showLoadingAnimation() {
        SplashLoadingListener loadingListener = this.splashLoadingListener;
        // throwUninitializedPropertyAccessException always throws, so onLoadingStart is reached
        // only after onAttach has set the listener.
        if (loadingListener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("splashLoadingListener");
        }

        // The host is notified before the loading view turns visible (0 is View.VISIBLE) and
        // starts playing.
        loadingListener.onLoadingStart();
        LottieAnimationView loadingView = (LottieAnimationView) this._$_findCachedViewById(R.id.lavLoading);
        loadingView.setVisibility(0);
        loadingView.playAnimation();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        // A null findViewById result is stored, but a null entry reads as a miss, so an id that is
        // absent from the layout is looked up again on every call.
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = this.getView();
            // Before the view exists or after it is destroyed there is no root, so null is
            // returned and nothing is cached.
            if (rootView == null) {
                return null;
            }

            view = (View) rootView.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache after super.onDestroyView drops the old views, so a recreated view is
        // looked up afresh.
        this._$_clearFindViewByIdCache();
    }

    public interface SplashLoadingListener {
        void onLoadingStart();
    }
}
