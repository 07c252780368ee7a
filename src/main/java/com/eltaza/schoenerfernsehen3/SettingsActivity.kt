/*
 * Builds the settings screen as a header-based preference activity whose headers open one of two
 * nested preference fragments. The general fragment loads its XML and switches off the
 * picture-in-picture option on devices without that feature. The station fragment fills its
 * language list from the station database on a background thread. Back on the main thread, it ties
 * the custom sort editor's enabled state to the sort choice and opens the station manager screens
 * on click. Both fragments answer the home button by starting this activity again, while the
 * activity itself navigates up. The companion supplies a summary-updating listener and the tablet
 * test that decides multi-pane layout.
 */
package com.eltaza.schoenerfernsehen3

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceActivity
import android.view.MenuItem
import androidx.core.app.NavUtils
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragment
import androidx.preference.SwitchPreference
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.database.dao.StationDao
import com.eltaza.schoenerfernsehen3.database.repository.StationRepository
import com.eltaza.schoenerfernsehen3.preferences.AppCompatPreferenceActivity

class SettingsActivity : AppCompatPreferenceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        actionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Returns true for home in every case, so the event is consumed even when navigation up is
     * taken.
     */
    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            // fall back to navigating up when no one else handled the home button
            if (!super.onMenuItemSelected(featureId, item)) {
                NavUtils.navigateUpFromSameTask(this)
            }
            return true
        }
        return super.onMenuItemSelected(featureId, item)
    }

    override fun onIsMultiPane(): Boolean {
        // Two panes, with headers beside content, are used only on extra-large screens.
        return isXLargeTablet(this)
    }

    override fun onBuildHeaders(target: List<PreferenceActivity.Header>) {
        loadHeadersFromResource(R.xml.pref_headers, target)
    }

    override fun isValidFragment(fragmentName: String?): Boolean {
        // Only these fragment names may be launched from the headers, and PreferenceActivity
        // refuses any other; two of them are matched by nested class names written as text.
        return (PreferenceFragment::class.java.name == fragmentName || GeneralPreferenceFragment::class.java.name == fragmentName || StationPreferenceFragment::class.java.name == fragmentName || "com.eltaza.schoenerfernsehen3.SettingsActivity\$DataSyncPreferenceFragment" == fragmentName || "com.eltaza.schoenerfernsehen3.SettingsActivity\$NotificationPreferenceFragment" == fragmentName)
    }

    /**
     * This fragment shows general preferences only.
     */
    class GeneralPreferenceFragment : PreferenceFragment() {
        /**
         * setHasOptionsMenu routes the home button to onOptionsItemSelected below.
         */
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.pref_general)
            setHasOptionsMenu(true)
            // On devices lacking picture-in-picture, the pip switch is forced off and greyed out,
            // so its stored value cannot be turned on from here.
            if (!activity.packageManager
                    .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
            ) {
                // disable pip option if there is no such feature on the device
                (findPreference<Preference>("pip") as SwitchPreference).isChecked = false
                findPreference<Preference>("pip")!!.isEnabled = false
            }
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            val id = item.itemId
            if (id == android.R.id.home) {
                // Home opens a fresh SettingsActivity instead of popping back, and returning true
                // stops the event here.
                startActivity(Intent(activity, SettingsActivity::class.java))
                return true
            }
            return super.onOptionsItemSelected(item)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

    }

    /**
     * This fragment shows station preferences only.
     */
    class StationPreferenceFragment : PreferenceFragment() {
        override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.pref_stations)
            setHasOptionsMenu(true)

            // The database is read off the main thread; only the later listener setup is posted
            // back to the main looper.
            Thread(object : Runnable {
                override fun run() {
                    val dao: StationDao =
                            StationRepository.getInstance(activity)
                                    .stationDao
                    val languages = dao.getLanguages()
                    val languagePref =
                            findPreference<Preference>("channel.language") as MultiSelectListPreference?
                    val languageNames = arrayOfNulls<CharSequence>(languages.size)
                    val languageCodes = arrayOfNulls<CharSequence>(languages.size)
                    // Each entry value is the raw code, and known codes get a readable label, e.g.
                    // de is shown as Deutsch, while an unlisted code such as xx is shown as xx.
                    for (i in languages.indices) {
                        languageCodes[i] = languages[i]
                        languageNames[i] = languages[i]
                        when (languages[i]) {
                            "at" -> languageNames[i] = "Österreich"
                            "de" -> languageNames[i] = "Deutsch"
                            "us" -> languageNames[i] = "American"
                            "uk" -> languageNames[i] = "English"
                            "ch" -> languageNames[i] = "Schweiz"
                            "fr" -> languageNames[i] = "Français"
                        }
                    }
                    // Entries and values are set from the worker thread, and both arrays have one
                    // slot per language returned.
                    languagePref!!.entries = languageNames
                    languagePref.entryValues = languageCodes
                    Handler(Looper.getMainLooper()).post {
                        val sortPref =
                                findPreference<Preference>("channel.sort") as ListPreference?
                        val sortEditPref =
                                findPreference<Preference>("channel.sort.edit")
                        // The editor is enabled only while the sort value is CUSTOM: first from
                        // the stored value, then from each accepted change, so switching to
                        // another value disables it.
                        sortEditPref!!.isEnabled = (sortPref!!.value
                                == "CUSTOM")
                        sortPref.onPreferenceChangeListener =
                                Preference.OnPreferenceChangeListener { preference, newValue ->
                                    sortEditPref.isEnabled = newValue == "CUSTOM"
                                    // Returning true lets the new sort value be saved.
                                    true
                                }
                        // The custom-order editor and the favourites entry open two different
                        // station manager activities.
                        sortEditPref.onPreferenceClickListener =
                                Preference.OnPreferenceClickListener {
                                    startActivity(
                                            Intent(
                                                    activity,
                                                    StationManagerActivity2::class.java
                                            )
                                    )
                                    true
                                }
                        val sortFavsPref =
                                findPreference<Preference>("channel.sort.favs")
                        sortFavsPref!!.onPreferenceClickListener =
                                Preference.OnPreferenceClickListener {
                                    startActivity(
                                            Intent(
                                                    activity,
                                                    StationManagerActivity::class.java
                                            )
                                    )
                                    true
                                }
                    }
                }
            }).start()
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            val id = item.itemId
            if (id == android.R.id.home) {
                // Same home handling as in the general fragment.
                startActivity(Intent(activity, SettingsActivity::class.java))
                return true
            }
            return super.onOptionsItemSelected(item)
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

    }

    companion object {
        /**
         * A preference value change listener that updates the preference's summary
         * to reflect its new value.
         */
        @JvmField
        val sBindPreferenceSummaryToValueListener =
                Preference.OnPreferenceChangeListener { preference, value ->
                    val stringValue = value.toString()
                    if (preference is ListPreference) {
                        // For list preferences, look up the correct display value in
                        // the preference's 'entries' list.
                        val index = preference.findIndexOfValue(stringValue)
                        // Set the summary to reflect the new value.
                        preference.setSummary(
                                if (index >= 0) preference.entries[index] else null)
                    } else {
                        // For all other preferences, set the summary to the value's
                        // simple string representation.
                        preference.summary = stringValue
                    }
                    // An unknown list value gives index -1 and an empty summary; returning true
                    // lets the value be stored.
                    true
                }

        /**
         * Helper method to determine if the device has an extra-large screen.
         */
        fun isXLargeTablet(context: Context): Boolean {
            // The mask keeps only the screen size bits, so e.g. a large layout stays below the
            // xlarge constant and returns false.
            return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE
        }
    }
}
