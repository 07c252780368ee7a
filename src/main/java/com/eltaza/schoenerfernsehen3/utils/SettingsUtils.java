package com.eltaza.schoenerfernsehen3.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingsUtils {
    public static SettingsUtils mInstance = null;
    public WeakReference<Context> mContext = null;
    public boolean mIsInitialized = false;
    public SharedPreferences mPrefs = null;
    @NonNull public List<SettingsDefinition> mKeys = new ArrayList<>();
    @NonNull public final Object mKeyLock = new Object();

    /**
     * The first call's context is held only weakly and used only for initialization; contexts
     * passed on later calls are ignored.
     */
    @NonNull
    public static SettingsUtils getInstance(final @NonNull Context context) {
        if (null == mInstance) {
            // To make thread safe. Actually, in this case is it required.
            synchronized (SettingsUtils.class) {
                // To check already instance is created or not.
                if (null == mInstance) {
                    mInstance = new SettingsUtils();
                }
            }
        }

        if (!mInstance.mIsInitialized) {
            // For weak reference to the Context:
            // We don't destroy instance, so the instance might be alive even if A.getInstance
            // was called with reference to activity A.
            // We don't (?) want activity A remain alive because of that, consequently keep weak reference to the Context.
            mInstance.mContext = new WeakReference<>(context);
            // Used for default AppCompat preferences even if there's no app settings activity:
            mInstance.mPrefs = PreferenceManager.getDefaultSharedPreferences(mInstance.mContext.get());
            // Prepare prefs map:
            mInstance.initKeys();
            // refreshData must follow initKeys, because it only reads keys already in mKeys.
            // Values load once here; later preference changes need an explicit refreshData().
            mInstance.refreshData();
            mInstance.mIsInitialized = true;
        }
        return mInstance;
    }


    /**
     * Example:
     * get<Boolean>(Key.PIP)
     *
     * @param key string of a preference
     * @param <T> type of a preference. MUST be specified on call, cannot be omitted!!!
     * @return value for preference key as type T
     *
     */
    @NonNull
    public <T> T get(@NonNull final String key) {
        // The search is linear, and the first matching entry wins.
        synchronized (mKeyLock) {
            for (SettingsDefinition def : mKeys) {
                if (def.mKey.equals(key)) {
                    //noinspection unchecked
                    return (T) def.mValue;
                }
            }
        }
        // An unknown key throws rather than returning null. A wrong T surfaces as
        // ClassCastException at the caller's assignment, not here.
        throw new RuntimeException("Missing preference key: '" + key + "'");
    }

    /**
     * mType decides how refreshData reads the preference. mValue holds the default until
     * refreshData replaces it with the stored value.
     */
    private final class SettingsDefinition {
        @NonNull public String mKey;
        @NonNull public Class mType;
        @NonNull public Object mValue;

        public <T> SettingsDefinition(@NonNull String key, @NonNull Class<T> type, @NonNull T value) {
            mKey = key;
            mType = type;
            mValue = value;
        }

        @Override
        public String toString() {
            return mKey + "(" + mType.getSimpleName() + ")=" + mValue;
        }
    }

    /**
     * These strings are the SharedPreferences keys, so renaming one leaves values stored under the
     * old key unread.
     */
    public static class Key {
        public static String UPDATES_ENABLED = "check_version";
        public static String UPDATES_PERIODIC = "check_version_background";
        public static String UPDATES_REPEATING = "check_version_always";
        public static String PIP = "pip";
    }

    /**
     * New entries are appended without clearing, so a second call duplicates every entry.
     */
    public final SettingsUtils initKeys() {
        synchronized (mKeyLock) {
            // Initialize keys here. Data will be collected with refreshData() method
            mKeys.add(new SettingsDefinition(Key.UPDATES_ENABLED, Boolean.class, true));
            mKeys.add(new SettingsDefinition(Key.UPDATES_PERIODIC, Boolean.class, true));
            mKeys.add(new SettingsDefinition(Key.UPDATES_REPEATING, Boolean.class, true));
            // All four default to true when nothing is stored.
            mKeys.add(new SettingsDefinition(Key.PIP, Boolean.class, true));
            return this;
        }
    }

    public void print() {
        synchronized (mKeyLock) {
            LogUtils.log("PREFS","I::-> Preferences list starts");
            for (SettingsDefinition cp : mKeys) {
                LogUtils.log("PREFS","V:: ¤ " + cp.toString());
            }
            LogUtils.log("PREFS","I::<- Preferences list ends");
        }
    }

    /**
     * Integer and Long are stored as text and parsed: stored "30" gives 30. A missing value falls
     * back to the default's text, e.g. 5 as "5". Non-numeric text throws NumberFormatException,
     * and other types keep their defaults.
     */
    @SuppressWarnings("UnusedReturnValue")
    public SettingsUtils refreshData() {
        synchronized (mKeyLock) {
            for (SettingsDefinition def : mKeys) {
                LogUtils.log("PREFS","V::Getting pref for: '" + def.mKey + "' type='" + def.mType.getSimpleName() + "'");
                if (Boolean.class.equals(def.mType)) {
                    // getBoolean throws ClassCastException if the key holds a non-boolean value.
                    def.mValue = mPrefs.getBoolean(def.mKey, (Boolean) def.mValue);
                } else if (String.class.equals(def.mType)) {
                    def.mValue = mPrefs.getString(def.mKey, (String) def.mValue);
                } else if (Integer.class.equals(def.mType)) {
                    def.mValue = Integer.parseInt(mPrefs.getString(def.mKey, String.valueOf(def.mValue)));
                } else if (Long.class.equals(def.mType)) {
                    def.mValue = Long.parseLong(mPrefs.getString(def.mKey, String.valueOf(def.mValue)));
                }
            }
            return this;
        }
    }
}
