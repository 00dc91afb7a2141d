/*
 * Wraps a list and an empty/error panel in one frame and keeps a single view state, NONE, EMPTY,
 * ERROR or HAS_DATA, that decides which of the two it reflects. The constructor inflates the
 * layout, binds both children by id, reads the XML attributes and then sets defaults, and that
 * order matters because later steps write into the bound children. After that, the list's
 * child-count listener moves the state between EMPTY and HAS_DATA, and setting a network error
 * moves it to ERROR or back to EMPTY. Every state change is pushed to the panel and then reported
 * to an optional old/new-state callback. Message, image and listener setters pass values straight
 * through to the panel.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralErrorView;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCProgressDialogManager;
import com.torvedor.enterprise.android.tbc.common.utils.ui.CommonEmptyErrorContainer.ViewState;
import com.torvedor.enterprise.android.tbc.network.ErrorResponse;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.tbcstory.app.android.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Also acts as a loading-indicator listener, hiding itself while a loading indicator shows unless
 * the list has data.
 */
public class BaseRecyclerViewContainer extends FrameLayout implements TBCProgressDialogManager.OnLoadingIndicatorListener {
    /**
     * Bound from the inflated layout by bindViews; setRecyclerView can swap it for another list
     * later.
     */
    @NotNull
    public BaseRecyclerView rvRecyclerView;
    @NotNull
    public CommonEmptyErrorContainer vCommonEmptyErrorContainer;
    @Nullable
    private String emptyMessage;
    @Nullable
    private Drawable emptyImage;
    @Nullable
    private NetworkError2 error;
    @Nullable
    private String errorMessage;
    @Nullable
    private Drawable errorDrawable;
    @Nullable
    private GeneralErrorView.GeneralErrorListener onGeneralErrorListener;
    /**
     * Starts as NONE and changes only through setViewState, which keeps the panel and the state
     * callback in step.
     */
    @NotNull
    private CommonEmptyErrorContainer.ViewState viewState;
    /**
     * Top margin in pixels applied to the list's frame layout params.
     */
    private int listMarginTop;
    /**
     * Width and height weights default to 1 and are handed to the panel once, in setupDefaults.
     */
    private int emptyViewWidthWeight;
    private int emptyViewHeightWeight;
    /**
     * Bottom margin in pixels applied to the panel's layout params.
     */
    private int emptyViewMarginBottom;
    /**
     * Called with the old state first and the new state second, after the panel has already been
     * updated.
     */
    @Nullable
    private Function2<? super CommonEmptyErrorContainer.ViewState, ? super CommonEmptyErrorContainer.ViewState, Unit> onViewStateChangedListener;

    /**
     * Throws an uninitialized-property exception if the field was never bound, rather than
     * returning null.
     */
    @NotNull
    public final BaseRecyclerView getRvRecyclerView() {
        BaseRecyclerView recyclerView = this.rvRecyclerView;
        if(recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvRecyclerView");
        }

        return recyclerView;
    }

