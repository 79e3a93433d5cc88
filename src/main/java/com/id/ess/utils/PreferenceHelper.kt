/*
 * Wraps one private SharedPreferences file named after the package. The overloads pick Boolean or
 * String by the type of the default.
 */
package com.id.ess.utils

import android.content.Context
import android.content.SharedPreferences

/** Boolean and String values under the keys of [ConstantData], in the app's shared preferences. */
object PreferenceHelper {
    /**
     * Set by init, which EssApplication.onCreate calls. Any read or write before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    }

    fun read(key: String, value: Boolean) = preferences.getBoolean(key, value)

    fun read(key: String, value: String?) = preferences.getString(key, value)

    /**
     * apply writes to disk in the background, yet the next read already sees the new value.
     */
    fun write(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun write(key: String, value: String?) = preferences.edit().putString(key, value).apply()
}
