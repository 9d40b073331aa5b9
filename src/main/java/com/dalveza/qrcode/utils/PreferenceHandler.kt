/*
 * Reads each flag with the caller's default when its key is absent, and writes it with apply,
 * which updates the in-memory values at once and saves the file in the background.
 */
package com.dalveza.qrcode.utils

import android.content.Context

/**
 * Reads and writes the app's flags in its default SharedPreferences file.
 */
object PreferenceHandler {

    private fun preferences(context: Context) =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun readBoolean(context: Context, key: String, defaultValue: Boolean): Boolean {
        return preferences(context).getBoolean(key, defaultValue)
    }

    fun writeBoolean(context: Context, key: String, value: Boolean) {
        preferences(context).edit().putBoolean(key, value).apply()
    }
}
