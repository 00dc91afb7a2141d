/*
 * Drives LoginActivity as a user would, against a StubServer that StubServerRule provides for each
 * test: it types into InputLayoutView fields, clicks buttons and reads every text on screen and in
 * dialogs. Each test starts logged out. After any action whose outcome depends on a server answer,
 * the test hands a label and a condition to MainLooper's waitFor. The flows are phone login after
 * a wrong password, login answered after the activity has been stopped, and registration confirmed
 * with the SMS code the stub recorded. They also cover a password reset that first fails against
 * an unreachable server and is retried from the error page, and LoginGate holding back a click
 * until a login result returns.
 */
package com.torvedor.enterprise.android.tbc.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.StubServerRule;
import com.torvedor.enterprise.android.tbc.base.error.GeneralErrorFragment;
import com.torvedor.enterprise.android.tbc.base.ui.widget.InputLayoutView;
import com.torvedor.enterprise.android.tbc.common.utils.dialog.ProgressDialogFragment;
import com.torvedor.enterprise.android.tbc.login.activity.LoginActivity;
import com.torvedor.enterprise.android.tbc.login.activity.LoginActivity.Companion.PageType;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.login.ui.CodeVerificationView;
import com.torvedor.enterprise.android.tbc.login.ui.VerificationInputView;
import com.torvedor.enterprise.android.tbc.login.verification.ForgetPasswordVerificationFragment;
import com.torvedor.enterprise.android.tbc.login.verification.LoginGate;
import com.torvedor.enterprise.android.tbc.login.verification.PhoneVerificationFragment;
import com.torvedor.enterprise.android.tbc.login.verification.RequestLoginRegisterDialogFragment;
import com.torvedor.enterprise.android.tbc.models.ProfileInfo;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvedor.enterprise.android.tbc.MainLooper.waitFor;

