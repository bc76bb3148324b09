/*
 * Writes to Logcat at error or info level; JvmStatic lets Java call these without going through
 * INSTANCE.
 */
package com.dalsazo.core.utils

import android.util.Log

/**
 * 日志工具,统一的 tag
 */
object DDLog {

    private const val TAG = "DDLog"

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    @JvmStatic
    fun i(msg: String) {
        Log.i(TAG, msg)
    }
}
