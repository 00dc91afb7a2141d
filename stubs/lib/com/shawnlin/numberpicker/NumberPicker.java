// Stand-in for com.shawnlin.numberpicker.NumberPicker (ShawnLin NumberPicker, not served here):
// the platform NumberPicker has every member the app calls (value, min/max, displayed values).
package com.shawnlin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
