/*
 * Writes tagged messages to Android's log, prefixing each with the calling class, method and line
 * taken from a fresh stack trace; the companion's process-wide debug flag only sets the default
 * for loggers made by create.
 */
package com.torvedor.enterprise.android.tbc.common.cache

import android.util.Log

open class Logger(
    private val logTag: String,
    private val enabled: Boolean
) {
    companion object {
        private var debugEnabled = false
        fun setDebugEnabled(enabled: Boolean) {
            debugEnabled = enabled
        }

        fun isDebugEnabled(): Boolean = debugEnabled

        /**
         * The flag is read when create is called, so loggers made before enableDebug stay silent.
         */
        @JvmOverloads
        fun create(logTag: String, isDebugEnabled: Boolean = isDebugEnabled()) = Logger(logTag, isDebugEnabled)

        fun enableDebug() {
            setDebugEnabled(true)
        }
    }

    fun verbose(msg: String) {
        if (enabled)
            Log.v(logTag, getCallerTag() + msg)
    }

    fun debug(msg: String) {
        if (enabled)
            Log.d(logTag, getCallerTag() + msg)
    }

    fun info(msg: String) {
        if (enabled)
            Log.i(logTag, getCallerTag() + msg)
    }

    fun error(msg: String) {
        if (enabled)
            Log.e(logTag, getCallerTag() + msg)
    }

    fun logThrowable(throwable: Throwable) {
        if (enabled)
            Log.e(logTag, getCallerTag(), throwable)
    }

    /**
     * Yields for example "[a.B.run line:42] " for class com.a.B, since text up to the first dot is
     * dropped; idx 2 holds only when called straight from a logging method.
     */
    private fun getCallerTag(): String {
        // frame 0 is this method, frame 1 the logging method, frame 2 its caller
        val idx = 2
        val trace = Exception("Log!!").stackTrace
        val thisFileName = trace[idx].className.substring(trace[idx].className.indexOf(".") + 1)
        val thisMethodName = trace[idx].methodName
        val lineNumber = trace[idx].lineNumber
        return "[%s line:%d] ".format("$thisFileName.$thisMethodName", lineNumber)
    }
}
