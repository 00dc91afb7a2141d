package com.torvedor.enterprise.android.tbc.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.torvedor.enterprise.android.tbc.base.entity.ValidationPattern;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Phone field: adds the phone pattern and routes focus, text and clear events to PHONE_EMPTY or
 * PHONE_INVALID. Callers must handle the checked exceptions the constructors declare.
 */
public final class TBCPhoneInputLayoutView extends InputLayoutView {

    /**
     * Constructor for interactively view creation.
     */
    public TBCPhoneInputLayoutView(Context context) throws IllegalAccessException, NoSuchFieldException {
        this(context, null, 0);
    }

    /**
     * Constructor for xml view creation.
     */
    public TBCPhoneInputLayoutView(Context context, AttributeSet attrs) throws IllegalAccessException, NoSuchFieldException {
        this(context, attrs, 0);
    }

    public TBCPhoneInputLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int mask,
            DefaultConstructorMarker marker) throws IllegalAccessException, NoSuchFieldException {
        // Mask bits choose defaults. Bit 2 makes attrs null and bit 4 makes defStyleAttr 0, so
        // mask 6 gives (context, null, 0).
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public TBCPhoneInputLayoutView(Context context, AttributeSet attrs, int defStyleAttr) throws IllegalAccessException, NoSuchFieldException {
        super(
                context,
                attrs,
                defStyleAttr,
                InputLayoutView.InputError.InputType.PHONE);

        // ******************** //
        // @VALIDATION_PATTERNS //
        // Adding Phone pattern for validating user's Phone number input
        getValidationPatterns().add(new ValidationPattern.PhonePattern());

        // The pattern is registered before the listener, so the very first event already sees it.
        setMEventListener(new InputLayoutView.InputLayoutListener() {
            @Override
            public void onFocusChanged(InputLayoutView inputLayoutView, boolean isFocused) {
                Intrinsics.checkParameterIsNotNull(inputLayoutView, "inputLayoutView");
                // Uses the field's text, not a callback argument. Empty text gives the empty error
                // whatever the focus state, and non-empty text only gets the invalid type on blur.
                if (getEtInputContent().getText().length() == 0) {
                    // If an input was empty, showInputError for an empty error
                    showInputError(InputError.InputErrorType.PHONE_EMPTY);
                } else {
                    // If an input wasn't empty -- then show on what error it was.
                    if (!isFocused) showInputError(InputError.InputErrorType.PHONE_INVALID);
                }
            }

            @Override
            public void onTextChanged(String input) {
                Intrinsics.checkParameterIsNotNull(input, "input");
                // The empty check comes before the pattern check. Only the valid branch sets valid
                // input to true.
                if (input.length() == 0) {
                    // If an input was empty, showInputError for an empty error
                    showInputError(InputError.InputErrorType.PHONE_EMPTY);
                } else {
                    // If an input wasn't empty -- then show on what error it was.
                    if (!isInputValid()) {
                        showInputError(InputError.InputErrorType.PHONE_INVALID);
                    } else {
                        // Remember to call & set ValidInput to TRUE
                        setValidInput(true);
                    }
                }
            }

            @Override
            public void onInputCleared() {
                showInputError(InputError.InputErrorType.PHONE_EMPTY);
            }
        });
    }
}
