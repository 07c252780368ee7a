package com.eltaza.schoenerfernsehen3.preferences

import android.preference.PreferenceActivity

/**
 * The base of SettingsActivity: a PreferenceActivity with headers. SettingsActivity uses the
 * framework action bar (`actionBar`), so its theme must be a framework theme with a title bar
 * (not an AppCompat one), and it names `preferenceTheme` for the androidx preference fragments.
 */
open class AppCompatPreferenceActivity : PreferenceActivity()
