/*
 * Provides a screen where a signed-in user enters the current password and a new one, then sends
 * both to the server. initViews binds the two input layouts and the confirm button. onViewReady
 * then attaches validation patterns and listeners. A submit can start from the button, from any
 * editor action on the new-password field, or from a retry on the error page. A submit wraps the
 * screen's callback in SessionAwareCallback so progress is hidden first, and sends a Volley
 * request whose success path runs through ResponseListener and whose errors go to
 * SessionErrorListener along with a RetryRequestAction. That action resends the same request with
 * a fresh token header and uses SessionRetryErrorListener, which turns Volley errors into
 * NetworkError2 values; success pops two back-stack entries.
 */
package com.torvedor.enterprise.android.tbc.setting.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.base.contract.ViewContract;
import com.torvedor.enterprise.android.tbc.base.entity.ValidationPattern;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.base.error.GeneralErrorFragment;
import com.torvedor.enterprise.android.tbc.base.ui.widget.InputLayoutView;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCBaseEditText;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCRoundCornerButton;
import com.torvedor.enterprise.android.tbc.common.utils.ui.DeviceUtils;
import com.torvedor.enterprise.android.tbc.common.utils.ui.ItemActionListener;
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCActionBarView;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.ErrorResponse;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.headers.HeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.request.PasswordUpdateRequest;
import com.torvedor.enterprise.android.tbc.network.response.TBCBaseNetworkUtilCallback;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener;
import com.torvedor.enterprise.android.tbc.utils.ui.keyboard.BottomButtonKeyboardHelper;
import com.tbcstory.app.android.R;
import com.ui.keyboard.util.KeyboardUtils;

import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

/**
 * fragment for password update.
 */
