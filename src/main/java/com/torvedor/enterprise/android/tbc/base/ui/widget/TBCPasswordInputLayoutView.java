package com.torvedor.enterprise.android.tbc.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Password field: unlike the name and phone views, it adds no validation pattern here. Focus, text
 * and clear events map to PASSWORD_EMPTY or PASSWORD_INVALID.
 */
public final class TBCPasswordInputLayoutView extends InputLayoutView {

    /**
     * Constructor for interactively view creation.
     */
    public TBCPasswordInputLayoutView(Context context) throws IllegalAccessException, NoSuchFieldException {
        this(context, null, 0);
    }

    /**
     * Constructor for xml view creation.
     */
    public TBCPasswordInputLayoutView(Context context, AttributeSet attrs) throws IllegalAccessException, NoSuchFieldException {
        this(context, attrs, 0);
    }

    public TBCPasswordInputLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int mask,
            DefaultConstructorMarker marker) throws IllegalAccessException, NoSuchFieldException {
        // Bit 2 of the mask drops attrs to null and bit 4 drops defStyleAttr to 0. Mask 6
        // therefore gives (context, null, 0).
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public TBCPasswordInputLayoutView(Context context, AttributeSet attrs, int defStyleAttr) throws IllegalAccessException, NoSuchFieldException {
        super(
                context,
                attrs,
                defStyleAttr,
                InputLayoutView.InputError.InputType.PASSWORD);

        setMEventListener(new InputLayoutView.InputLayoutListener() {
            @Override
            public void onFocusChanged(InputLayoutView inputLayoutView, boolean isFocused) {
                Intrinsics.checkParameterIsNotNull(inputLayoutView, "inputLayoutView");
                // Empty field text gives the empty error on either focus change. Non-empty text
                // raises nothing while focused and gets the invalid type when focus is lost.
                if (getEtInputContent().getText().length() == 0) {
                    // If an input was empty, showInputError for an empty error
                    showInputError(InputError.InputErrorType.PASSWORD_EMPTY);
                } else {
                    // If an input wasn't empty -- then show on what error it was.
                    if (!isFocused) showInputError(InputError.InputErrorType.PASSWORD_INVALID);
                }
            }

            @Override
            public void onTextChanged(String input) {
                Intrinsics.checkParameterIsNotNull(input, "input");
                // Empty input is checked before isInputValid. Only a passing check sets valid
                // input to true.
                if (input.length() == 0) {
                    // If an input was empty, showInputError for an empty error
                    showInputError(InputError.InputErrorType.PASSWORD_EMPTY);
                } else {
                    // If an input wasn't empty -- then show on what error it was.
                    if (!isInputValid()) {
                        showInputError(InputError.InputErrorType.PASSWORD_INVALID);
                    } else {
                        // Remember to call & set ValidInput to TRUE
                        setValidInput(true);
                    }
                }
            }

            @Override
            public void onInputCleared() {
                showInputError(InputError.InputErrorType.PASSWORD_EMPTY);
            }
        });
    }
}