    public final void setRvRecyclerView(@NotNull BaseRecyclerView recyclerView) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "<set-?>");
        this.rvRecyclerView = recyclerView;
    }

    @NotNull
    public final CommonEmptyErrorContainer getVCommonEmptyErrorContainer() {
        CommonEmptyErrorContainer container = this.vCommonEmptyErrorContainer;
        if(container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
        }

        return container;
    }

    public final void setVCommonEmptyErrorContainer(@NotNull CommonEmptyErrorContainer container) {
        Intrinsics.checkParameterIsNotNull(container, "<set-?>");
        this.vCommonEmptyErrorContainer = container;
    }

    /**
     * Subclasses can return another layout, but it must still hold views with the list, panel and
     * empty-message ids, or binding and attribute reading fail.
     */
    public int getLayoutRes() {
        return R.layout.view_empty_recycler_view_container;
    }

    @Nullable
    public final String getEmptyMessage() {
        return this.emptyMessage;
    }

    /**
     * Equal values return early, so the panel is written only when the message really changes; the
     * other pass-through setters use the same check.
     */
    public final void setEmptyMessage(@Nullable String value) {
        if(!Intrinsics.areEqual(this.emptyMessage, value)) {
            this.emptyMessage = value;
            CommonEmptyErrorContainer container = this.vCommonEmptyErrorContainer;
            if(container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
            }

            container.setEmptyMessage(this.emptyMessage);
        }

    }

    @Nullable
    public final Drawable getEmptyImage() {
        return this.emptyImage;
    }

    public final void setEmptyImage(@Nullable Drawable value) {
        if(!Intrinsics.areEqual(this.emptyImage, value)) {
            this.emptyImage = value;
            CommonEmptyErrorContainer container = this.vCommonEmptyErrorContainer;
            if(container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
            }

            container.setEmptyImage(this.emptyImage);
        }

    }

    @Nullable
    public final NetworkError2 getError() {
        return this.error;
    }

    /**
     * A non-null error switches to ERROR and a null one to EMPTY, even if the list still holds
     * items; then the error text and image are worked out and sent to the panel.
     */
    public final void setError(@Nullable NetworkError2 value) {
        if(!Intrinsics.areEqual(this.error, value)) {
            this.error = value;
            if(value != null) {
                this.setViewState(ViewState.ERROR);
            } else {
                this.setViewState(ViewState.EMPTY);
            }

            // Prefer the message of the error type, then the message of the server response.
            String typeMessage = (String)null;
            // The error type's message resource is resolved through the context, so a type without
            // one leaves this null.
            if(value != null) {
                NetworkError2.ErrorType errorType = value.getErrorType();
                if(errorType != null) {
                    int errorMessageRes = errorType.getErrorMessageRes();
                    Context context = this.getContext();
                    typeMessage = context.getString(errorMessageRes);
                }
            }

            String message;
            // For example, an error whose type has no message resource but whose server response
            // carries a message shows that message; with neither, the message becomes null.
            if(typeMessage != null) {
                message = typeMessage;
            } else {
                ErrorResponse errorResponse;
                if(value != null && (errorResponse = value.getErrorResponse()) != null) {
                    message = errorResponse.getMessage();
                } else {
                    message = null;
                }
            }

            this.setErrorMessage(message);
            // The image is loaded only when the error type names a drawable resource; otherwise
            // null is passed on and the panel gets no error image.
            Drawable drawable = (Drawable)null;
            if(value != null) {
                NetworkError2.ErrorType drawableErrorType = value.getErrorType();
                if(drawableErrorType != null) {
                    Integer drawableRes = drawableErrorType.getErrorDrawableRes();
                    if(drawableRes != null) {
                        int res = ((Number)drawableRes).intValue();
                        Context drawableContext = this.getContext();
                        drawable = ContextCompat.getDrawable(drawableContext, res);
                    }
                }
            }

            this.setErrorDrawable(drawable);
        }

    }

    @Nullable
    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final void setErrorMessage(@Nullable String value) {
        if(!Intrinsics.areEqual(this.errorMessage, value)) {
            this.errorMessage = value;
            CommonEmptyErrorContainer container = this.vCommonEmptyErrorContainer;
            if(container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
            }

            container.setErrorMessage(this.errorMessage);
        }

    }

    @Nullable
    public final Drawable getErrorDrawable() {
        return this.errorDrawable;
    }

    public final void setErrorDrawable(@Nullable Drawable value) {
        if(!Intrinsics.areEqual(this.errorDrawable, value)) {
            this.errorDrawable = value;
            CommonEmptyErrorContainer container = this.vCommonEmptyErrorContainer;
            if(container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
            }

            container.setErrorDrawable(this.errorDrawable);
        }

    }

    @Nullable
    public final GeneralErrorView.GeneralErrorListener getOnGeneralErrorListener() {
        return this.onGeneralErrorListener;
    }

    /**
     * The listener is not kept only here; it is handed to the panel, which receives the error
     * view's events.
     */
    public final void setOnGeneralErrorListener(@Nullable GeneralErrorView.GeneralErrorListener value) {
        if(!Intrinsics.areEqual(this.onGeneralErrorListener, value)) {
            this.onGeneralErrorListener = value;
            CommonEmptyErrorContainer container = this.vCommonEmptyErrorContainer;
            if(container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
            }

            container.setOnGeneralErrorListener(value);
        }

    }

    @NotNull
    public final ViewState getViewState() {
        return this.viewState;
    }

    /**
     * Stays private so that the state moves only through errors, the child listener and the
     * defaults.
     */
    private final void setViewState(ViewState value) {
        if(!Intrinsics.areEqual(this.viewState, value)) {
            ViewState oldState = this.viewState;
            this.viewState = value;
            // The panel is synced before the callback runs, so a callback that reads the panel
            // sees the new state.
            this.syncErrorContainerState();
            Function2<? super ViewState, ? super ViewState, Unit> listener = this.onViewStateChangedListener;
            if(listener != null) {
                listener.invoke(oldState, value);
            }
        }

    }

    public final int getListMarginTop() {
        return this.listMarginTop;
    }

    /**
     * Unlike the panel setters this one has no equality check and reapplies the margin on every
     * call.
     */
    public final void setListMarginTop(int value) {
        this.listMarginTop = value;
        this.updateListMargin();
    }

    public final int getEmptyViewMarginBottom() {
        return this.emptyViewMarginBottom;
    }

    public final void setEmptyViewMarginBottom(int value) {
        this.emptyViewMarginBottom = value;
        this.updateEmptyViewMargin();
    }

    @Nullable
    public final Function2<ViewState, ViewState, Unit> getOnViewStateChangedListener() {
        return (Function2<ViewState, ViewState, Unit>)this.onViewStateChangedListener;
    }

    public final void setOnViewStateChangedListener(@Nullable Function2<? super CommonEmptyErrorContainer.ViewState, ? super CommonEmptyErrorContainer.ViewState, Unit> value) {
        this.onViewStateChangedListener = value;
    }

    /**
     * Reads the panel's current left, top and right padding so that only the bottom value changes.
     */
    public final void setPaddingBottomForEmptyErrorContainer(int paddingBottom) {
        CommonEmptyErrorContainer container = this.vCommonEmptyErrorContainer;
        if(container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
        }

        CommonEmptyErrorContainer leftSource = this.vCommonEmptyErrorContainer;
        if(leftSource == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
        }

        int paddingLeft = leftSource.getPaddingLeft();
        CommonEmptyErrorContainer topSource = this.vCommonEmptyErrorContainer;
        if(topSource == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
        }

        int paddingTop = topSource.getPaddingTop();
        CommonEmptyErrorContainer rightSource = this.vCommonEmptyErrorContainer;
        if(rightSource == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
        }

        container.setPadding(paddingLeft, paddingTop, rightSource.getPaddingRight(), paddingBottom);
    }

    /**
     * Any state other than HAS_DATA makes the whole container INVISIBLE while loading shows, so an
     * empty or error panel does not appear behind the indicator.
     */
    @Override
    public void onShow() {
        switch (this.viewState) {
            case HAS_DATA:
                break;
            default:
                this.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onHide() {
        // Restores VISIBLE, the value 0, whatever the state.
        this.setVisibility(0);
    }

    /**
     * A parent asking whether scrolling is possible gets the answer of the list when there is data
     * and of the panel otherwise.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        boolean canScroll;
        if(this.hasData()) {
            BaseRecyclerView recyclerView = this.rvRecyclerView;
            if(recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rvRecyclerView");
            }

            canScroll = recyclerView.canScrollVertically(direction);
        } else {
            CommonEmptyErrorContainer container = this.vCommonEmptyErrorContainer;
            if(container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
            }

            canScroll = container.canScrollVertically(direction);
        }

        return canScroll;
    }

    public final boolean hasData() {
        return Intrinsics.areEqual(this.viewState, ViewState.HAS_DATA);
    }

    /**
     * Runs last in the constructor, after attributes are read, so the weights it passes to the
     * panel are the values from XML.
     */
    protected void setupDefaults() {
        // Moving from NONE to EMPTY here syncs the panel once; no state callback can be set yet
        // during construction, so none is called.
        this.setViewState(ViewState.EMPTY);
        CommonEmptyErrorContainer container = this.vCommonEmptyErrorContainer;
        if(container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
        }

        container.setSpaceWeights(this.emptyViewWidthWeight, this.emptyViewHeightWeight);
        this.updateListMargin();
        this.setupChildChangeListener();
    }

    /**
     * Both lookups fail with an exception if the layout lacks either id, so getLayoutRes overrides
     * must keep them.
     */
    protected void bindViews() {
        View view = this.findViewById(R.id.rvRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(R.id.rvRecyclerView)");
        this.rvRecyclerView = (BaseRecyclerView)view;
        view = this.findViewById(R.id.vCommonEmptyErrorContainer);
        Intrinsics.checkExpressionValueIsNotNull(view, "findViewById(R.id.vCommonEmptyErrorContainer)");
        this.vCommonEmptyErrorContainer = (CommonEmptyErrorContainer)view;
    }

    /**
     * Puts a new list at the old one's position in the same parent, full size in both directions,
     * and moves the empty-state listener over to it.
     */
    public final void setRecyclerView(@NotNull BaseRecyclerView baseRecyclerView) {
        Intrinsics.checkParameterIsNotNull(baseRecyclerView, "baseRecyclerView");
        BaseRecyclerView recyclerView = this.rvRecyclerView;
        if(recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvRecyclerView");
        }

        // The old list's listener is cleared first, so later child changes in the detached list no
        // longer change this container's state.
        recyclerView.setOnRecyclerViewChildChangeListener((BaseRecyclerView.OnEmptyStateListener)null);
        recyclerView = this.rvRecyclerView;
        if(recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvRecyclerView");
        }

        // If the current list has no parent group, nothing is swapped and the field keeps the old
        // list.
        ViewParent parent = recyclerView.getParent();
        if(!(parent instanceof ViewGroup)) {
            parent = null;
        }

        ViewGroup group = (ViewGroup)parent;
        if(group != null) {
            BaseRecyclerView currentRecyclerView = this.rvRecyclerView;
            if(currentRecyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rvRecyclerView");
            }

            // Keeping the index puts the new list back in the same drawing order relative to the
            // panel.
            int index = group.indexOfChild((View)currentRecyclerView);
            currentRecyclerView = this.rvRecyclerView;
            if(currentRecyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rvRecyclerView");
            }

            group.removeView((View)currentRecyclerView);
            this.rvRecyclerView = baseRecyclerView;
            currentRecyclerView = this.rvRecyclerView;
            if(currentRecyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rvRecyclerView");
            }

            // -1 is MATCH_PARENT, so the new list fills the parent in both directions.
            group.addView((View)currentRecyclerView, index, (ViewGroup.LayoutParams)(new RecyclerView.LayoutParams(-1, -1)));
            // The list's top margin is not reapplied here; only the child listener is set on the
            // new list.
            this.setupChildChangeListener();
        }

    }

    /**
     * Only frame layout params have a top margin set; other params types leave the list unchanged.
     */
    private final void updateListMargin() {
        BaseRecyclerView recyclerView = this.rvRecyclerView;
        if(recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvRecyclerView");
        }

        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        if(!(layoutParams instanceof android.widget.FrameLayout.LayoutParams)) {
            layoutParams = null;
        }

        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams)layoutParams;
        if(params != null) {
            int marginTop = this.listMarginTop;
            params.topMargin = marginTop;
            recyclerView = this.rvRecyclerView;
            if(recyclerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rvRecyclerView");
            }

            ViewGroup.LayoutParams newParams = (ViewGroup.LayoutParams)params;
            recyclerView.setLayoutParams(newParams);
        }

    }

    /**
     * Sets the bottom margin when the panel has frame layout params, then reassigns the params so
     * the panel lays itself out again.
     */
    private final void updateEmptyViewMargin() {
        CommonEmptyErrorContainer container = this.vCommonEmptyErrorContainer;
        if(container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
        }

        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        if(!(layoutParams instanceof android.widget.FrameLayout.LayoutParams)) {
            layoutParams = null;
        }

        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams)layoutParams;
        if(params != null) {
            int marginBottom = this.emptyViewMarginBottom;
            params.bottomMargin = marginBottom;
        }

        container = this.vCommonEmptyErrorContainer;
        if(container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
        }

        ViewGroup.LayoutParams newParams = (ViewGroup.LayoutParams)params;
        container.setLayoutParams(newParams);
    }

    /**
     * Inflates into this frame, attaching the children directly, then gives the container its own
     * fixed id.
     */
    private final void inflateLayout() {
        Context context = this.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutRes = this.getLayoutRes();
        ViewGroup root = (ViewGroup)this;
        inflater.inflate(layoutRes, root);
        this.setId(R.id.recyclerViewContainer);
    }

    // Attribute indices follow the BaseRecyclerViewContainer styleable.
    private final void readAttributes(AttributeSet attrs) {
        // Indices follow the styleable array, and the TypedArray is recycled once every value has
        // been read.
        Context context = this.getContext();
        int[] styleable = R.styleable.BaseRecyclerViewContainer;
        TypedArray array = context.obtainStyledAttributes(attrs, styleable);
        String attrMessage = array.getString(1);
        String message;
        // A missing message attribute falls back to the common empty-state title string.
        if(attrMessage != null) {
            message = attrMessage;
        } else {
            Context defaultContext = this.getContext();
            int defaultMessageRes = R.string.common_empty_state_title;
            message = defaultContext.getString(defaultMessageRes);
        }

        this.setEmptyMessage(message);
        this.setEmptyImage(array.getDrawable(0));
        // Both weights default to 1 and the margins default to 0 pixels when the attribute is
        // absent.
        this.emptyViewWidthWeight = array.getInt(6, 1);
        this.emptyViewHeightWeight = array.getInt(5, 1);
        this.setListMarginTop(array.getDimensionPixelOffset(4, 0));
        this.setEmptyViewMarginBottom(array.getDimensionPixelOffset(3, 0));
        int defaultStyleRes = R.style.TBCFontStyle_title;
        // The text style resource falls back to the title font style and is applied directly to
        // the empty-message view inside the inflated panel.
        int styleRes = array.getResourceId(2, defaultStyleRes);
        TBCTextView emptyMessageView = (TBCTextView)this.findViewById(R.id.tvEmptyMessage);
        emptyMessageView.setTextStyle(styleRes);
        array.recycle();
    }

    /**
     * Ties the list's empty reports to the state: true gives EMPTY and false gives HAS_DATA; an
     * ERROR state is replaced as soon as the list reports a child change.
     */
    private final void setupChildChangeListener() {
        BaseRecyclerView recyclerView = this.rvRecyclerView;
        if(recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvRecyclerView");
        }

        recyclerView.setOnRecyclerViewChildChangeListener((BaseRecyclerView.OnEmptyStateListener)(new BaseRecyclerView.OnEmptyStateListener() {
            @Override
            public void onEmptyStateChanged(boolean empty) {
                if(empty) {
                    BaseRecyclerViewContainer.this.setViewState(ViewState.EMPTY);
                } else {
                    BaseRecyclerViewContainer.this.setViewState(ViewState.HAS_DATA);
                }

            }
        }));
    }

    /**
     * Called from setViewState only, after the field has changed.
     */
    private final void syncErrorContainerState() {
        CommonEmptyErrorContainer container = this.vCommonEmptyErrorContainer;
        if(container == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vCommonEmptyErrorContainer");
        }

        container.setViewState(this.viewState);
    }

    /**
     * The weights start at 1 before attribute reading so that the values are defined even before
     * readAttributes runs.
     */
    public BaseRecyclerViewContainer(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.viewState = ViewState.NONE;
        this.emptyViewWidthWeight = 1;
        this.emptyViewHeightWeight = 1;
        this.inflateLayout();
        this.bindViews();
        this.readAttributes(attrs);
        this.setupDefaults();
    }

    // Replaces the arguments flagged in the mask with their default values.
    public BaseRecyclerViewContainer(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Same mask rule as the list: bit 2 drops the attributes and bit 4 zeroes the style
        // attribute.
        this(context, (mask & 2) != 0 ? (AttributeSet)null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public BaseRecyclerViewContainer(Context context, AttributeSet attrs) {
        // Mask 4 keeps the attributes and uses style attribute 0.
        this(context, attrs, 0, 4, (DefaultConstructorMarker)null);
    }

    public BaseRecyclerViewContainer(Context context) {
        // Mask 6 gives a container with no attributes, so every attribute default applies.
        this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }
}
