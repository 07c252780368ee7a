/*
 * A list pre-filled, in order, with five GDPR consent requests: age, basic app, Firebase
 * statistics, Firebase crash and ads. Each is built from a string identifier, three booleans, a
 * string, four resource strings and a reference URL.
 */
package com.eltaza.schoenerfernsehen3.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.eltaza.SchoenerFernsehen3.R;

import dae.gdprconsent.ConsentRequest;

import java.util.ArrayList;

public class MyConsent extends ArrayList<ConsentRequest> {

    /**
     * The context is used only to resolve strings during construction and isn't stored. The labels
     * therefore keep whatever language was active when the list was built.
     */
    public MyConsent(@NonNull Context context) {
        super();
        add(new ConsentRequest("AGE_16_2", false, false, true, "2018-05-09", context.getString(R.string.age_title), context.getString(R.string.age_category), context.getString(R.string.age_what), context.getString(R.string.age_why), "https://gdpr-info.eu/art-8-gdpr/"));
        add(new ConsentRequest("BASIC_APP_3", false, false, true, "2018-05-22", context.getString(R.string.basic_title), context.getString(R.string.basic_category), context.getString(R.string.basic_what), context.getString(R.string.basic_why), "https://www.provider.example/v2/?go=contact&tab=gdpr"));
        // The two Firebase requests are the only ones whose third boolean argument is false. The
        // age, basic and ads requests pass true there.
        add(new ConsentRequest("FIREBASE_STATISTICS_2", false, false, false, "2018-05-08", context.getString(R.string.fb_stats_title), context.getString(R.string.fb_stats_category), context.getString(R.string.fb_stats_what), context.getString(R.string.fb_stats_why), "https://firebase.google.com/support/privacy/"));
        add(new ConsentRequest("FIREBASE_CRASH_2", false, false, false, "2018-05-07", context.getString(R.string.fb_crash_title), context.getString(R.string.fb_crash_category), context.getString(R.string.fb_crash_what), context.getString(R.string.fb_crash_why), "https://firebase.google.com/support/privacy"));
        add(new ConsentRequest("ADS_2", false, false, true, "2018-05-11", context.getString(R.string.fb_ads_title), context.getString(R.string.fb_ads_category), context.getString(R.string.fb_ads_what), context.getString(R.string.fb_ads_why), "https://www.mobfox.com/gdpr/"));
    }
}
