/*
 * Static helpers for the soft keyboard, screen width, the device's ANDROID_ID setting and a fixed
 * push channel name. Each keyboard helper gets InputMethodManager from the given context and does
 * nothing when the target view, or context, is null.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager

class DeviceUtils {

    companion object {
        fun showKeyboard(context: Context, view: View?) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).also { imm ->
                view?.also { target ->
                    target.requestFocus()
                    // Focus is requested first so the keyboard attaches to this view; flags are 0.
                    imm.showSoftInput(target, 0)
                }
            }
        }

        fun hideKeyboardFromFocus(activity: Activity) {
            // If nothing in the activity has focus, currentFocus is null and nothing is hidden.
            hideKeyboard(activity, activity.currentFocus)
        }

        /**
         * Hides by the view's window token with HIDE_NOT_ALWAYS.
         */
        fun hideKeyboard(context: Context?, view: View?) {
            context?.also { activityContext ->
                (activityContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).also { imm ->
                    view?.also { target ->
                        imm.hideSoftInputFromWindow(target.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                }
            }
        }

        fun toggleKeyboard(activity: Activity) {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).also { imm ->
                if (imm.isActive) {
                    // Toggles only while an input method is active.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                }
            }
        }

        val pushChannel: String
            get() = "GCM"

        /**
         * Width in pixels, from the resources' display metrics.
         */
        fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels

        fun getAndroidId(context: Context): String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    }
}
