/*
 * Builds the phone, password and name input widgets on their own, outside any form, and runs their
 * validate() on sample strings through the check helper. The tests cover which error message an
 * empty phone shows and when that error line is visible, the two new-password rules added as
 * ValidationPattern entries, and the bounds on a name's length. Each test reuses one widget across
 * several inputs.
 */
package com.torvedor.enterprise.android.tbc.login;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.base.entity.ValidationPattern;
import com.torvedor.enterprise.android.tbc.base.ui.widget.InputLayoutView;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCNameInputLayoutView;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCPasswordInputLayoutView;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCPhoneInputLayoutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The input rules of the login, registration and forgot-password forms.
 */
@RunWith(RobolectricTestRunner.class)
public class InputValidationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets the widget's inner EditText and returns the result of validate(). Because a widget is
     * reused, each call sees whatever state the previous one left, such as a visible error line.
     */
    private static boolean check(InputLayoutView view, String text) {
        view.getEtInputContent().setText(text);
        return view.validate();
    }

    /**
     * tvInputError is the error line inside the widget's own layout. It is looked up again on
     * every call.
     */
    private static TextView errorLine(InputLayoutView view) {
        return view.findViewById(R.id.tvInputError);
    }

    @Test
    public void emptyPhoneShowsItsError() throws Exception {
        TBCPhoneInputLayoutView phone = new TBCPhoneInputLayoutView(context);
        // The error type decides which message an empty phone produces. The test expects
        // input_error_phone_empty.
        phone.setErrorMessageType(InputLayoutView.InputError.InputErrorType.PHONE_EMPTY);
        assertFalse(check(phone, ""));
        assertEquals(View.VISIBLE, errorLine(phone).getVisibility());
        assertEquals(context.getString(R.string.input_error_phone_empty), errorLine(phone).getText().toString());

        // Eight digits pass and hide the error line that the empty input showed. Letters mixed in
        // fail again.
        assertTrue(check(phone, "91234567"));
        assertEquals(View.GONE, errorLine(phone).getVisibility());
        assertFalse(check(phone, "9123abc"));
    }

    @Test
    public void newPasswordNeedsEightCharactersWithUpperLowerAndDigit() throws Exception {
        TBCPasswordInputLayoutView password = new TBCPasswordInputLayoutView(context);
        // Both patterns must pass. "abcdefg1" lacks an upper-case letter, "ABCDEFG1" lacks a
        // lower-case one and "Abcdefgh" lacks a digit. "Abcde1" has all three kinds but only six
        // characters, two short of eight.
        password.getValidationPatterns().add(new ValidationPattern.NewPasswordPattern());
        password.getValidationPatterns().add(new ValidationPattern.NewPasswordLengthPattern());
        assertTrue(check(password, "Abcdefg1"));
        assertFalse(check(password, "abcdefg1"));
        assertFalse(check(password, "ABCDEFG1"));
        assertFalse(check(password, "Abcdefgh"));
        assertFalse(check(password, "Abcde1"));
    }

    @Test
    public void nameIsOneToTwentySixCharacters() throws Exception {
        TBCNameInputLayoutView name = new TBCNameInputLayoutView(context);
        assertFalse(check(name, ""));
        assertTrue(check(name, "R"));
        // The 26 letters of the alphabet are the longest name accepted. Adding a 27th character
        // makes the check fail.
        assertTrue(check(name, "abcdefghijklmnopqrstuvwxyz"));
        assertFalse(check(name, "abcdefghijklmnopqrstuvwxyz1"));
    }
}
