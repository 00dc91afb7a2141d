/*
 * Shows an error overlay built from fragment arguments and reports the user's retry or cancel
 * choice to a ResultListener. Factory.create packs the options into the argument bundle and
 * attaches a listener directly. onCreate falls back to the target fragment as listener and unpacks
 * the arguments into fields. onCreateView binds the views, and onViewCreated pushes those fields
 * into GeneralErrorView, which relies on onCreate having run first. Each action requests a
 * back-stack pop when the fragment is dismissable, then calls the listener with the resolved
 * request code and the target bundle.
 */
package com.torvedor.enterprise.android.tbc.base.error;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralErrorView;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.network.NetworkError2.ErrorType;
import com.tbcstory.app.android.R;

import java.io.Serializable;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class GeneralErrorFragment extends Fragment {

    /**
     * Result listener for the action chosen in the {@link GeneralErrorFragment}
     */
    public interface ResultListener {

        void onRetry(int requestCode, Bundle bundle);

        void onCancel(int requestCode, Bundle bundle);
    }

    /**
     * Factory function to create {@link GeneralErrorFragment} instance
     */
    public static final class Factory {

        /**
         * Same as {@link #create}, using the default value of each argument whose bit is set in defaultsMask
         */
        public static GeneralErrorFragment createWithDefaults(
                Factory factory,
                ErrorType errorType,
                String errorMessage,
                Integer drawableRes,
                boolean isShowCancel,
                boolean isDismissable,
                int bottomMargin,
                Integer targetRequestCode,
                ResultListener listener,
                Bundle targetBundle,
                boolean isShowRetry,
                int defaultsMask,
                Object marker) {
            // Each bit of defaultsMask selects one argument's default, in parameter order, from 1
            // for errorType up to 0x200 for isShowRetry. For example, a mask of 0x18 forces
            // isShowCancel to false and isDismissable to true and keeps every other passed value.
            return factory.create(
                    (defaultsMask & 1) != 0 ? null : errorType,
                    (defaultsMask & 2) != 0 ? null : errorMessage,
                    (defaultsMask & 4) != 0 ? null : drawableRes,
                    (defaultsMask & 8) != 0 ? false : isShowCancel,
                    (defaultsMask & 0x10) != 0 ? true : isDismissable,
                    (defaultsMask & 0x20) != 0 ? 0 : bottomMargin,
                    (defaultsMask & 0x40) != 0 ? null : targetRequestCode,
                    (defaultsMask & 0x80) != 0 ? null : listener,
                    (defaultsMask & 0x100) != 0 ? null : targetBundle,
                    (defaultsMask & 0x200) != 0 ? true : isShowRetry);
        }

        public final GeneralErrorFragment create(
                ErrorType errorType,
                String errorMessage,
                Integer drawableRes,
                boolean isShowCancel,
                boolean isDismissable,
                int bottomMargin,
                Integer targetRequestCode,
                ResultListener listener,
                Bundle targetBundle,
                boolean isShowRetry) {
            final GeneralErrorFragment fragment = new GeneralErrorFragment();
            fragment.setArguments(
                    BundleKeys.bundleFactory.buildGeneralErrorBundle(
                            errorType,
                            errorMessage,
                            drawableRes,
                            isShowCancel,
                            isDismissable,
                            bottomMargin,
                            targetRequestCode,
                            targetBundle,
                            isShowRetry
                    ));

            // The listener is kept only in a field, not in the arguments, so a fragment re-created
            // from saved state has none; onCreate then falls back to the target fragment.
            fragment.setListener(listener);

            return fragment;
        }
    }

    /**
     * The true initializer is overwritten by loadArguments whenever arguments exist, and a missing
     * key then reads as false.
     */
    private boolean isDismissable = true;

    public final static Factory factory = new Factory();

    private ResultListener listener;

    private HashMap viewCache;

    public final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public final ResultListener getListener() {
        return listener;
    }

    private ErrorType errorType;

    private String errorMessage;

    private Integer drawableRes;

    private boolean isShowCancel;

    private int bottomMargin;

    /**
     * Request code taken from the arguments; setupViews uses it only when getTargetRequestCode
     * returns 0.
     */
    private int targetRequestCode;

    private Bundle targetBundle;

    private boolean isShowRetry = true;

    private ImageView closeButton;

    private View spaceBottomView;

    private GeneralErrorView generalErrorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutRes(), container, false);
        if (view != null) {
            bindViews(view);
            return view;
        } else {
            throw new IllegalStateException("Root view cannot be created".toString());
        }
    }

    /**
     * Binds views to its properties
     */
    private void bindViews(View rootView) {
        // The layout must contain these three ids. The casts throw ClassCastException if
        // vGeneralError or ivClose refer to other view types.
        View findViewById = rootView.findViewById(R.id.vSpaceBottom);
        this.spaceBottomView = findViewById;

        View findViewById2 = rootView.findViewById(R.id.vGeneralError);
        this.generalErrorView = (GeneralErrorView) findViewById2;

        View findViewById3 = rootView.findViewById(R.id.ivClose);
        this.closeButton = (ImageView) findViewById3;
    }

    /**
     * Gets the layout resource id to be inflated
     */
    private int getLayoutRes() {
        return R.layout.fragment_general_error;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Make sure this fragment is at top of view
        ViewParent viewParent = view.getParent();
        if (viewParent != null) {
            viewParent.bringChildToFront(view);
        }
        // The fields used here were filled by loadArguments in onCreate, which the fragment
        // lifecycle runs before onViewCreated.
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A listener set through the factory takes priority. Otherwise the target fragment is used
        // if it implements ResultListener; if not, no result is delivered.
        if (listener == null) {
            final Fragment targetFragment = getTargetFragment();
            listener = (targetFragment instanceof ResultListener
                    ? (ResultListener) targetFragment
                    : null);
        }

        loadArguments();
    }

    /**
     * Loads all initial arguments passed to the Fragment instance (if any)
     */
    private void loadArguments() {
        final Bundle arguments = getArguments();
        if (arguments != null) {

            // A missing key or a value of any other type leaves errorType null.
            final Serializable serializable = arguments.getSerializable("GENERAL_ERROR_TYPE");
            errorType = serializable instanceof ErrorType
                    ? (ErrorType) serializable
                    : null;

            errorMessage = arguments.getString("GENERAL_ERROR_MESSAGE");

            // The key is checked first because getInt returns 0 for a missing key, whereas a null
            // drawableRes means no image is loaded.
            if (arguments.containsKey("GENERAL_ERROR_DRAWABLE_RES")) {
                drawableRes = arguments.getInt("GENERAL_ERROR_DRAWABLE_RES");
            }

            // Missing boolean keys read as false and missing ints as 0. Arguments without these
            // keys therefore turn isDismissable and isShowRetry off despite their true
            // initializers.
            isShowCancel = arguments.getBoolean("GENERAL_ERROR_IS_SHOW_CANCEL");
            isDismissable = arguments.getBoolean("GENERAL_ERROR_IS_DISMISSABLE");
            bottomMargin = arguments.getInt("GENERAL_ERROR_BOTTOM_MARGIN");
            targetRequestCode = arguments.getInt("GENERAL_ERROR_TARGET_REQUEST_CODE");
            targetBundle = arguments.getBundle("GENERAL_ERROR_TARGET_BUNDLE");
            isShowRetry = arguments.getBoolean("GENERAL_ERROR_IS_SHOW_RETRY");
        }
    }

    /**
     * Sets up available views
     */
    private void setupViews() {
        // Falls back to the request code passed in the arguments when no target request code is set
        int resolvedRequestCode = getTargetRequestCode();
        // For example, a target set with request code 5 wins over an argument code of 7; only a
        // target code of 0 lets 7 through. The value is captured once, so both callbacks report
        // the same code.
        if (resolvedRequestCode == 0) {
            resolvedRequestCode = targetRequestCode;
        }
        final int requestCode = resolvedRequestCode;

        // Both callbacks follow the same order: the pop is requested before the listener runs, and
        // the listener also receives the target bundle stored in the arguments.
        final GeneralErrorView.GeneralErrorListener errorActionListener =
                new GeneralErrorView.GeneralErrorListener() {

            @Override
            public void onRetry() {
                dismissIfDismissable();
                {
                    final ResultListener listener = getListener();
                    if (listener != null) {
                        listener.onRetry(requestCode, GeneralErrorFragment.getTargetBundle(GeneralErrorFragment.this));
                    }
                }
            }

            @Override
            public void onCancel() {
                dismissIfDismissable();
                {
                    final ResultListener listener = getListener();
                    if (listener != null) {
                        listener.onCancel(requestCode, GeneralErrorFragment.getTargetBundle(GeneralErrorFragment.this));
                    }
                }
            }

        };

        // The close button is visible only for dismissable errors, and a click on it takes the
        // same cancel path as the error view, including notifying the listener.
        if (isDismissable) {
            ImageView imageView = this.closeButton;
            imageView.setVisibility(View.VISIBLE);
            imageView = this.closeButton;
            imageView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                public final void onClick(View v) {
                    errorActionListener.onCancel();
                }
            }));
        } else {
            ImageView imageView = this.closeButton;
            imageView.setVisibility(View.GONE);
        }
        // A one-element array lets the anonymous Function2 store the loaded drawable for use after
        // the call. If the callback does not run, setError receives null and no image is passed.
        final Drawable[] drawableHolder = new Drawable[1];
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(
                drawableRes,
                getContext(),
                new Function2<Integer, Context, Unit>() {
                    @Override
                    public Unit invoke(Integer resId, Context safeContext) {
                        drawableHolder[0] = ContextCompat.getDrawable(safeContext, resId);
                        return Unit.INSTANCE;
                    }
                });
        GeneralErrorView generalErrorView = this.generalErrorView;
        generalErrorView.setError(
                errorType,
                errorMessage,
                drawableHolder[0],
                isShowCancel,
                isShowRetry,
                errorActionListener);
        View view = this.spaceBottomView;
        // The space view's height is set to bottomMargin only when its parent gives it
        // LinearLayout params.
        final ViewGroup.LayoutParams currentParams = view.getLayoutParams();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (currentParams instanceof LinearLayout.LayoutParams
                ? currentParams
                : null);
        if (layoutParams != null) {
            layoutParams.height = bottomMargin;
        }

        view = this.spaceBottomView;
        view.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
    }

    /**
     * Dismisses this fragment if it is dismissable.
     */
    private void dismissIfDismissable() {
        // When the fragment is not dismissable, neither the close button nor the error actions
        // remove it; only the listener is notified.
        if (isDismissable) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                // popBackStack removes the top back-stack entry, so this assumes the fragment was
                // added as the latest transaction on the back stack.
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Static entry point that lets other code trigger the same conditional dismissal as the error
     * actions.
     */
    public static final void dismissFromParent(GeneralErrorFragment $receiver) {
        $receiver.dismissIfDismissable();
    }

    public static final Bundle getTargetBundle(GeneralErrorFragment $receiver) {
        return $receiver.targetBundle;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the view cache whenever the view hierarchy is destroyed, so a later onCreateView
        // starts from an empty cache.
        clearViewCache();
    }
}
