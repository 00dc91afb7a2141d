package com.torvedor.enterprise.android.tbc.common.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCBaseEditText;

/**
 * EditText that reports the back key pressed while the keyboard is up, which closes the keyboard
 * without any other callback.
 */
public class TBCEditText extends TBCBaseEditText {

    public interface KeyboardCallback {
        void onKeyboardBack();
    }

    private KeyboardCallback keyboardCallBack;

    public TBCEditText(Context context) {
        super(context);
    }

    public TBCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TBCEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KeyboardCallback getKeyboardCallBack() {
        return keyboardCallBack;
    }

    public void setKeyboardCallBack(KeyboardCallback keyboardCallBack) {
        this.keyboardCallBack = keyboardCallBack;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Reported once, on the key release; the keyboard itself still handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && keyboardCallBack != null) {
            keyboardCallBack.onKeyboardBack();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
