/*
 * App bar that inflates a collapsing toolbar with a page title and fades that title as the bar
 * scrolls. The constructor sets up the title delegate, drops the background and outline, inflates
 * the layout, reads the padding attribute, then installs the offset listener. That order matters
 * because the listener setup pads tvPageTitle, which must already be bound. On each offset change
 * the title alpha comes from computeAlpha, and the optional scroll listener gets one minus that
 * alpha.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui.animActionBar;

import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ObservableProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * App bar with a collapsing title whose alpha follows the scroll offset.
 */
 public final class AnimActionBar extends AppBarLayout {

    /**
     * Extra offset in the blend denominator of computeAlpha; larger values keep the title closer
     * to opaque until full collapse.
     */
    private int scrollRange = 200;
    /**
     * Start and end alpha are equal, so the blend reduces to (scrollRange + range) / (scrollRange
     * + range - offset) until the bar is fully collapsed.
     */
    private final float startAlpha = 1.0F;
    private final float endAlpha = 1.0F;
    private CollapsingToolbarLayout ctbTitleBar;
    private TBCTextView tvPageTitle;
    /**
     * Bottom padding for the page title, read from the first AnimActionBar styleable attribute; 0
     * when absent.
     */
    private int paddingBottom;
    private OnPageTitleScrollListener onPageTitleScrollListener;
    private boolean scrollBehaviorEnabled = true;


   public final CollapsingToolbarLayout getCtbTitleBar() {
        return this.ctbTitleBar;
    }

    public final void setCtbTitleBar(CollapsingToolbarLayout value) {
        this.ctbTitleBar = value;
    }

    public final TBCTextView getTvPageTitle() {
        return this.tvPageTitle;
    }

    public final void setTvPageTitle(TBCTextView value) {
        this.tvPageTitle = value;
    }

    public final OnPageTitleScrollListener getOnPageTitleScrollListener() {
        return this.onPageTitleScrollListener;
    }

    public final void setOnPageTitleScrollListener(OnPageTitleScrollListener listener) {
        this.onPageTitleScrollListener = listener;
    }

    /**
     * Acts only when the value changes, and the flag starts true, so a first call with true does
     * nothing. Enabling installs a new AppBarLayout.Behavior and disabling clears it, which stops
     * the coordinator from scrolling the bar. Outside a CoordinatorLayout only the flag changes.
     */
    public final void setScrollBehaviorEnabled(boolean enabled) {
        if(this.scrollBehaviorEnabled != enabled) {
            this.scrollBehaviorEnabled = enabled;
            if(enabled) {
                ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                Object candidate = layoutParams;
                CoordinatorLayout.LayoutParams coordinatorParams;
                if(!(layoutParams instanceof CoordinatorLayout.LayoutParams)) {
                    candidate = null;
                }

                coordinatorParams = (CoordinatorLayout.LayoutParams)candidate;
                if(coordinatorParams != null) {
                    coordinatorParams.setBehavior(new AppBarLayout.Behavior(this.getContext(), null));
                }
            } else {
                ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                Object candidate = layoutParams;
                CoordinatorLayout.LayoutParams coordinatorParams;
                if(!(layoutParams instanceof CoordinatorLayout.LayoutParams)) {
                    candidate = null;
                }

                coordinatorParams = (CoordinatorLayout.LayoutParams)candidate;
                if(coordinatorParams != null) {
                    coordinatorParams.setBehavior(null);
                }
            }

        }
    }

    private final void readStyleAttributes(AttributeSet attr) {
        TypedArray array = this.getContext().obtainStyledAttributes(attr, R.styleable.AnimActionBar);
        this.paddingBottom = array.getDimensionPixelSize(0, 0);
        array.recycle();
    }

    private final void setupScrollListener() {
        // Removing the state list animator drops the elevation animation AppBarLayout would
        // otherwise run on state changes.
        this.setStateListAnimator((StateListAnimator)null);
        this.tvPageTitle.setPadding(this.tvPageTitle.getPaddingLeft(), this.tvPageTitle.getPaddingTop(), this.tvPageTitle.getPaddingRight(), this.paddingBottom);
        super.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Logger.Companion loggerCompanion = Logger.Companion;
                String tag = AnimActionBar.this.toString();
                Logger.Companion.create(tag).debug("totalScrollRange = " + (appBarLayout != null?Integer.valueOf(appBarLayout.getTotalScrollRange()):null));
                // A null layout skips both the alpha update and the listener. The listener's
                // fraction rises from 0 when expanded to 1 when collapsed.
                if(appBarLayout != null) {
                    AnimActionBar.this.getTvPageTitle().setAlpha(AnimActionBar.getTitleAlpha(AnimActionBar.this, verticalOffset, appBarLayout.getTotalScrollRange()));
                    OnPageTitleScrollListener listener = AnimActionBar.this.getOnPageTitleScrollListener();
                    if(listener != null) {
                        listener.onScroll(1.0F - AnimActionBar.getTitleAlpha(AnimActionBar.this, verticalOffset, appBarLayout.getTotalScrollRange()));
                    }
                }

            }
        });
    }

    // Blends start and end alpha by how far the bar has scrolled within its range.
    private final float computeAlpha(int verticalOffset, int totalScrollRange) {
        // Offsets run from 0 down to -totalScrollRange, and at full collapse nextAlpha is 0, so
        // the result is 0. With scrollRange 200 and range 100: offset 0 gives 300/300 = 1, offset
        // -50 gives 300/350 ≈ 0.86, and offset -100 gives 0.
        float previousAlpha = (float)(this.scrollRange - verticalOffset);
        float nextAlpha = (float)(verticalOffset - -totalScrollRange);
        return nextAlpha == 0.0F?0.0F:(this.endAlpha * previousAlpha + this.startAlpha * nextAlpha) / (previousAlpha + (float)totalScrollRange);
    }

    private final void updateTitleText() {
        this.tvPageTitle.setText((CharSequence)this.getTitle());
    }

    /**
     * The delegate's afterChange runs only on setTitle, never for the initial null, so the page
     * title keeps its layout text until a title is set.
     */
    public AnimActionBar(Context context, AttributeSet defStyleAttr) {
        super(context, defStyleAttr);

        // Every change of the title is pushed to the page title view.
        this.titleProperty = new ObservableProperty<String>(null) {
            @Override
            protected void afterChange(KProperty<?> property, String oldValue, String newValue) {
                AnimActionBar.this.updateTitleText();
            }
        };
        // Orientation 1 is LinearLayout.VERTICAL. A transparent background and, on API 21 and up,
        // a null outline provider leave the bar without a drawn shadow.
        this.setOrientation(1);
        this.setBackgroundColor(0);
        if(Build.VERSION.SDK_INT >= 21) {
            this.setOutlineProvider((ViewOutlineProvider)null);
        }

        // Inflating with this bar as root attaches the layout and returns the bar itself, so the
        // lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_anim_action_bar, (ViewGroup)this);
        CollapsingToolbarLayout titleBar = view.findViewById(R.id.ctbTitleBar);
        this.ctbTitleBar = titleBar;
        TBCTextView pageTitle = view.findViewById(R.id.tvPageTitle);
        this.tvPageTitle = pageTitle;
        this.readStyleAttributes(defStyleAttr);
        this.setupScrollListener();
    }

    /**
     * Property metadata the title delegate receives on every read and write; index 0 is the title.
     */
    static final KProperty[] PROPERTIES = new KProperty[]{(KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AnimActionBar.class), "title", "getTitle()Ljava/lang/String;"))};
    private final ReadWriteProperty<Object, String> titleProperty;

    public final String getTitle() {
        return this.titleProperty.getValue(this, PROPERTIES[0]);
    }

    public final void setTitle(String title) {
        this.titleProperty.setValue(this, PROPERTIES[0], title);
    }

    /**
     * Static bridge to the private computeAlpha. The offset listener calls it twice per event,
     * once for the title and once for the listener fraction.
     */
    public static final float getTitleAlpha(AnimActionBar bar, int verticalOffset, int totalScrollRange) {
        return bar.computeAlpha(verticalOffset, totalScrollRange);
    }

    public static final void refreshTitle(AnimActionBar bar) {
        bar.updateTitleText();
    }

    public interface OnPageTitleScrollListener {
        void onScroll(float fraction);
    }
}
