/*
 * Sets up the app at launch: it starts time-zone support, loads stored consent choices, grants two
 * Google packages access to the app's default slice, and registers remote config defaults. It then
 * turns Firebase Analytics and Crashlytics on or off according to that consent.
 * ConsentHelper.populate must run before the consent loop and the hasConsent checks, since both
 * read what it loads. The static fields hold app-wide settings that other code can read.
 */
package com.eltaza.schoenerfernsehen3;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import androidx.multidex.MultiDexApplication;
import androidx.slice.SliceManager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mobfox.sdk.bannerads.Banner;
import com.eltaza.SchoenerFernsehen3.R;
import com.eltaza.schoenerfernsehen3.utils.LogUtils;
import com.eltaza.schoenerfernsehen3.utils.Utils;

import dae.gdprconsent.ConsentHelper;

import io.fabric.sdk.android.Fabric;

import net.danlew.android.joda.JodaTimeAndroid;

public final class App extends MultiDexApplication
{
    public static String API_KEY;

    /**
     * FIREBASE_ADVERTS starts as FIREBASE_AD_DEFAULT (2); FIREBASE_AD_ON (1) is the other defined
     * value.
     */
    public static final int FIREBASE_AD_ON      = 1;
    public static final int FIREBASE_AD_DEFAULT = 2;

    /**
     * 3600 seconds is one hour.
     */
    public static final long FIREBASE_CACHE_SECONDS = 3600;

    public static int FIREBASE_ADVERTS = FIREBASE_AD_DEFAULT;

    @Override
    public void onCreate()
    {
        final Context context = getApplicationContext();

        JodaTimeAndroid.init(context);

        // Loads consentCache, which the logging loop and both hasConsent checks below read.
        ConsentHelper.populate(getApplicationContext());

        addSliceToPlayer();

        // NetworkSecurityPolicy.isCleartextTrafficPermitted is only available from API 23 (M), so
        // older devices skip this log line.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            LogUtils.log("SECURITY", "V::ClearText=" + NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted());
        }

        // Registers the defaults before any fetch, so reads made before a fetch completes return
        // the XML values.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);

        super.onCreate();

        Banner.loc = true;

        for(String consent : ConsentHelper.consentCache.keySet())
        {
            LogUtils.log("CONSENT", "V::" + consent + "=" + ConsentHelper.consentCache.get(consent));
        }

        if(ConsentHelper.hasConsent("FIREBASE_STATISTICS_2"))
        {
            LogUtils.log("CONSENT", "W::Firebase Statistics ON");

            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        }
        else
        {
            LogUtils.log("CONSENT", "W::Firebase Statistics OFF");

            // Without consent, any analytics data already collected is reset and then collection
            // is switched off.
            FirebaseAnalytics.getInstance(this).resetAnalyticsData();

            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        if(ConsentHelper.hasConsent("FIREBASE_CRASH_2"))
        {
            Utils.isDebug();

            LogUtils.log("CONSENT", "W::Firebase Crash ON");
            // Crashlytics is only started through Fabric when crash consent exists, so no crash
            // reporter runs otherwise.
            Fabric.with(this, new Crashlytics());
        }
        else
        {
            LogUtils.log("CONSENT", "W::Firebase Crash OFF");
        }

        Utils.isDebug();
    }

    private void addSliceToPlayer()
    {
        SliceManager sliceManager = SliceManager.getInstance(this);

        // Lets the Google search app and Play services bind the slice at the content URI ending in
        // /default.
        sliceManager.grantSlicePermission("com.google.android.googlequicksearchbox", Uri.parse("content://com.eltaza.schoenerfernse" +
                                                                                               "hen3/default"));

        sliceManager.grantSlicePermission("com.google.android.gms", Uri.parse("content://com.eltaza.schoenerfernse" +
                                                                              "hen3/default"));
    }
}
