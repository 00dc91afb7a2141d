/*
 * Callback for item clicks and long clicks with the item's position, and for taps on a text view.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui;

import android.view.View;
import android.widget.TextView;

public interface ItemActionListener {
    void onItemClick(View itemView, int position);

    void onItemLongClick(View itemView, int position);

    void onTextClick(TextView textView);
}
