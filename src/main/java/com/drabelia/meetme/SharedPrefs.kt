package com.drabelia.meetme

import android.content.Context

/**
 * Keeps the API server's token in the prefs file that AuthActivity names.
 */
object SharedPrefs {
    private const val APP_PREFERENCES = "mysettings"
    private const val SERVER_TOKEN = "server_token"

    fun setServerToken(token: String?, context: Context) {
        context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(SERVER_TOKEN, token)
            .apply()
    }

    /**
     * "" when no token has been saved yet.
     */
    fun getServerToken(context: Context): String {
        return context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE)
            .getString(SERVER_TOKEN, "") ?: ""
    }
}
