package com.eltaza.schoenerfernsehen3.preferences

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import android.preference.PreferenceManager

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup

import com.eltaza.schoenerfernsehen3.utils.LogUtils

/**
 * Shows each preference's stored value as its summary and keeps "radio_" checkboxes exclusive
 * within their group.
 */
class BasePreferenceFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {
    // the activity is only available once the fragment is attached
    val sharedPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(activity)
    }
    var doNotRegister = false

    /**
     * Walks p and all nested groups. A null key only refreshes summaries; a "radio_" key also
     * updates the checkboxes of that key's group. p must be a PreferenceGroup, otherwise the cast
     * throws.
     */
    fun initializePreference(
        p:Preference?,
        key:String?
    ) {
        if (p == null) return
        val group = p as PreferenceGroup
        val count = group.preferenceCount
        for (i in 0 until count) {
            val next = group.getPreference(i)
            if (next is PreferenceGroup)
                initializePreference(next,key)
           else if (next is EditTextPreference) {
                // don't show the password (androidx keeps no input type here, so the key tells)
                if (next.key.contains("password", true)) next.summary =
                    if (sharedPreferences.contains(next.key) == true) "**********" else next.summary else next.summary =
                    sharedPreferences.getString(
                        next.key,
                        next.summary?.toString() ?: ""
                    )
            }
            else if (next is CheckBoxPreference) {
                val k = next.key
                if (key != null && key.startsWith("radio_") && k.startsWith("radio_")) {
                    // Keys split on "_" into at most three parts and the middle part names the
                    // group, so "radio_quality_high" belongs to "quality".
                    val me = k.split("_".toRegex(), 3).toTypedArray()[1]
                    val changed = key.split("_".toRegex(), 3).toTypedArray()[1]

                    // we want to uncheck all other radio buttons and deal with the newly changed one when we process the preference change
                    // but we don't want this onPreferenceChange callback to respond to that action
                    doNotRegister = true
                    // Only the changed key stays checked; boxes of other groups keep their state.
                    if (me == changed) next.isChecked = key == k

                    doNotRegister = false
                }
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState:Bundle?, rootKey:String?) {
        val args = arguments
        if (args != null) {
            // The listener is registered only when arguments are present.
            sharedPreferences.registerOnSharedPreferenceChangeListener(this)
            if (args.containsKey("resource")) {
                val res = resources
                // getIdentifier returns 0 when no xml resource has that name.
                addPreferencesFromResource(
                    res.getIdentifier(
                        args.getString("resource"),
                        "xml",
                        context!!.packageName
                    )
                )
            } else {
                LogUtils.log("SETTINGS", "E::No preference?!")
                if (activity!=null) activity!!.finish()
            }
        }
        // initialize all values
        initializePreference(preferenceScreen, null)
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences:SharedPreferences?,
        key:String?
    ) {
        // True while radio boxes are being rewritten, so change events raised during that rewrite
        // are ignored.
        if (doNotRegister) return
        initializePreference(preferenceScreen, key)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Registered in onCreatePreferences, which runs once per fragment.
        if (arguments != null) sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }
}
