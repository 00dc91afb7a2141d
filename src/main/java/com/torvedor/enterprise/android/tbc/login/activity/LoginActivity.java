/*
 * Hosts the phone login flow as fragments swapped into the single container R.id.flMainContainer.
 * onCreate reads a PageType from the intent extra stored under the page-type key and shows the
 * login or registration fragment as the base screen, which is not put on the back stack. Later
 * steps (forget password, phone verification, forget-password verification) replace that screen
 * and are pushed on the back stack, so onBackPressed can unwind them. The static getters and the
 * Companion expose the same keys to callers.
 */
package com.torvedor.enterprise.android.tbc.login.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.login.verification.ForgetPasswordFragment;
import com.torvedor.enterprise.android.tbc.login.verification.ForgetPasswordVerificationFragment;
import com.torvedor.enterprise.android.tbc.login.verification.PhoneLoginFragment;
import com.torvedor.enterprise.android.tbc.login.verification.PhoneRegistrationFragment;
import com.torvedor.enterprise.android.tbc.login.verification.PhoneVerificationFragment;
import com.tbcstory.app.android.R;

import java.io.Serializable;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LoginActivity extends BaseActivity {

    private static int pageType = 1;
    public static final String resultKey = "RESULT_IS_LOGIN_SUCCESS";
    private static String pageTypeKey = "KEY_PHONE_PAGE_TYPE";
    public static final int STORAGE_REQUEST_CODE = 1001;
    public static final LoginActivity.Companion companion;
    /**
     * Per-activity cache for getViewById, keyed by view id and created on the first lookup.
     */
    private HashMap _$_findViewCache;

    public static final int getPageType() {
        return pageType;
    }

    public static final String getResultKey() {
        return resultKey;
    }

    public static final String getPageTypeKey() {
        return pageTypeKey;
    }

    @Override
    public String getScreenName() {
        // Looks up the login screen name in the app's screen-name map; a missing entry yields the
        // empty string rather than null.
        String screenName = (String) AppConfig.getScreenNames().get(ConfigKeys.getLoginScreenNameKey());
        return screenName != null ? screenName : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable extra = this.getIntent().getSerializableExtra(companion.getPageTypeKey());
        // An extra that is missing or is not a PageType becomes null, and the activity finishes at
        // once; only LOGIN and REGISTER pick a fragment in the switch below.
        Companion.PageType type = extra instanceof LoginActivity.Companion.PageType? (LoginActivity.Companion.PageType)extra: null;
        if(type != null) {
            switch(type) {
                case LOGIN:
                    this.showPhoneLogin();
                    break;
                case REGISTER:
                    this.showPhoneRegistration();
            }
        } else {
            this.finish();
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login;
    }

    public final void showPhoneRegistration() {
        PhoneRegistrationFragment fragment = new PhoneRegistrationFragment();
        // Plain replace without addToBackStack, so registration becomes the base screen and no
        // back-stack entry leads back to what it replaced.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.flMainContainer, (Fragment)fragment).commit();
    }

    public final void showForgetPassword() {
        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        // Pushed on the back stack under the fragment's simple class name, so popping it brings
        // back the fragment it replaced.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.flMainContainer, (Fragment)fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }

    public final void showPhoneLogin() {
        PhoneLoginFragment fragment = new PhoneLoginFragment();
        this.getSupportFragmentManager().beginTransaction().replace(R.id.flMainContainer, (Fragment) fragment).commit();
    }


    public final void showPhoneVerification(String countryCode, String phoneNumber, int countDownSec, String avatarPath) {
        Intrinsics.checkParameterIsNotNull(countryCode, "countryCode");
        Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");
        PhoneVerificationFragment fragment = PhoneVerificationFragment.Companion.newInstance(countryCode, phoneNumber, countDownSec, avatarPath);
        // commitAllowingStateLoss lets this transaction run even after the activity has saved its
        // state, where commit would throw; the change can then be lost if the activity is
        // recreated.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.flMainContainer, (Fragment)fragment).addToBackStack(fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    public final void goToForgetPasswordVerification(String countryCode, String phoneNumber, int countDownSec) {
        Intrinsics.checkParameterIsNotNull(countryCode, "countryCode");
        Intrinsics.checkParameterIsNotNull(phoneNumber, "phoneNumber");
        // The fragment is built by its factory from the phone details and the countdown length.
        ForgetPasswordVerificationFragment fragment = ForgetPasswordVerificationFragment.factory.newInstance(countryCode, phoneNumber, countDownSec);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.flMainContainer, (Fragment)fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
    }

    @Override
    public void onBackPressed() {
        // Pop back to the first fragment; only leave the screen when nothing is stacked on it.
        if(this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            do {
                this.getSupportFragmentManager().popBackStackImmediate();
            } while(this.getSupportFragmentManager().getBackStackEntryCount() > 1);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public View getViewById(int i) {
        if(this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View)this._$_findViewCache.get(Integer.valueOf(i));
        if(view == null) {
            // A miss calls findViewById and stores the result, including null; a stored null still
            // counts as a miss, so an id with no view is looked up again on every call.
            view = this.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }

        return view;
    }

    static {
        // Created once when the class loads; onCreate reads the page-type key through it.
        companion = new LoginActivity.Companion(null);
    }

    /**
     * Accessors that forward to LoginActivity's own static getters, plus the PageType values
     * callers put in the launching intent.
     */
    public static final class Companion {

        public final int getPageType() {
            return LoginActivity.getPageType();
        }

        public final String getResultKey() {
            return LoginActivity.getResultKey();
        }

        public final String getPageTypeKey() {
            return LoginActivity.getPageTypeKey();
        }
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Travels as a Serializable intent extra under the page-type key.
         */
        public enum PageType {
            LOGIN,
            REGISTER,
            PHONE_VERIFICATION;

            private PageType() {
            }
        }

    }
}
