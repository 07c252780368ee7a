package dae.gdprconsent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the user's consent answers. Each answer is stored under its request's key, together with
 * the request's date under key + ".date", so a request with a newer date is asked again.
 */
public final class ConsentHelper {

    private static final String PREFERENCES = "dae.gdprconsent";
    private static final String DATE_SUFFIX = ".date";

    /**
     * The stored answers by key. populate fills it at start and every stored answer updates it,
     * so hasConsent can be asked from any thread without reading storage.
     */
    public static final Map<String, Boolean> consentCache = new ConcurrentHashMap<>();

    private ConsentHelper() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void populate(Context context) {
        for (Map.Entry<String, ?> entry : preferences(context).getAll().entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                consentCache.put(entry.getKey(), (Boolean) entry.getValue());
            }
        }
    }

    /**
     * A key that was never answered counts as refused.
     */
    public static boolean hasConsent(String key) {
        return Boolean.TRUE.equals(consentCache.get(key));
    }

    /**
     * Sets each request's consented and new flags from storage and reports whether it must be
     * shown: it is new, or it is required and not consented.
     */
    private static boolean mustShow(SharedPreferences preferences, ConsentRequest request) {
        request.setNew(!request.getDate().equals(preferences.getString(request.getKey() + DATE_SUFFIX, null)));
        request.setConsented(preferences.getBoolean(request.getKey(), false));
        return request.isNew() || (request.isRequired() && !request.isConsented());
    }

    public static boolean hasNewOrRequired(Context context, List<ConsentRequest> requests) {
        boolean result = false;
        for (ConsentRequest request : requests) {
            result |= mustShow(preferences(context), request);
        }
        return result;
    }

    /**
     * Shows only the requests that are new or required and not consented. The result arrives in
     * the activity's onActivityResult under requestCode.
     */
    public static void showGdprOnlyNew(Activity activity, int requestCode, ArrayList<ConsentRequest> requests) {
        ArrayList<ConsentRequest> shown = new ArrayList<>();
        for (ConsentRequest request : requests) {
            if (mustShow(preferences(activity), request)) {
                shown.add(request);
            }
        }
        show(activity, requestCode, shown);
    }

    /**
     * Shows every request with its stored answer.
     */
    public static void showGdpr(Activity activity, int requestCode, ArrayList<ConsentRequest> requests) {
        for (ConsentRequest request : requests) {
            mustShow(preferences(activity), request);
        }
        show(activity, requestCode, new ArrayList<>(requests));
    }

    private static void show(Activity activity, int requestCode, ArrayList<ConsentRequest> requests) {
        Intent intent = new Intent(activity, ConsentActivity.class);
        intent.putExtra(ConsentActivity.EXTRA_REQUESTS, requests);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Stores the answers and updates consentCache. Written with commit, not apply, because a
     * caller may end the process as soon as it has the result.
     *
     * @return whether any answer differs from the one stored before
     */
    static boolean save(Context context, List<ConsentRequest> requests) {
        boolean changed = false;
        SharedPreferences.Editor editor = preferences(context).edit();
        for (ConsentRequest request : requests) {
            changed |= !Boolean.valueOf(request.isConsented()).equals(consentCache.get(request.getKey()));
            editor.putBoolean(request.getKey(), request.isConsented());
            editor.putString(request.getKey() + DATE_SUFFIX, request.getDate());
            consentCache.put(request.getKey(), request.isConsented());
        }
        editor.commit();
        return changed;
    }
}
