/*
 * Sends debug and error messages to Android's Log under one shared tag.
 */
package com.drabelia.meetme

import android.util.Log

object Logger {
    private const val TAG = "myLog"

    fun test(message: String) {
        Log.d(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }
}
