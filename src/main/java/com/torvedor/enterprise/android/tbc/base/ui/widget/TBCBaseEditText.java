/*
 * AppCompat edit text that only forwards its constructors; the shorter ones fill in a null
 * attribute set and the AppCompat editTextStyle attribute, so fields created in code still get the
 * theme's edit text style.
 */
package com.torvedor.enterprise.android.tbc.base.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's EditText, the input field of every InputLayoutView.
 */
public class TBCBaseEditText extends AppCompatEditText {

    public TBCBaseEditText(Context context) {
        this(context, null);
    }

    public TBCBaseEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public TBCBaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
