/*
 * Builds a single centred numeric EditText in code and places it inside a FrameLayout. A
 * one-character length filter limits what the field can hold. A text watcher and an editor-action
 * listener both report through the one listener set by setMOnVerificationInputListener. The field
 * is read with getCodeInput and emptied with clearCode.
 */
package com.torvedor.enterprise.android.tbc.login.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One digit of a verification code: a one-character number field. Typing a character and the
 * keyboard's editor action are reported to the OnVerificationInputListener.
 */
public final class VerificationInputView extends FrameLayout {

    private final EditText etInput;
    private OnVerificationInputListener mOnVerificationInputListener;

    /**
     * Both shorter constructors pass 0 as defStyleAttr, so no theme default style is applied to
     * the frame.
     */
    public VerificationInputView(Context context) {
        this(context, null, 0);
    }

    public VerificationInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        etInput = new EditText(context);
        etInput.setGravity(Gravity.CENTER);
        etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter(1) rejects input once the field holds a character, so a second digit typed
        // into a full field is dropped rather than replacing the first.
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        // The field fills the whole frame, so the frame's size sets the digit box.
        addView(etInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field reports nothing; only a typed character is passed on.
                if (s.length() > 0 && mOnVerificationInputListener != null) {
                    // The length filter keeps s to at most one character, so charAt(0) is the
                    // whole input.
                    mOnVerificationInputListener.onCharEntered(s.charAt(0));
                }
            }
        });
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // With no listener set, the action is swallowed without effect.
                if (mOnVerificationInputListener != null) {
                    mOnVerificationInputListener.onEditorAction2(v, actionId, event);
                }
                // Returning true consumes every editor action, so the default handling, such as
                // moving focus on IME_ACTION_NEXT, does not run; the listener has to do it.
                return true;
            }
        });
    }

    public final EditText getEtInput() {
        return etInput;
    }

    public final String getCodeInput() {
        return etInput.getText().toString();
    }

    public final void clearCode() {
        // This runs the text watcher too, but an empty field gives the listener no callback.
        etInput.setText("");
    }

    /**
     * The keyboard action of the field, e.g. EditorInfo.IME_ACTION_NEXT or IME_ACTION_DONE.
     */
    public final void setImeAction(int imeAction) {
        // This replaces the whole imeOptions value, so flags set earlier are lost.
        etInput.setImeOptions(imeAction);
    }

    public final void setMOnVerificationInputListener(OnVerificationInputListener listener) {
        mOnVerificationInputListener = listener;
    }

    public interface OnVerificationInputListener {
        void onEditorAction2(View view, int id, KeyEvent keyEvent);

        void onCharEntered(char char1);
    }
}
