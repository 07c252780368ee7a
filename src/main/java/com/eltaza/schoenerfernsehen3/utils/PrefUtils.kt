package com.eltaza.schoenerfernsehen3.utils

import android.content.Context

import java.util.HashMap

/**
 * Handles SharedPrefs read/write/delete
 */
object PrefUtils {
    @JvmField
    var GLOBAL_EXPIRY_PREFERENCES = "com.eltaza.otr.global.expiry"
    @JvmField
    var GLOBAL_PREFERENCES = "com.eltaza.otr.global"
    @JvmField
    val mMap: HashMap<String, Any> = HashMap()

    /**Get data from shared preferences, if no data exist at key, will use the given default value
     *@param context Context
     * @param key String
     */
    @JvmStatic
    fun <T> load(context: Context, key: String, defaultValue: T): T {
        // mMap entries take precedence over stored prefs; save never fills mMap, only delete
        // clears it.
        return if (mMap.containsKey(key)) {
            // The cast is unchecked, so T must match the stored type.
            mMap[key]!! as T
        } else {
            context.getSharedPreferences(GLOBAL_PREFERENCES, Context.MODE_PRIVATE)
                    .run {
                        // A missing key returns defaultValue, even when that default is null.
                        if (!contains(key))
                            defaultValue
                        else
                            all[key]!! as T
                    }
        }
    }

    /**Saves the data to the shared preferences at the given key
     *
     * @param value T
     * @param key String
     */
    @JvmStatic
    fun <T> save(context: Context, key: String, value: T) {
        // apply() writes asynchronously without reporting failure.
        context.getSharedPreferences(GLOBAL_PREFERENCES, Context.MODE_PRIVATE)
            .edit().apply {
                when (value) {
                    // Null removes the key; values of other types are not written at all.
                    null -> remove(key)
                    is Boolean -> putBoolean(key, value)
                    is String -> putString(key, value)
                    is Long -> putLong(key, value)
                    is Float -> putFloat(key, value)
                    is Int -> putInt(key, value)
                    else -> {
                    }
                }
            }.apply()
    }


    /**Delete the data for the given keys
     *
     * @param keys Array<out String>
     */
    @JvmStatic
    fun delete(context: Context, vararg keys: String) {
        context.getSharedPreferences(GLOBAL_PREFERENCES, Context.MODE_PRIVATE)
            .edit().apply {
                for (key in keys) {
                    mMap.remove(key)
                    remove(key)
                }
            }.apply()
        // The same keys are also cleared from the expiry preferences.
        context.getSharedPreferences(GLOBAL_EXPIRY_PREFERENCES, Context.MODE_PRIVATE)
            .edit().apply {
                for (key in keys) {
                    remove(key)
                }
            }.apply()
    }
}