/**
 * Phone login, registration with the SMS code, forgotten password and the login gate,
 * through the app's own screens against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * Clears any session left by an earlier test so that isLoggedIn starts out false.
     */
    @Before
    public void loggedOut() {
        LoginManager.INSTANCE.logout(context, null, false);
    }

    // ---- helpers ----

    private LoginActivity open(PageType page) {
        // The page extra selects which form LoginActivity shows. Idling the main looper lets work
        // posted during setup run before the test looks up views.
        Intent intent = new Intent(context, LoginActivity.class).putExtra(LoginActivity.getPageTypeKey(), page);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** As a user fills a form: the field takes the focus from the one before, then the text. */
    private static void type(Activity activity, int inputId, String text) {
        InputLayoutView input = activity.findViewById(inputId);
        EditText field = input.findViewById(R.id.etInputContent);
        // Focus moves before the text is set, so the field left behind loses focus first. The
        // registration test relies on that focus change to make an invalid field show its error.
        field.requestFocus();
        field.setText(text);
    }

    private static void enterCode(Activity activity, String code) {
        CodeVerificationView codeView = activity.findViewById(R.id.vCodeVerification);
        // digit advances only on VerificationInputView children, so other children of the code
        // view are skipped. The code must have at least as many characters as there are input
        // boxes, or charAt throws.
        int digit = 0;
        for (int i = 0; i < codeView.getChildCount(); i++) {
            View child = codeView.getChildAt(i);
            if (child instanceof VerificationInputView) {
                ((VerificationInputView) child).getEtInput().setText(String.valueOf(code.charAt(digit++)));
            }
        }
    }

    private static Fragment shown(FragmentActivity activity) {
        // The fragment currently in flMainContainer, or null when that container holds none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.flMainContainer);
    }

    /** Every text on the activity's window and on the dialogs its fragments show. */
    private static List<String> texts(FragmentActivity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        // Dialogs draw in their own windows, outside the activity's decor view, so every fragment
        // manager is walked as well.
        collect(activity.getSupportFragmentManager(), out);
        return out;
    }

    private static void collect(FragmentManager manager, List<String> out) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null) continue;
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                // A DialogFragment's dialog has its own window, so that window's decor view is
                // searched besides the fragment's own view.
                if (dialog != null && dialog.getWindow() != null) collect(dialog.getWindow().getDecorView(), out);
            }
            if (fragment.getView() != null) collect(fragment.getView(), out);
            // Recursing into the child fragment manager reaches nested fragments and the dialogs
            // they show.
            collect(fragment.getChildFragmentManager(), out);
        }
    }

    private static void collect(View view, List<String> out) {
        // isShown() is false when the view or any ancestor is not visible, so hidden error lines
        // and screens that are gone add nothing. Texts are later matched with contains(), so a
        // fragment of a message is enough.
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static Callable<Boolean> shows(FragmentActivity activity, String text) {
        // Returned as a Callable so that waitFor can evaluate it again on each check. Calling
        // call() once gives an immediate answer, as the registration test does.
        return () -> texts(activity).stream().anyMatch(t -> t.contains(text));
    }

    private static void assertLoggedInResult(LoginActivity activity) {
        // Success is read from the result the activity set before finishing: RESULT_OK with the
        // resultKey extra set to true.
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra(LoginActivity.resultKey, false));
    }

    // ---- phone login ----

    @Test
    public void phoneLoginReturnsLoggedIn() throws Exception {
        LoginActivity activity = open(PageType.LOGIN);
        type(activity, R.id.ilvPhoneInput, "91234567");
        type(activity, R.id.ilvPasswordInput, "wrongpass1");
        activity.findViewById(R.id.btnLogin).performClick();
        // The server's error text must appear on some visible view or dialog, and no session may
        // be kept afterwards.
        waitFor("login error", shows(activity, "The phone number or the password is wrong"));
        assertFalse(LoginManager.INSTANCE.isLoggedIn(context));

        // A fresh LoginActivity is used for the second attempt. With demo-pass the test expects
        // the reader named Demo Reader.
        LoginActivity again = open(PageType.LOGIN);
        type(again, R.id.ilvPhoneInput, "91234567");
        type(again, R.id.ilvPasswordInput, "demo-pass");
        again.findViewById(R.id.btnLogin).performClick();
        // Finishing is the activity's response to a successful login, so the test waits on it
        // before reading the result.
        waitFor("login result", again::isFinishing);
        assertLoggedInResult(again);
        assertTrue(LoginManager.INSTANCE.isLoggedIn(context));
        assertEquals("Demo Reader", LoginManager.INSTANCE.getReaderInfo(context).getDisplayName());
    }

    @Test
    public void anAnswerAfterHomeStillLogsIn() throws Exception {
        Intent intent = new Intent(context, LoginActivity.class).putExtra(LoginActivity.getPageTypeKey(), PageType.LOGIN);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity activity = controller.get();
        type(activity, R.id.ilvPhoneInput, "91234567");
        type(activity, R.id.ilvPasswordInput, "demo-pass");
        // the server answers only once Home has been pressed
        synchronized (stub.server()) {
            activity.findViewById(R.id.btnLogin).performClick();
            controller.pause().stop().saveInstanceState(new Bundle());
        }
        waitFor("login result", activity::isFinishing);
        assertTrue(LoginManager.INSTANCE.isLoggedIn(context));
        // Pending main-thread work runs first, so the check sees no ProgressDialogFragment left
        // over from the request.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProgressDialogFragment));
    }

    // ---- registration with the SMS code ----

    @Test
    public void registrationIsVerifiedWithTheSmsCode() throws Exception {
        LoginActivity activity = open(PageType.REGISTER);
        // A field really invalid keeps its error when it loses focus; valid ones stay valid.
        type(activity, R.id.ilvPhone, "9876abc");
        type(activity, R.id.ilvUsername, "New Reader");
        assertTrue(shows(activity, context.getString(R.string.input_error_phone_invalid)).call());
        type(activity, R.id.ilvPhone, "98765432");
        type(activity, R.id.ilvPassword, "Abcdefg1");
        // Once the phone is corrected and the password is valid, the register button must accept
        // clicks.
        assertTrue(activity.findViewById(R.id.btnRegister).isClickable());
        activity.findViewById(R.id.btnRegister).performClick();
        waitFor("verification screen", () -> shown(activity) instanceof PhoneVerificationFragment);

        // The code the stub recorded for this number when registration was sent. Null means no SMS
        // was sent.
        String code = StubServer.lastSmsCode("98765432");
        assertNotNull(code);
        // Picks a code sure to differ from the real one: 000000, unless the real code is 000000,
        // in which case 111111.
        enterCode(activity, code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btnVerification).performClick();
        waitFor("wrong code error", shows(activity, "The verification code is wrong"));
        assertFalse(LoginManager.INSTANCE.isLoggedIn(context));

        // Entering the real code over the same boxes replaces each digit, and the second click
        // verifies it.
        enterCode(activity, code);
        activity.findViewById(R.id.btnVerification).performClick();
        waitFor("verified", activity::isFinishing);
        assertTrue(LoginManager.INSTANCE.isLoggedIn(context));
        assertEquals("New Reader", LoginManager.INSTANCE.getReaderInfo(context).getDisplayName());
    }

    // ---- forgotten password, with the base's error page and retry ----

    @Test
    public void forgottenPasswordIsResetBySmsAndTheNewOneLogsIn() throws Exception {
        LoginActivity activity = open(PageType.LOGIN);
        // The forgot-password link switches the form, and idling runs that switch before the phone
        // field is looked up.
        activity.findViewById(R.id.tvForgetPassword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.ilvPhoneInput, "91234567");
        // With the server out of reach the base shows its error page; its retry resends.
        System.setProperty("tbc.api.base", "http://127.0.0.1:1");
        activity.findViewById(R.id.btnNext).performClick();
        // The error page goes into flFragmentContainer, a different container from the one shown()
        // reads.
        waitFor("error page", () -> activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer) instanceof GeneralErrorFragment);
        // The API base points back at the stub before the retry. The retry succeeds only if the
        // base is read again when the request is resent.
        System.setProperty("tbc.api.base", stub.server().baseUrl());
        activity.getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer).getView().findViewById(R.id.tvErrorRetry).performClick();
        // The code screen shows only after the retried request succeeds.
        waitFor("code screen", () -> shown(activity) instanceof ForgetPasswordVerificationFragment);

        // The code the stub sent to this number during the retried request.
        enterCode(activity, StubServer.lastSmsCode("91234567"));
        type(activity, R.id.ilvNewPasswordInput, "Newpass12");
        activity.findViewById(R.id.btnVerification).performClick();
        waitFor("password reset", activity::isFinishing);

        AtomicReference<ProfileInfo.ReaderInfo> reader = new AtomicReference<>();
        // A direct login with the new password checks that the reset reached the server and not
        // only the screen. onFail throws with the error text, and a session expiry takes the same
        // path.
        LoginManager.INSTANCE.loginWithPhone(context, "91234567", "Newpass12", "+852", new VolleyNetworkUtil.Callback<ProfileInfo.ReaderInfo>() {
            @Override
            public void onRespond(ProfileInfo.ReaderInfo response) {
                reader.set(response);
            }

            @Override
            public void onFail(NetworkError2 error) {
                throw new AssertionError(error.toString());
            }

            @Override
            public void onSessionExpired(NetworkError2 error) {
                onFail(error);
            }
        });
        // The callback may run off the test thread, so the reader is passed through an
        // AtomicReference and polled.
        waitFor("login with the new password", () -> reader.get() != null);
        assertEquals("Demo Reader", reader.get().getDisplayName());
    }

    // ---- the gate ----

    public static final class GatedFragment extends Fragment implements LoginGate.LoginActionListener {
        /**
         * Stays -1 until onLoginResult runs. The gate test expects it to receive the request code
         * 7 given to setLoginRequiredClickListener.
         */
        int resultCode = -1;

        @Override
        public void onLoginResult(int requestCode, ProfileInfo.ReaderInfo readerInfo) {
            resultCode = requestCode;
        }

        @Override
        public void onError(NetworkError2 error) {
        }
    }

    @Test
    public void gatedActionWaitsForLoginThenRuns() throws Exception {
        // A plain FragmentActivity hosts the gated fragment. The fragment is added by tag only,
        // with no container or view.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GatedFragment fragment = new GatedFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "gated").commitNow();
        View bookmark = new View(host);
        AtomicBoolean bookmarked = new AtomicBoolean();
        AtomicBoolean prompted = new AtomicBoolean();
        // The lambda returns kotlin.Unit because the parameter is a Kotlin function type that Java
        // must satisfy explicitly. The final argument, 7, is the request code the test expects
        // back.
        LoginGate.setLoginRequiredClickListener(bookmark, v -> bookmarked.set(true), fragment, () -> {
            prompted.set(true);
            return kotlin.Unit.INSTANCE;
        }, 7);

        // While the user is logged out, a click shows the prompt and holds back the bookmark
        // action.
        bookmark.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prompted.get());
        assertFalse(bookmarked.get());
        RequestLoginRegisterDialogFragment dialog = (RequestLoginRegisterDialogFragment)
                host.getSupportFragmentManager().findFragmentByTag(RequestLoginRegisterDialogFragment.TAG);
        assertNotNull(dialog);

        // The dialog's login button starts LoginActivity for a result, with the LOGIN page extra.
        dialog.getDialog().findViewById(R.id.btnLogin).performClick();
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PageType.LOGIN, started.getSerializableExtra(LoginActivity.getPageTypeKey()));

        // The reader logs in on that screen; it comes back with the login result.
        LoginActivity login = open(PageType.LOGIN);
        type(login, R.id.ilvPhoneInput, "91234567");
        type(login, R.id.ilvPasswordInput, "demo-pass");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("login result", login::isFinishing);
        // Robolectric does not pass results between activities by itself, so the login screen's
        // result code and intent are delivered to the host by hand, matched to the intent the host
        // started.
        shadowOf(host).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(bookmarked.get());
        // The request code given to the gate returns to the fragment's onLoginResult, and the
        // held-back action has run.
        assertEquals(7, fragment.resultCode);
    }
}
