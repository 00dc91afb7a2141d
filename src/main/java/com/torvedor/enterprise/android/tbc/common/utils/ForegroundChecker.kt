/*
 * Reports whether a process named exactly as the app's package has foreground importance; a null
 * process list counts as not foreground, and processes with other names never match.
 */
package com.torvedor.enterprise.android.tbc.common.utils

import android.app.ActivityManager
import android.content.Context

class ForegroundChecker {
    companion object {
        fun isAppInForeground(context: Context): Boolean {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            return am.runningAppProcesses?.any {
                    process -> process.processName == context.packageName && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND } ?: false
        }
    }
}
