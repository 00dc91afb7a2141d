package com.torvedor.enterprise.android.tbc.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.torvedor.enterprise.android.tbc.base.entity.ValidationPattern;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Name field: adds the name pattern and routes focus, text and clear events to NAME_EMPTY or
 * NAME_INVALID errors. Callers must handle the checked exceptions every constructor declares.
 */
public final class TBCNameInputLayoutView extends InputLayoutView {

    /**
     * Constructor for interactively view creation.
     */
    public TBCNameInputLayoutView(Context context) throws IllegalAccessException, NoSuchFieldException {
        this(context, null, 0);
    }

    /**
     * Constructor for xml view creation.
     */
    public TBCNameInputLayoutView(Context context, AttributeSet attrs) throws IllegalAccessException, NoSuchFieldException {
        this(context, attrs, 0);
    }

    public TBCNameInputLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int mask,
            DefaultConstructorMarker marker) throws IllegalAccessException, NoSuchFieldException {
        // Mask bits choose defaults. Bit 2 replaces attrs with null and bit 4 replaces
        // defStyleAttr with 0, so mask 6 gives (context, null, 0).
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public TBCNameInputLayoutView(Context context, AttributeSet attrs, int defStyleAttr) throws IllegalAccessException, NoSuchFieldException {
        super(
                context,
                attrs,
                defStyleAttr,
                InputLayoutView.InputError.InputType.NAME);

        // ******************** //
        // @VALIDATION_PATTERNS //
        // Adding Name pattern for validating user's name input
        getValidationPatterns().add(new ValidationPattern.NamePattern());

        // The pattern is added before the listener is set, so the first event already finds it in
        // the list.
        setMEventListener(new InputLayoutView.InputLayoutListener() {
            @Override
            public void onFocusChanged(InputLayoutView inputLayoutView, boolean isFocused) {
                Intrinsics.checkParameterIsNotNull(inputLayoutView, "inputLayoutView");
                // Reads the field's own text. Empty text gives the empty error whether focus is
                // gained or lost. Non-empty text raises nothing while focused and gets the invalid
                // type on blur.
                if (getEtInputContent().getText().length() == 0) {
                    // If an input was empty, showInputError for an empty error
                    showInputError(InputError.InputErrorType.NAME_EMPTY);
                } else {
                    // If an input wasn't empty -- then show on what error it was.
                    if (!isFocused) showInputError(InputError.InputErrorType.NAME_INVALID);
                }
            }

            @Override
            public void onTextChanged(String input) {
                Intrinsics.checkParameterIsNotNull(input, "input");
                // Uses the callback's input rather than the field. The empty check wins over the
                // pattern check, and only the valid branch sets valid input to true.
                if (input.length() == 0) {
                    // If an input was empty, showInputError for an empty error
                    showInputError(InputError.InputErrorType.NAME_EMPTY);
                } else {
                    // If an input wasn't empty -- then show on what error it was.
                    if (!isInputValid()) {
                        showInputError(InputError.InputErrorType.NAME_INVALID);
                    } else {
                        // Remember to call & set ValidInput to TRUE
                        setValidInput(true);
                    }
                }
            }

            @Override
            public void onInputCleared() {
                showInputError(InputError.InputErrorType.NAME_EMPTY);
            }
        });
    }
}
