/*
 * Shows an onboarding question with a list of answers, using a model placed in the arguments by
 * Companion.newInstance. onViewReady reads the model, loads its blurred background, sets the
 * question, fills the answer adapter, fades in the question and then the list, and logs the
 * tutorial start. Tapping an answer starts a timed chain: a copy of the item is overlaid at its
 * window position, and after 200 ms the old container is hidden. The copy then slides to the
 * screen centre over 600 ms, and the new container fades in over 240 ms. After a further 2000 ms,
 * finishQNA reports the answer to the host and logs the tutorial as complete. chosenAnswerView,
 * selectedAnswer and answerSelected carry state along this chain.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.screens;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.utils.ui.SpaceItemDecoration;
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;
import com.torvedor.enterprise.android.tbc.splashscreen.adapter.AnswerAdapter;
import com.torvedor.enterprise.android.tbc.splashscreen.model.OnboardingQNAModel;
import com.torvedor.enterprise.android.tbc.splashscreen.model.QNAAnswer;
import com.torvedor.enterprise.android.tbc.splashscreen.view.QnaAnswerView;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger;

import java.io.Serializable;
import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SplashQNAFragment extends BaseFragment {
    /**
     * Holds newInstance, the factory that puts the model into the fragment's arguments.
     */
    public static final SplashQNAFragment.Companion Companion = new SplashQNAFragment.Companion(null);
    /**
     * Kotlin property reference for splashQNAAdapter, read by getSplashQNAAdapter alongside the
     * Lazy delegate.
     */
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(SplashQNAFragment.class), "splashQNAAdapter",
            "getSplashQNAAdapter()Lcom/torvedor/enterprise/android/tbc/splashscreen/adapter/AnswerAdapter;"))};
    private HashMap _$_findViewCache;

    /**
     * Stays null if the host context does not implement the interface, in which case finishQNA
     * throws when it tries to report.
     */
    private SplashScreenQNAListener listener;
    /**
     * Set by loadModelFromArguments; every read below goes through a check that throws if it was
     * never set.
     */
    private OnboardingQNAModel onboardingModel;
    /**
     * The overlay copy of the tapped answer, created in placeChosenAnswer and animated by
     * moveChosenAnswerToCenter.
     */
    private View chosenAnswerView;
    /**
     * This field and answerSelected are set together only in finishAfterDelay's runnable, just
     * before finishQNA reads them.
     */
    private QNAAnswer selectedAnswer;
    private boolean answerSelected;
    /**
     * The adapter is built on first access, so the click handler, the spacing check and setAnswers
     * all share one instance.
     */
    private final Lazy splashQNAAdapter$delegate = LazyKt.lazy(new Function0<AnswerAdapter>() {
        @Override
        public AnswerAdapter invoke() {
            return createAdapter();
        }

        public final AnswerAdapter createAdapter() {
            AnswerAdapter adapter = new AnswerAdapter(new AnswerAdapter.OnAnswerSelectedListener() {
                @Override
                public void onAnswerSelected(QNAAnswer answer, int position) {
                    Intrinsics.checkNotNullParameter(answer, "answer");
                    TBCTextView categoryView = (TBCTextView) SplashQNAFragment.this._$_findCachedViewById(R.id.tvCategory);
                    categoryView.setText((CharSequence) answer.getLoadingLabel());
                    // selectAnswer starts the overlay and animation chain; updateCategory then
                    // marks the answer in the adapter and sets the same label again.
                    SplashQNAFragment.this.selectAnswer(answer, position);
                    SplashQNAFragment.this.updateCategory(answer);
                }
            });
            return adapter;
        }
    });

    private final boolean isAnswerChosen() {
        return this.answerSelected;
    }

    @Override
    protected int getLayoutResId() {
        return com.tbcstory.app.android.R.layout.fragment_splash_screen_qna;
    }

    @Override
    protected void onBindView(View rootView) {
        Intrinsics.checkNotNullParameter(rootView, "rootView");
    }

    @Override
    protected void onViewReady() {
        // Without a context nothing is set up: no model, no animations and no tutorial-begin
        // event.
        final Context context = this.getContext();
        if (context != null) {
            // Must run before the model reads below. With a null Bundle nothing is loaded, and the
            // check that follows throws.
            this.loadModelFromArguments();
            RequestManager requestManager = Glide.with((Fragment) this);
            OnboardingQNAModel model = this.onboardingModel;
            if (model == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mOnboardingQNAModel");
            }

            // The model picks the blurred background resource for this context, and Glide loads it
            // into vQNABackground.
            int blurBgResId = model.getBlurBgRes(context);
            requestManager.load(Integer.valueOf(blurBgResId)).into((ImageView) this._$_findCachedViewById(R.id.vQNABackground));
            TBCTextView questionView = (TBCTextView) this._$_findCachedViewById(R.id.tvQuestion);
            OnboardingQNAModel questionModel = this.onboardingModel;
            if (questionModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mOnboardingQNAModel");
            }

            questionView.setText((CharSequence) questionModel.getQuestion());
            RecyclerView answersView = (RecyclerView) this._$_findCachedViewById(R.id.rvSplashQNA);
            answersView.setLayoutManager(new LinearLayoutManager(context));
            answersView.setAdapter(this.getSplashQNAAdapter());
            // Spacing after every answer except the last one
            answersView.addItemDecoration(new SpaceItemDecoration(new Function1() {
                @Override
                public Object invoke(Object receiver) {
                    this.configure((SpaceItemDecoration.Builder) receiver);
                    return Unit.INSTANCE;
                }

                public final void configure(SpaceItemDecoration.Builder builder) {
                    builder.addSpace(
                            context.getResources().getDimensionPixelOffset(com.tbcstory.app.android.R.dimen.general_padding_20dp),
                            new SpaceItemDecoration.SpaceCondition() {
                                @Override
                                public boolean shouldAddSpace(int position, View view, RecyclerView parent, RecyclerView.State state) {
                                    // With 4 answers the count minus one is 3, so positions 0 to 2
                                    // get the 20dp gap and position 3 gets none.
                                    return position < SplashQNAFragment.this.getSplashQNAAdapter().getItemCount() - 1;
                                }
                            });
                }
            }));
            AnswerAdapter adapter = this.getSplashQNAAdapter();
            OnboardingQNAModel answersModel = this.onboardingModel;
            if (answersModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mOnboardingQNAModel");
            }

            adapter.setAnswers(answersModel.getAnswers());
            TBCTextView fadingQuestionView = (TBCTextView) this._$_findCachedViewById(R.id.tvQuestion);
            Intrinsics.checkNotNullExpressionValue(fadingQuestionView, "tvQuestion");
            // The answer list fades in only after the question's fade ends, through the onEnd
            // function.
            fadeInView(fadingQuestionView, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    RecyclerView answerList = (RecyclerView) SplashQNAFragment.this._$_findCachedViewById(R.id.rvSplashQNA);
                    if (answerList != null) {
                        // Passing null ends the chain, since OptionalEndListener skips a null
                        // callback.
                        fadeInView((View) answerList, null);
                    }
                    return Unit.INSTANCE;
                }
            });
            // When analytics is null, the tutorial-begin event is skipped.
            FirebaseAnalytics analytics = this.getAnalytics();
            if (analytics == null) {
                return;
            }

            AnalyticsLogger.instance.logTutorialBegin(analytics);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike SplashLoadingFragment, a non-matching context leaves the listener unset instead
        // of failing here.
        if (!(context instanceof SplashScreenQNAListener)) {
            context = null;
        }

        if (((SplashScreenQNAListener) context) != null) {
            this.listener = (SplashScreenQNAListener) context;
        }
    }

    private final void fadeInView(View $receiver, Function0<Unit> onEnd) {
        // alphaBy adds 1 to the current alpha over 500 ms, so a view starting at alpha 0 ends
        // fully opaque.
        $receiver.animate().alphaBy(1.0F).setDuration(500L).setListener((Animator.AnimatorListener) (new OptionalEndListener(onEnd))).start();
    }

    private final void loadModelFromArguments() {
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            Serializable serializable = arguments.getSerializable("SPLASH_QNA_QNA_MODEL");
            // A missing entry and a value of another type are both treated as null and end in
            // IllegalStateException.
            if (!(serializable instanceof OnboardingQNAModel)) {
                serializable = null;
            }

            OnboardingQNAModel model = (OnboardingQNAModel) serializable;
            if (model == null) {
                throw new IllegalStateException("Should not enter OnboardingQNAFragment if OnboardingQNAModel is null".toString());
            }

            this.onboardingModel = model;
        }
    }

    private final void finishAfterDelay(final QNAAnswer answer) {
        View view = this.getView();
        if (view != null) {
            // If the view is already gone, nothing is scheduled and finishQNA never runs.
            view.postDelayed((Runnable) (new Runnable() {
                @Override
                public final void run() {
                    // answerSelected must be true before finishQNA, which reports to the host only
                    // in that case.
                    SplashQNAFragment.this.selectedAnswer = answer;
                    SplashQNAFragment.this.answerSelected = true;
                    SplashQNAFragment.this.finishQNA();
                }
            }), 2000L);
        }
    }

    private final void selectAnswer(final QNAAnswer answer, int position) {
        // The overlay is added at once. Hiding rlOldContainer and moving the overlay wait 200 ms,
        // and moveChosenAnswerToCenter reads the overlay's width and height, which stay 0 until it
        // has been laid out.
        this.placeChosenAnswer(answer, position);
        (new Handler()).postDelayed((Runnable) (new Runnable() {
            @Override
            public final void run() {
                ((RelativeLayout) SplashQNAFragment.this._$_findCachedViewById(R.id.rlOldContainer)).setVisibility(8);
                SplashQNAFragment.this.moveChosenAnswerToCenter(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        SplashQNAFragment.this.finishAfterDelay(answer);
                        return Unit.INSTANCE;
                    }
                });
            }
        }), 200L);
    }

    private final void updateCategory(QNAAnswer answer) {
        this.getSplashQNAAdapter().setChosenAnswer(answer);
        TBCTextView categoryView = (TBCTextView) this._$_findCachedViewById(R.id.tvCategory);
        categoryView.setText((CharSequence) answer.getLoadingLabel());
    }

    // Places a copy of the chosen answer over the tapped list item
    private final void placeChosenAnswer(QNAAnswer answer, int position) {
        // The holder is null when that position has no laid-out item; location then stays at 0,0
        // and the overlay sits at the top-left.
        RecyclerView.ViewHolder viewHolder = ((RecyclerView) this._$_findCachedViewById(R.id.rvSplashQNA)).findViewHolderForAdapterPosition(position);
        View itemView;
        if (viewHolder != null) {
            itemView = viewHolder.itemView;
        } else {
            itemView = null;
        }

        int[] location = new int[2];
        if (itemView != null) {
            // Window coordinates are used directly as margins inside rlContainer.
            itemView.getLocationInWindow(location);
        }

        Context context = this.getContext();
        if (context != null) {
            // A new overlay is made on each call. With no context, an earlier chosenAnswerView is
            // reused, or the check below throws if there is none.
            QnaAnswerView answerView = new QnaAnswerView(context, null, 0);
            answerView.setChosenAnswer(true);
            answerView.setAnswer(answer);
            this.chosenAnswerView = (View) answerView;
        }

        RelativeLayout container = (RelativeLayout) this._$_findCachedViewById(R.id.rlContainer);
        View chosenView = this.chosenAnswerView;
        if (chosenView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chosenAnswerView");
        }

        // -2 is WRAP_CONTENT, and rules 10 and 9 with -1 as true align the overlay to the parent's
        // top and left, so the margins position it exactly.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.leftMargin = location[0];
        params.topMargin = location[1];
        params.addRule(10, -1);
        params.addRule(9, -1);
        container.addView(chosenView, (ViewGroup.LayoutParams) params);
    }

    /**
     * Fades rlNewContainer in over 240 ms at constant speed, then runs onEnd through
     * CallbackAnimatorListener, which needs onEnd to be non-null.
     */
    private final void fadeInNewContainer(Function0<Unit> onEnd) {
        ((RelativeLayout) this._$_findCachedViewById(R.id.rlNewContainer)).animate().alphaBy(1.0F).setDuration(240L).setInterpolator((TimeInterpolator) (new LinearInterpolator())).setListener((Animator.AnimatorListener) (new CallbackAnimatorListener(onEnd))).start();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    private final void moveChosenAnswerToCenter(final Function0<Unit> onEnd) {
        // The target is the top-left point that centres the overlay on the screen: half the screen
        // size minus half the overlay size.
        float halfScreenWidth = (float) com.utils.android.screen.ScreenUtils.getScreenWidth() / 2.0F;
        View answerView = this.chosenAnswerView;
        if (answerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chosenAnswerView");
        }

        // getWidth() / 2 is integer division before the float subtraction. For example, getScreenWidth() =
        // 1080 and width 601 give 540 - 300 = 240.
        float x = halfScreenWidth - answerView.getWidth() / 2;
        float halfScreenHeight = (float) com.utils.android.screen.ScreenUtils.getScreenHeight() / 2.0F;
        answerView = this.chosenAnswerView;
        if (answerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chosenAnswerView");
        }

        // Same integer halving: a screen height of 1920 and a view height of 201 give 960 - 100 =
        // 860.
        float y = halfScreenHeight - answerView.getHeight() / 2;
        answerView = this.chosenAnswerView;
        if (answerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chosenAnswerView");
        }

        // x() and y() move to absolute positions with deceleration. Only a normal end goes on to
        // the container fade, which then calls onEnd.
        answerView.animate().x(x).y(y).setDuration(600L).setListener((Animator.AnimatorListener) (new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                SplashQNAFragment.this.fadeInNewContainer(onEnd);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        })).setInterpolator((TimeInterpolator) (new DecelerateInterpolator())).start();
    }

    private final void finishQNA() {
        if (this.isAnswerChosen()) {
            SplashScreenQNAListener qnaListener = this.listener;
            if (qnaListener == null) {
                Intrinsics.throwUninitializedPropertyAccessException("splashScreenQNAListener");
            }

            // The host always receives answered = true together with the stored answer.
            qnaListener.onQNAFinished(true, this.selectedAnswer);
        }

        // Completion is logged whenever analytics is available, even if the host callback was
        // skipped.
        FirebaseAnalytics analytics = this.getAnalytics();
        if (analytics == null) {
            return;
        }

        AnalyticsLogger.instance.logTutorialComplete(analytics);
    }

    @Override
    public String getScreenName() {
        // A screen name missing under the QNA key becomes an empty string.
        String result = (String) AppConfig.getScreenNames().get(ConfigKeys.getSplashQnaKey());
        if (result == null) {
            result = "";
        }

        return result;
    }

    private final AnswerAdapter getSplashQNAAdapter() {
        Lazy lazy = this.splashQNAAdapter$delegate;
        KProperty property = $$delegatedProperties[0];
        // The Lazy builds the adapter on the first call and returns that same instance afterwards.
        return (AnswerAdapter) lazy.getValue();
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        // Same cache rule as in SplashLoadingFragment: a stored null counts as a miss and is
        // looked up again.
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View rootView = this.getView();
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
        // Clearing the cache after the view is destroyed keeps stale views out of a recreated
        // layout.
        this._$_clearFindViewByIdCache();
    }

    public interface SplashScreenQNAListener {
        void onQNAFinished(boolean answered, QNAAnswer answer);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Used by the static Companion field, which passes a null marker.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Puts the model into the arguments Bundle through BundleKeys, so loadModelFromArguments
         * can read it back in onViewReady.
         */
        public final SplashQNAFragment newInstance(OnboardingQNAModel onboardingQNAModel) {
            Intrinsics.checkNotNullParameter(onboardingQNAModel, "onboardingQNAModel");
            SplashQNAFragment qnaFragment = new SplashQNAFragment();
            Bundle args = BundleKeys.bundleFactory.buildOnboardingQnaBundle(onboardingQNAModel);
            qnaFragment.setArguments(args);
            return qnaFragment;
        }
    }
}
