package com.torvedor.enterprise.android.tbc.utils.ui.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.LinearLayout
import com.torvedor.enterprise.android.tbc.common.utils.ui.display.DisplayHelper

object BottomButtonKeyboardHelper {

    /**
     * The bottom button must sit in a LinearLayout, or the cast throws. Each call adds another
     * listener that is never removed.
     */
    fun adjustBottomMargin(activity: Activity, bottomButton: View) {
        // Read once, so later layouts restore this baseline rather than an already-lifted margin.
        val bottomMargin = (bottomButton.layoutParams as LinearLayout.LayoutParams).bottomMargin
        val window = activity.window
        val rootView = window.decorView.findViewById<View>(android.R.id.content)
        if (rootView != null) {
            val viewTreeObserver = rootView.viewTreeObserver
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnGlobalLayoutListener(BottomMarginListener(window, bottomButton, bottomMargin))
            }
        }
    }

    // Lifts the bottom button above the soft keyboard when it takes more than 15% of the screen height
    private class BottomMarginListener(private val window: Window,
                                       private val bottomButton: View,
                                       private val bottomMargin: Int) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val r = Rect()
            window.decorView.getWindowVisibleDisplayFrame(r)
            val totalHeight = DisplayHelper.getHeight()
            // E.g. totalHeight 2000 and r.bottom 1200 give 800, which exceeds the 300 threshold,
            // so the margin becomes 800 plus the baseline.
            val heightDiff = totalHeight - r.bottom
            val newMargin = if (heightDiff > totalHeight * 0.15) heightDiff + bottomMargin else bottomMargin
            val layoutParams = bottomButton.layoutParams as LinearLayout.LayoutParams
            // Setting the params asks for another layout, so they are set only when the margin
            // changes; otherwise every layout would start the next one.
            if (layoutParams.bottomMargin != newMargin) {
                layoutParams.bottomMargin = newMargin
                bottomButton.layoutParams = layoutParams
            }
        }

    }

}
