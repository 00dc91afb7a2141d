package com.torvedor.enterprise.android.tbc.base.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.base.entity.ValidationPattern;
import com.tbcstory.app.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * An input field with its clear button and error line. Subclasses add their validation patterns
 * and decide, through the event listener, which error each event shows.
 */
public abstract class InputLayoutView extends android.widget.LinearLayout {

    /**
     * Input events, passed to the listener that the subclass sets.
     */
    public interface InputLayoutListener {

        void onFocusChanged(InputLayoutView inputLayoutView, boolean isFocused);

        void onTextChanged(String input);

        void onInputCleared();
    }

    /**
     * The kinds of input and the errors each can show.
     */
    public static final class InputError {

        public enum InputType {
            NAME,
            PASSWORD,
            PHONE
        }

        public enum InputErrorType {
            NAME_EMPTY(R.string.input_error_name_empty),
            NAME_INVALID(R.string.input_error_name_invalid),
            NAME_DUPLICATE(R.string.input_error_name_duplicate),
            PASSWORD_EMPTY(R.string.input_error_password_empty),
            PASSWORD_INVALID(R.string.input_error_password_invalid),
            PHONE_EMPTY(R.string.input_error_phone_empty),
            PHONE_INVALID(R.string.input_error_phone_invalid);

            private final int messageRes;

            InputErrorType(int messageRes) {
                this.messageRes = messageRes;
            }

            public final int getMessageRes() {
                return messageRes;
            }
        }

        private InputError() {
        }
    }

    private final List<ValidationPattern> validationPatterns = new ArrayList<>();

    private final InputError.InputType inputType;

    private InputLayoutListener mEventListener;

    private boolean validInput;

    /**
     * The error that validate shows; null shows none.
     */
    private InputError.InputErrorType errorMessageType;

    private TBCBaseEditText etInputContent;

    private ViewGroup vEmptyContainer;

    private View ivInputClear;

    private TextView tvInputError;

    public InputLayoutView(Context context, AttributeSet attrs, int defStyleAttr, InputError.InputType inputType) {
        super(context, attrs, defStyleAttr);
        this.inputType = inputType;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_input_layout, this);
        etInputContent = findViewById(R.id.etInputContent);
        vEmptyContainer = findViewById(R.id.vEmptyContainer);
        ivInputClear = findViewById(R.id.ivInputClear);
        tvInputError = findViewById(R.id.tvInputError);
        applyInputType();
        bindListeners();
    }

    private void applyInputType() {
        switch (inputType) {
            case PASSWORD:
                etInputContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case PHONE:
                etInputContent.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            default:
                etInputContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;
        }
    }

    private void bindListeners() {
        etInputContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts invalid; the listener sets it valid again when it passes.
                validInput = false;
                ivInputClear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (mEventListener != null) {
                    mEventListener.onTextChanged(s.toString());
                }
            }
        });
        etInputContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The listeners show their invalid error on every blur of a non-empty field: text
                // that passes its patterns is left valid.
                if (mEventListener != null && !(etInputContent.getText().length() > 0 && isInputValid())) {
                    mEventListener.onFocusChanged(InputLayoutView.this, hasFocus);
                }
            }
        });
        ivInputClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etInputContent.setText("");
                if (mEventListener != null) {
                    mEventListener.onInputCleared();
                }
            }
        });
    }

    public final TBCBaseEditText getEtInputContent() {
        return etInputContent;
    }

    /**
     * Holder left of the field for extra views, such as a country code or an avatar.
     */
    public final ViewGroup getVEmptyContainer() {
        return vEmptyContainer;
    }

    public final List<ValidationPattern> getValidationPatterns() {
        return validationPatterns;
    }

    public final InputLayoutListener getMEventListener() {
        return mEventListener;
    }

    public final void setMEventListener(InputLayoutListener listener) {
        this.mEventListener = listener;
    }

    public final void setErrorMessageType(InputError.InputErrorType errorMessageType) {
        this.errorMessageType = errorMessageType;
    }

    /**
     * True when every validation pattern is found in the current text; a pattern anchors itself
     * with ^ and $ where it must match the whole text.
     */
    public final boolean isInputValid() {
        String input = String.valueOf(etInputContent.getText());
        for (ValidationPattern pattern : validationPatterns) {
            if (!Pattern.compile(pattern.getPattern()).matcher(input).find()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A valid input also clears the error line.
     */
    public final void setValidInput(boolean validInput) {
        this.validInput = validInput;
        if (validInput) {
            clearError();
        }
    }

    public final boolean isValid() {
        return validInput;
    }

    /**
     * Checks the text now; an empty or unmatched text shows the error message type.
     */
    public final boolean validate() {
        boolean valid = etInputContent.getText().length() > 0 && isInputValid();
        if (valid) {
            setValidInput(true);
        } else if (errorMessageType != null) {
            showInputError(errorMessageType);
        }
        return valid;
    }

    public final void showInputError(InputError.InputErrorType errorType) {
        validInput = false;
        tvInputError.setText(errorType.getMessageRes());
        tvInputError.setVisibility(VISIBLE);
    }

    public final void clearError() {
        tvInputError.setVisibility(GONE);
    }

    /**
     * Runs the text check again for the current text, as if it had just been typed.
     */
    public final void refreshState() {
        if (mEventListener != null) {
            mEventListener.onTextChanged(String.valueOf(etInputContent.getText()));
        }
    }
}