public final class PasswordUpdateFragment extends BaseFragment
        implements GeneralErrorFragment.ResultListener
{
    /**
     * A single shared instance of the empty Companion holder, built through the constructor that
     * takes a DefaultConstructorMarker.
     */
    public static final Companion COMPANION = new Companion(null);

    /**
     * Set in initViews. Every read below throws an uninitialized-property exception named
     * "vInputCurrentPassword" if initViews has not run yet.
     */
    private InputLayoutView currentPasswordInput;
    /**
     * Set in initViews. Its etInputContent child supplies the new password on submit and is the
     * field whose keyboard is hidden after success.
     */
    private InputLayoutView newPasswordInput;
    /**
     * Set in initViews. setupInputs gives it a click listener and then leaves it unclickable.
     */
    private TBCRoundCornerButton confirmButton;
    /**
     * Created lazily by findViewCached and maps a boxed view id to the View found under getView().
     * clearViewCache empties it, and onDestroyView calls clearViewCache.
     */
    private HashMap viewCache;

    /**
     * Holds no state or behaviour of its own. The public constructor only forwards to the private
     * one, which is how COMPANION is created with a null marker.
     */
    public static final class Companion
    {
        private Companion()
        {
        }

        public Companion(DefaultConstructorMarker marker)
        {
            this();
        }
    }


    /**
     * Layout whose views initViews looks up by id.
     */
    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_password_update;
    }


    /**
     * Stores the three views by id. It must run before onViewReady, setupInputs or
     * submitPasswordChange, since they all read these fields. A missing id fails the not-null
     * check, and a view of another type fails the cast.
     */
    @Override
    protected void initViews(View rootView)
    {
        Intrinsics.checkParameterIsNotNull(rootView, "rootView");
        View findViewById = rootView.findViewById(R.id.vInputCurrentPassword);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "rootView.findViewById(R.id.vInputCurrentPassword)");
        this.currentPasswordInput = (InputLayoutView) findViewById;
        findViewById = rootView.findViewById(R.id.vInputNewPassword);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "rootView.findViewById(R.id.vInputNewPassword)");
        this.newPasswordInput = (InputLayoutView) findViewById;
        findViewById = rootView.findViewById(R.id.vConfirmButton);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "rootView.findViewById(R.id.vConfirmButton)");
        this.confirmButton = (TBCRoundCornerButton) findViewById;
    }


    /**
     * setupInputs runs first, so patterns, listeners and the initial unclickable state are in
     * place before the margin is adjusted. With no host activity, only the margin step is skipped.
     */
    @Override
    protected void onViewReady()
    {
        setupInputs();
        Activity activity = getHostActivity();
        if (activity != null)
        {
            BottomButtonKeyboardHelper bottomButtonKeyboardHelper = BottomButtonKeyboardHelper.INSTANCE;
            TBCRoundCornerButton tBCRoundCornerButton = this.confirmButton;
            if (tBCRoundCornerButton == null)
            {
                Intrinsics.throwUninitializedPropertyAccessException("vConfirmButton");
            }
            bottomButtonKeyboardHelper.adjustBottomMargin(activity, tBCRoundCornerButton);
        }
    }


    /**
     * The request code 1 is the one the failure handler in submitPasswordChange passes to
     * promptErrorPage. A retry from that error page therefore runs submitPasswordChange again,
     * which re-checks the form before sending. Any other code is ignored.
     */
    @Override
    public void onRetry(int requestCode, Bundle data)
    {
        switch (requestCode)
        {
            case 1:
                submitPasswordChange();
                return;
            default:
                return;
        }
    }


    /**
     * Nothing is done on cancel, whatever the request code.
     */
    @Override
    public void onCancel(int requestCode, Bundle data)
    {
    }


    /**
     * Hides the keyboard from whichever view holds focus when the screen pauses. It does nothing
     * if there is no host activity or no focused view.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        FragmentActivity activity = getHostActivity();
        if (activity != null)
        {
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null)
            {
                KeyboardUtils.hideKeyboard(currentFocus);
            }
        }
    }


    /**
     * The new password is checked first. Because of the short-circuit &&, the current password's
     * isValid is not called when the new one fails. Both button checks and submitPasswordChange
     * rely on this result.
     */
    private final boolean isFormValid()
    {
        return isNewPasswordValid() && isCurrentPasswordValid();
    }


    /**
     * Returns the new-password layout's own isValid result, and throws if initViews has not run.
     */
    private final boolean isNewPasswordValid()
    {
        InputLayoutView inputLayoutView = this.newPasswordInput;
        if (inputLayoutView == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("vInputNewPassword");
        }
        return inputLayoutView.isValid();
    }


    /**
     * Returns the current-password layout's own isValid result, and throws if initViews has not
     * run.
     */
    private final boolean isCurrentPasswordValid()
    {
        InputLayoutView inputLayoutView = this.currentPasswordInput;
        if (inputLayoutView == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("vInputCurrentPassword");
        }
        return inputLayoutView.isValid();
    }


    /**
     * Wires up the form in a fixed order: patterns, keyboard, form checks bound to each field,
     * editor-action submit, action-bar back, button click, and finally the unclickable start
     * state. Each call adds patterns and listeners again, so it is meant to run once per view,
     * from onViewReady.
     */
    private final void setupInputs()
    {
        TBCRoundCornerButton tBCRoundCornerButton;
        InputLayoutView inputLayoutView = this.currentPasswordInput;
        if (inputLayoutView == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("vInputCurrentPassword");
        }
        // The current password gets one pattern, OldPasswordPattern. The new password gets two
        // patterns further down.
        inputLayoutView.getValidationPatterns().add(new ValidationPattern.OldPasswordPattern());
        inputLayoutView = this.currentPasswordInput;
        if (inputLayoutView == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("vInputCurrentPassword");
        }
        // The text field inside the layout is found by the shared id etInputContent. The keyboard
        // is shown on it so typing starts in the current-password field.
        View findViewById = inputLayoutView.findViewById(R.id.etInputContent);
        TBCBaseEditText tBCBaseEditText = (TBCBaseEditText) findViewById;
        KeyboardUtils.showKeyboard(findViewById);
        tBCRoundCornerButton = this.confirmButton;
        if (tBCRoundCornerButton == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("vConfirmButton");
        }
        Intrinsics.checkExpressionValueIsNotNull(tBCBaseEditText, "etCurrentPassword");
        // A zero-argument function whose invoke boxes isFormValid's result. It checks the whole
        // form, not only the current-password field it is bound to.
        final class CurrentPasswordCheck extends Lambda implements Function0
        {
            CurrentPasswordCheck()
            {
                super(0);
            }


            public final boolean isFormReady()
            {
                return PasswordUpdateFragment.this.isFormValid();
            }


            @Override
            public Object invoke()
            {
                return Boolean.valueOf(isFormReady());
            }
        }
        // The button receives the current-password field together with the check, so
        // bindClickableCondition has both the field and the whole-form rule.
        tBCRoundCornerButton.bindClickableCondition((EditText) tBCBaseEditText, (Function0) new CurrentPasswordCheck());
        inputLayoutView = this.newPasswordInput;
        if (inputLayoutView == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("vInputNewPassword");
        }
        // NewPasswordPattern is added before NewPasswordLengthPattern, so both sit on the
        // new-password layout in that order.
        inputLayoutView.getValidationPatterns().add(new ValidationPattern.NewPasswordPattern());
        inputLayoutView = this.newPasswordInput;
        if (inputLayoutView == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("vInputNewPassword");
        }
        inputLayoutView.getValidationPatterns().add(new ValidationPattern.NewPasswordLengthPattern());
        InputLayoutView inputLayoutView2 = this.newPasswordInput;
        if (inputLayoutView2 == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("vInputNewPassword");
        }
        findViewById = inputLayoutView2.findViewById(R.id.etInputContent);
        TBCBaseEditText tBCBaseEditText2 = (TBCBaseEditText) findViewById;
        // Any editor action on the new-password field submits, whatever the actionId or event.
        // submitPasswordChange itself returns without sending when the form is invalid. Returning
        // false reports the action as not consumed.
        tBCBaseEditText2.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                PasswordUpdateFragment.this.submitPasswordChange();
                return false;
            }
        });
        tBCRoundCornerButton = this.confirmButton;
        if (tBCRoundCornerButton == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("vConfirmButton");
        }
        Intrinsics.checkExpressionValueIsNotNull(tBCBaseEditText2, "etNewPassword");
        // Same whole-form check as CurrentPasswordCheck, bound to the new-password field instead.
        final class NewPasswordCheck extends Lambda implements Function0
        {
            NewPasswordCheck()
            {
                super(0);
            }


            public final boolean isFormReady()
            {
                return PasswordUpdateFragment.this.isFormValid();
            }


            @Override
            public Object invoke()
            {
                return Boolean.valueOf(isFormReady());
            }
        }
        // Binding the check to both fields lets edits in either one reach the same whole-form
        // rule.
        tBCRoundCornerButton.bindClickableCondition((EditText) tBCBaseEditText2, (Function0) new NewPasswordCheck());
        // A click on any action-bar item, at any position, calls the host activity's
        // onBackPressed. Long clicks and title clicks only check that their argument is not null.
        // The listener is skipped when getActionBarView returns null.
        TBCActionBarView actionBarView = getActionBarView();
        if (actionBarView != null)
        {
            actionBarView.setOnActionBarItemClickListener(new ItemActionListener()
            {
                @Override
                public void onItemClick(View button, int position)
                {
                    Intrinsics.checkParameterIsNotNull(button, "button");
                    FragmentActivity activity = PasswordUpdateFragment.this.getHostActivity();
                    if (activity != null)
                    {
                        activity.onBackPressed();
                    }
                }


                @Override
                public void onItemLongClick(View button, int position)
                {
                    Intrinsics.checkParameterIsNotNull(button, "button");
                }


                @Override
                public void onTextClick(TextView titleView)
                {
                    Intrinsics.checkParameterIsNotNull(titleView, "titleView");
                }
            });
        }
        tBCRoundCornerButton = this.confirmButton;
        if (tBCRoundCornerButton == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("vConfirmButton");
        }
        // A button click submits the form. The same path is used by the editor action and by
        // onRetry.
        tBCRoundCornerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                PasswordUpdateFragment.this.submitPasswordChange();
            }
        });
        tBCRoundCornerButton = this.confirmButton;
        if (tBCRoundCornerButton == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("vConfirmButton");
        }
        // This must stay after setOnClickListener, because Android's View.setOnClickListener makes
        // a view clickable. Setting it false last leaves the button unclickable at the start.
        tBCRoundCornerButton.setClickable(false);
    }


    /**
     * Returns silently, with no request and no progress, when the form is invalid, there is no
     * context, or LoginManager has no access token. The access token only gates the send and is
     * not passed to the request here.
     */
    private final void submitPasswordChange()
    {
        if (isFormValid())
        {
            Context context = getContext();
            if (context != null)
            {
                View findViewById;
                InputLayoutView inputLayoutView = this.currentPasswordInput;
                if (inputLayoutView == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("vInputCurrentPassword");
                }
                findViewById = inputLayoutView.findViewById(R.id.etInputContent);
                String valueOf = String.valueOf(((EditText) findViewById).getText());
                inputLayoutView = this.newPasswordInput;
                if (inputLayoutView == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("vInputNewPassword");
                }
                findViewById = inputLayoutView.findViewById(R.id.etInputContent);
                String valueOf2 = String.valueOf(((EditText) findViewById).getText());
                // A null token ends the method here, so nothing is shown to the user for that
                // case.
                String accessToken = LoginManager.INSTANCE.getAccessToken(context);
                if (accessToken != null)
                {
                    // The new password (valueOf2) is passed before the current one (valueOf), in
                    // that argument order.
                    ApiRequest passwordUpdateRequest = new PasswordUpdateRequest(context, valueOf2, valueOf);
                    // Success hides the keyboard and leaves the screen. Failure shows the error
                    // page with request code 1, which onRetry answers.
                    VolleyNetworkUtil.Callback<JSONObject> responseCallback = new TBCBaseNetworkUtilCallback()
                    {
                        @Override
                        public void onRespond(Object respondObj)
                        {
                            // The parsed response is cast to JSONObject; any other type would
                            // throw ClassCastException here.
                            onPasswordUpdated((JSONObject) respondObj);
                        }


                        public void onPasswordUpdated(JSONObject json)
                        {
                            // If the fragment is no longer attached, getContext is null and
                            // success has no visible effect.
                            Context context = PasswordUpdateFragment.this.getContext();
                            if (context != null)
                            {
                                DeviceUtils.Companion.hideKeyboard(context,
                                        (TBCBaseEditText) newPasswordInput.findViewById(R.id.etInputContent));
                                // Each popBackStack call asks for one pop, so the two calls remove
                                // two back-stack entries. The manager is fetched again before the
                                // second pop, and either pop is skipped when it is null.
                                FragmentManager fragmentManager = PasswordUpdateFragment.this.getFragmentManager();
                                if (fragmentManager != null)
                                {
                                    fragmentManager.popBackStack();
                                }
                                fragmentManager = PasswordUpdateFragment.this.getFragmentManager();
                                if (fragmentManager != null)
                                {
                                    fragmentManager.popBackStack();
                                }
                            }
                        }


                        @Override
                        public void onFail(NetworkError2 networkError)
                        {
                            // The third argument, 1, is the request code that onRetry later
                            // receives from the error page.
                            PasswordUpdateFragment.this.promptErrorPage(networkError, false, 1, null, true);
                        }
                    };
                    // getBaseActivity is dereferenced without a null check, so it must return an
                    // activity here. The progress shown with an empty message is hidden by
                    // SessionAwareCallback, because hideProgressOnFinish is true.
                    onRequestStart();
                    BaseActivity activity = getBaseActivity();
                    activity.showProgress("");
                    Context activityContext = (Context) activity;
                    // Wrapping makes every outcome (respond, fail or session expired) hide
                    // progress before responseCallback runs.
                    VolleyNetworkUtil.Callback sessionAwareCallback = new SessionAwareCallback(activity, true, responseCallback);
                    VolleyNetworkUtil instance = VolleyNetworkUtil.INSTANCE;
                    // The retry action keeps the same request object, so a resend reuses the same
                    // passwords and only swaps the token header.
                    Function0 retryAction = new RetryRequestAction(passwordUpdateRequest, activityContext, sessionAwareCallback);
                    RequestQueue requestQueue = instance.getRequestQueue(activityContext);
                    // Without a queue, only a debug line is written; nothing is sent and none of
                    // the callbacks run.
                    if (requestQueue == null)
                    {
                        instance.getNetworkLog().debug("requestQueue is null");
                    }
                    else
                    {
                        instance.getNetworkLog().debug("==================================Start Request==================================\n\n");
                        instance.getNetworkLog().debug("VolleyNetworkUtil url >>> ".concat(String.valueOf(passwordUpdateRequest.getUrl())));
                        instance.getNetworkLog().debug("VolleyNetworkUtil Method >>> ".concat(String.valueOf(passwordUpdateRequest.getRequestMethodName())));
                        instance.getNetworkLog().debug("VolleyNetworkUtil param >>> ".concat(String.valueOf(passwordUpdateRequest.getUrlParamsForGet())));
                        instance.getNetworkLog().debug("VolleyNetworkUtil header >>> ".concat(String.valueOf(passwordUpdateRequest.getHeaders())));
                        // String.valueOf on a byte array yields the array's type-and-hash text,
                        // not its contents.
                        instance.getNetworkLog().debug("VolleyNetworkUtil body >>> ".concat(String.valueOf(passwordUpdateRequest.getRequestBodyByteArray())));
                        byte[] requestBodyByteArray = passwordUpdateRequest.getRequestBodyByteArray();
                        if (requestBodyByteArray != null)
                        {
                            // The body carries passwords, so only its size is logged
                            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("[" + requestBodyByteArray.length + " bytes]\n\n");
                        }
                        instance.getNetworkLog().debug("VolleyNetworkUtil apiModule >>> ".concat(String.valueOf(passwordUpdateRequest.getAPIModule())));
                        instance.getNetworkLog().debug("VolleyNetworkUtil requestTag >>> ".concat(String.valueOf(passwordUpdateRequest.getRequestTag())));
                        instance.getNetworkLog().debug("==================================End Request==================================\n\n");
                        // ResponseListener handles success. SessionErrorListener receives the
                        // retry action and the same wrapped callback for errors.
                        TBCBaseVolleyRequest tBCBaseVolleyRequest = new TBCBaseVolleyRequest(passwordUpdateRequest,
                                new ResponseListener(sessionAwareCallback),
                                new SessionErrorListener(passwordUpdateRequest, retryAction, activityContext, sessionAwareCallback));
                        // Volley's DefaultRetryPolicy takes the initial timeout, the number of
                        // retries and a backoff multiplier. With 0 retries, a request timeout of
                        // 30000 gives exactly one attempt that waits up to 30000 ms.
                        tBCBaseVolleyRequest.setRetryPolicy(new DefaultRetryPolicy(passwordUpdateRequest.getTimeout(), 0, 0));
                        // Caching is off, so each submit reaches the server instead of reusing a
                        // stored response.
                        tBCBaseVolleyRequest.setShouldCache(false);
                        instance.cancelAll(activityContext, tBCBaseVolleyRequest.getTag().toString());
                        // Pending requests under the same tag are cancelled, and the request is
                        // prepared before it is added to the queue. add is the step that sends it.
                        instance.prepareRequest(passwordUpdateRequest, false);
                        requestQueue.add(tBCBaseVolleyRequest);
                    }
                }
            }
        }
    }


    /**
     * The title is looked up in the configured screen names by the password-update key. A missing
     * entry gives an empty string; a non-String value would fail the cast.
     */
    @Override
    public String getPageTitle()
    {
        String title = (String) AppConfig.getScreenNames().get(ConfigKeys.getPasswordUpdateTitleKey());
        return title != null ? title : "";
    }


    /**
     * Example: the first call for an id finds the view under getView() and stores it, and later
     * calls return the stored view without searching. A null lookup result is stored too, but
     * reads back as null, so the search repeats. With no view hierarchy, null is returned and
     * nothing is cached.
     */
    @Override
    public View findViewCached(int id)
    {
        View view = null;
        if (this.viewCache == null)
        {
            this.viewCache = new HashMap();
        }
        View view2 = (View) this.viewCache.get(Integer.valueOf(id));
        if (view2 == null)
        {
            View view3 = getView();
            if (view3 != null)
            {
                view2 = view3.findViewById(id);
                this.viewCache.put(Integer.valueOf(id), view2);
            }
            else
            {
                view2 = view;
            }
        }
        return view2;
    }


    /**
     * Empties the map but keeps it; does nothing if findViewCached never created it.
     */
    @Override
    public void clearViewCache()
    {
        if (this.viewCache != null)
        {
            this.viewCache.clear();
        }
    }


    /**
     * The cache is cleared once the view is destroyed, so views from the old hierarchy are not
     * returned after the view is created again.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * password update response listener.
     */
    public static final class ResponseListener implements Response.Listener<String>
    {
        /**
         * May be null; both the success and the failure call check it first.
         */
        final VolleyNetworkUtil.Callback callback;

        public ResponseListener(VolleyNetworkUtil.Callback callback)
        {
            this.callback = callback;
        }


        /**
         * The raw JSON is logged in full. A null string invokes no callback at all. Any exception,
         * whether from parsing or thrown by the callback's own onRespond, is logged and turned
         * into onFail with UnknownError. So onFail can follow an onRespond that already began.
         */
        @Override
        public void onResponse(String json)
        {
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================Start Response==================================\n\n");
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("VolleyNetworkUtil json >>> ".concat(String.valueOf(json)));
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================End Response==================================");
            if (json != null)
            {
                VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
                VolleyNetworkUtil.Callback aCallback = this.callback;
                try
                {
                    // The anonymous TypeToken subclass captures JSONObject as the target type for
                    // getStoryGson's fromJson.
                    Object o = volleyNetworkUtil.getStoryGson().fromJson(json, new TypeToken<JSONObject>()
                    {
                    }.getType());
                    if (aCallback != null)
                    {
                        aCallback.onRespond(o);
                        return;
                    }
                    return;
                }
                catch (Exception e)
                {
                    volleyNetworkUtil.getNetworkLog().logThrowable((Throwable) e);
                    if (aCallback != null)
                    {
                        aCallback.onFail(new NetworkError2.UnknownError());
                    }
                }

            }
        }
    }

    /**
     * Wraps another callback. On each of the three outcomes it hides progress when asked to, then
     * forwards to the delegate if there is one. Because hiding comes first, progress is gone even
     * if the delegate then throws.
     */
    public static final class SessionAwareCallback implements VolleyNetworkUtil.Callback
    {
        /**
         * Activity whose hideProgress is called; must be non-null whenever hideProgressOnFinish is
         * true.
         */
        final BaseActivity activity;

        /**
         * When false, the three callbacks only forward and leave progress as it is.
         */
        final boolean hideProgressOnFinish;

        /**
         * The callback that gets every outcome after progress is hidden; a null delegate makes the
         * wrapper only hide progress.
         */
        final VolleyNetworkUtil.Callback delegate;

        public SessionAwareCallback(BaseActivity activity, boolean hideProgressOnFinish, VolleyNetworkUtil.Callback delegate)
        {
            this.activity = activity;
            this.hideProgressOnFinish = hideProgressOnFinish;
            this.delegate = delegate;
        }


        /**
         * Forwards whatever the delegate throws, as the declared exceptions allow.
         */
        @Override
        public void onRespond(Object respondObj) throws BadPaddingException, IllegalBlockSizeException
        {
            if (this.hideProgressOnFinish)
            {
                this.activity.hideProgress();
            }
            VolleyNetworkUtil.Callback aCallback = this.delegate;
            if (aCallback != null)
            {
                aCallback.onRespond(respondObj);
            }
        }


        @Override
        public void onFail(NetworkError2 errorResponse)
        {
            if (this.hideProgressOnFinish)
            {
                this.activity.hideProgress();
            }
            VolleyNetworkUtil.Callback aCallback = this.delegate;
            if (aCallback != null)
            {
                aCallback.onFail(errorResponse);
            }
        }


        @Override
        public void onSessionExpired(NetworkError2 errorResponse)
        {
            if (this.hideProgressOnFinish)
            {
                this.activity.hideProgress();
            }
            VolleyNetworkUtil.Callback aCallback = this.delegate;
            if (aCallback != null)
            {
                aCallback.onSessionExpired(errorResponse);
            }
        }
    }

    /**
     * Sends the request again with a fresh token header.
     */
    public static final class RetryRequestAction extends Lambda implements Function0
    {
        /**
         * The same request object the first send used; retry changes its header interceptors in
         * place.
         */
        final ApiRequest request;

        /**
         * Used both to fetch the token and to look up the request queue.
         */
        final Context context;

        /**
         * Callback for the resent request; submitPasswordChange passes the SessionAwareCallback,
         * so progress is still hidden on the retry's outcome.
         */
        final VolleyNetworkUtil.Callback callback;

        public RetryRequestAction(ApiRequest request, Context context, VolleyNetworkUtil.Callback callback)
        {
            super(0);
            this.request = request;
            this.context = context;
            this.callback = callback;
        }


        /**
         * Returns Unit so the action fits Function0, which the error listeners call through
         * invoke.
         */
        @Override
        public Object invoke()
        {
            retry();
            return Unit.INSTANCE;
        }


        /**
         * Interceptors tagged "TokenHeaderInterceptor" are removed before one built from
         * LoginManager's current token is added. After that, the send pipeline matches
         * submitPasswordChange, with the same logging, single-attempt policy, no caching and
         * cancel-by-tag.
         */
        public final void retry()
        {
            this.request.removeHeaderInterceptorByTag("TokenHeaderInterceptor");
            this.request.addHeaderInterceptor((HeaderInterceptor) new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(this.context)));
            ApiRequest apiRequest = this.request;
            Context requestContext = this.context;
            VolleyNetworkUtil.Callback aCallback = this.callback;
            VolleyNetworkUtil instance = VolleyNetworkUtil.INSTANCE;
            RequestQueue requestQueue = instance.getRequestQueue(requestContext);
            // Without a queue, the retry only logs, and its callback never runs.
            if (requestQueue == null)
            {
                instance.getNetworkLog().debug("requestQueue is null");
            }
            else
            {
                instance.getNetworkLog().debug("==================================Start Request==================================\n\n");
                instance.getNetworkLog().debug("VolleyNetworkUtil url >>> ".concat(String.valueOf(apiRequest.getUrl())));
                instance.getNetworkLog().debug("VolleyNetworkUtil Method >>> ".concat(String.valueOf(apiRequest.getRequestMethodName())));
                instance.getNetworkLog().debug("VolleyNetworkUtil param >>> ".concat(String.valueOf(apiRequest.getUrlParamsForGet())));
                instance.getNetworkLog().debug("VolleyNetworkUtil header >>> ".concat(String.valueOf(apiRequest.getHeaders())));
                instance.getNetworkLog().debug("VolleyNetworkUtil body >>> ".concat(String.valueOf(apiRequest.getRequestBodyByteArray())));
                byte[] requestBodyByteArray = apiRequest.getRequestBodyByteArray();
                if (requestBodyByteArray != null)
                {
                    // The body carries passwords, so only its size is logged
                    VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("[" + requestBodyByteArray.length + " bytes]\n\n");
                }
                instance.getNetworkLog().debug("VolleyNetworkUtil apiModule >>> ".concat(String.valueOf(apiRequest.getAPIModule())));
                instance.getNetworkLog().debug("VolleyNetworkUtil requestTag >>> ".concat(String.valueOf(apiRequest.getRequestTag())));
                instance.getNetworkLog().debug("==================================End Request==================================\n\n");
                // The retry's error listener gets a null retry action. Its refresh branch needs a
                // non-null action, so a second 401 is classified and reported instead of starting
                // another auto-login.
                TBCBaseVolleyRequest tBCBaseVolleyRequest = new TBCBaseVolleyRequest(apiRequest,
                        new ResponseListener(aCallback),
                        new SessionRetryErrorListener(apiRequest, null, requestContext, aCallback));
                // Same single attempt with the request's timeout as the first send.
                tBCBaseVolleyRequest.setRetryPolicy(new DefaultRetryPolicy(apiRequest.getTimeout(), 0, 0));
                tBCBaseVolleyRequest.setShouldCache(false);
                instance.cancelAll(requestContext, tBCBaseVolleyRequest.getTag().toString());
                instance.prepareRequest(apiRequest, false);
                requestQueue.add(tBCBaseVolleyRequest);
            }
        }
    }

    /**
     * Maps a Volley error to a network error; on 401 it refreshes the login and runs the retry action.
     */
    public static final class SessionRetryErrorListener implements Response.ErrorListener
    {
        final ApiRequest request;

        /**
         * When null, a 401 is never refreshed; the error goes straight to classification.
         */
        final Function0 retryAction;

        final Context context;

        /**
         * May be null; every report checks it first.
         */
        final VolleyNetworkUtil.Callback callback;

        public SessionRetryErrorListener(ApiRequest request, Function0 retryAction, Context context, VolleyNetworkUtil.Callback callback)
        {
            this.request = request;
            this.retryAction = retryAction;
            this.context = context;
            this.callback = callback;
        }


        /**
         * Takes the refresh path only when the status is 401, the request may trigger session
         * expiry, a cached login exists and a retry action is set. Any other error with a non-null
         * VolleyError is classified directly. A null error on that path reaches no callback.
         */
        @Override
        public void onErrorResponse(final VolleyError error)
        {
            boolean hasErrorKey = false;
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================Start Response==================================\n\n");
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("VolleyNetworkUtil onErrorResponse >>> errorMsg: " + error);
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("==================================End Response==================================");
            NetworkResponse networkResponse;
            Integer statusCode;
            // The status stays null when there is no error or no network response, so only a real
            // 401 response matches the refresh test.
            if (error != null && (networkResponse = error.networkResponse) != null)
            {
                statusCode = networkResponse.statusCode;
            }
            else
            {
                statusCode = null;
            }
            if (Intrinsics.areEqual(statusCode, Integer.valueOf(401)) && this.request.getCanTriggerSessionExpired()
                    && LoginManager.INSTANCE.hasCachedLogin(this.context) && this.retryAction != null)
            {
                // A successful refresh runs the retry action, which resends the request; the
                // original error is not reported in that case.
                LoginManager.INSTANCE.autoLoginWithRefresh(this.context, new LoginManager.AutoLoginCallback()
                {
                    @Override
                    public void onAutoLoginSuccess()
                    {
                        SessionRetryErrorListener.this.retryAction.invoke();
                    }


                    // The login failure's own error is not used. The original Volley error is
                    // classified by the same rules as the direct branch below.
                    @Override
                    public void onAutoLoginFailed(NetworkError2 loginError)
                    {
                        boolean hasErrorKey = false;
                        VolleyError volleyError = error;
                        boolean canTriggerSessionExpired = SessionRetryErrorListener.this.request.getCanTriggerSessionExpired();
                        VolleyNetworkUtil.Callback aCallback = SessionRetryErrorListener.this.callback;
                        // A Volley NetworkError or TimeoutError becomes ConnectionError ahead of
                        // every other check, even when a body is present.
                        boolean isConnectionError = volleyError instanceof NetworkError || volleyError instanceof TimeoutError;
                        boolean hasNetworkResponse = volleyError.networkResponse != null;
                        NetworkResponse response = volleyError.networkResponse;
                        byte[] data;
                        if (response != null)
                        {
                            data = response.data;
                        }
                        else
                        {
                            data = null;
                        }
                        // The body is decoded as UTF-8 and parsed as JSON. Finding any one of the
                        // configured error field names marks a server error. A body that is not
                        // JSON is logged and counts as having no key.
                        if (data != null)
                        {
                            String body = new String(data, Charsets.UTF_8);
                            String[] errorKeys = ErrorResponse.companion.getErrorFieldNames();
                            try
                            {
                                JSONObject jsonObject = new JSONObject(body);
                                for (int index = 0; index < errorKeys.length; index++)
                                {
                                    if (jsonObject.has(errorKeys[index]))
                                    {
                                        hasErrorKey = true;
                                        break;
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) e);
                            }
                        }
                        NetworkError2 networkError;
                        if (isConnectionError)
                        {
                            networkError = new NetworkError2.ConnectionError();
                        }
                        else if (hasErrorKey)
                        {
                            NetworkResponse errorNetworkResponse = volleyError.networkResponse;
                            byte[] errorData;
                            if (errorNetworkResponse == null || (errorData = errorNetworkResponse.data) == null)
                            {
                                throw new IllegalStateException("data should be present in " + volleyError + " for TBCServerError");
                            }
                            String errorBody = new String(errorData, Charsets.UTF_8);
                            try
                            {
                                ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getErrorGson()
                                        .fromJson(errorBody, ErrorResponse.class);
                                Intrinsics.checkExpressionValueIsNotNull(errorResponse, "errorResponse");
                                // A body that has an error key but cannot be read into
                                // ErrorResponse becomes UnknownError instead.
                                networkError = new NetworkError2.ServerError(errorResponse);
                            }
                            catch (Exception e)
                            {
                                VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) e);
                                networkError = new NetworkError2.UnknownError();
                            }
                        }
                        else if (hasNetworkResponse)
                        {
                            NetworkResponse statusResponse = volleyError.networkResponse;
                            if (statusResponse == null)
                            {
                                throw new IllegalStateException("errorStatusCode should not be null for TBCSystemError");
                            }
                            // Any other response with a status becomes SystemError carrying that
                            // HTTP status.
                            networkError = new NetworkError2.SystemError(statusResponse.statusCode);
                        }
                        else
                        {
                            // No response and not a connection error gives UnknownError.
                            networkError = new NetworkError2.UnknownError();
                        }
                        // A request allowed to trigger session expiry reports onSessionExpired
                        // when the classified error's code is 401, and stops there. Every other
                        // case goes to onFail.
                        if (canTriggerSessionExpired)
                        {
                            if (Intrinsics.areEqual(networkError.getErrorCode(), Integer.valueOf(401)))
                            {
                                if (aCallback != null)
                                {
                                    aCallback.onSessionExpired(networkError);
                                }
                                return;
                            }
                        }
                        if (aCallback != null)
                        {
                            aCallback.onFail(networkError);
                        }
                    }
                });
            }
            else if (error != null)
            {
                // Example: a 503 response whose body is HTML fails JSON parsing, so hasErrorKey
                // stays false. hasNetworkResponse is true, giving SystemError(503), which reaches
                // onFail unless its error code reads as 401.
                boolean canTriggerSessionExpired = this.request.getCanTriggerSessionExpired();
                VolleyNetworkUtil.Callback aCallback = this.callback;
                // Connection problems are checked first here too, so a timeout reports
                // ConnectionError whatever else the error holds.
                boolean isConnectionError = error instanceof NetworkError || error instanceof TimeoutError;
                boolean hasNetworkResponse = error.networkResponse != null;
                NetworkResponse response = error.networkResponse;
                byte[] data;
                if (response != null)
                {
                    data = response.data;
                }
                else
                {
                    data = null;
                }
                // The same key scan as in the login-failure path; the outer hasErrorKey flag is
                // set only here.
                if (data != null)
                {
                    String body = new String(data, Charsets.UTF_8);
                    String[] errorKeys = ErrorResponse.companion.getErrorFieldNames();
                    try
                    {
                        JSONObject jsonObject = new JSONObject(body);
                        for (int index = 0; index < errorKeys.length; index++)
                        {
                            if (jsonObject.has(errorKeys[index]))
                            {
                                hasErrorKey = true;
                                break;
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) e);
                    }
                }
                NetworkError2 networkError;
                if (isConnectionError)
                {
                    networkError = new NetworkError2.ConnectionError();
                }
                else if (hasErrorKey)
                {
                    NetworkResponse errorNetworkResponse = error.networkResponse;
                    byte[] errorData;
                    if (errorNetworkResponse == null || (errorData = errorNetworkResponse.data) == null)
                    {
                        throw new IllegalStateException("data should be present in " + error + " for TBCServerError");
                    }
                    String errorBody = new String(errorData, Charsets.UTF_8);
                    try
                    {
                        ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getErrorGson()
                                .fromJson(errorBody, ErrorResponse.class);
                        Intrinsics.checkExpressionValueIsNotNull(errorResponse, "errorResponse");
                        // The parsed ErrorResponse must not be null; a null result fails the check
                        // and is caught below as UnknownError.
                        networkError = new NetworkError2.ServerError(errorResponse);
                    }
                    catch (Exception e)
                    {
                        VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) e);
                        networkError = new NetworkError2.UnknownError();
                    }
                }
                else if (hasNetworkResponse)
                {
                    NetworkResponse statusResponse = error.networkResponse;
                    if (statusResponse == null)
                    {
                        throw new IllegalStateException("errorStatusCode should not be null for TBCSystemError");
                    }
                    // The SystemError keeps the raw HTTP status for later use as its error code.
                    networkError = new NetworkError2.SystemError(statusResponse.statusCode);
                }
                else
                {
                    networkError = new NetworkError2.UnknownError();
                }
                // Only requests marked able to trigger session expiry can turn a 401 into
                // onSessionExpired; the rest always report onFail.
                if (canTriggerSessionExpired)
                {
                    if (Intrinsics.areEqual(networkError.getErrorCode(), Integer.valueOf(401)))
                    {
                        if (aCallback != null)
                        {
                            aCallback.onSessionExpired(networkError);
                        }
                        return;
                    }
                }
                if (aCallback != null)
                {
                    aCallback.onFail(networkError);
                }
            }
        }
    }
}
