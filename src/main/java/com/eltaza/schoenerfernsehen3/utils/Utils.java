package com.eltaza.schoenerfernsehen3.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.eltaza.schoenerfernsehen3.LauncherActivity;
import com.eltaza.schoenerfernsehen3.database.repository.AppRepository;
import com.eltaza.schoenerfernsehen3.database.repository.UserRepository;
import com.eltaza.schoenerfernsehen3.events.SnackEvent;
import com.eltaza.schoenerfernsehen3.http.Api;
import com.eltaza.schoenerfernsehen3.http.UpdateData;
import com.eltaza.schoenerfernsehen3.notify.Notify;

import dae.gdprconsent.ConsentHelper;
import dae.gdprconsent.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * new version callback after the asynchronous call to Utils.hasNewVersion(Context context, NewVersionCallback callback)
     */
    public interface NewVersionCallback { void onNewVersion(UpdateData updateData); }

    /**
     * Always false in this build.
     */
    public static boolean isDebug() {
        return false;
    }

    /**
     * This will encode our byte data to url safe base64.
     * @return base64 string
     */
    public static String base64(@NonNull byte[] bytes) {
        // Only URL_SAFE is passed, so the output keeps '=' padding and line breaks, with '-' and
        // '_' in place of '+' and '/'.
        return Base64.encodeToString(bytes, Base64.URL_SAFE);
    }

    /**
     * This will determine if Intents can be handled.
     * @return true if it can be handled by another app otherwise false.
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean canHandleIntent(@NonNull Context context, @NonNull Intent intent) {
        return null != intent.resolveActivity(context.getPackageManager());
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean canHandleWebsite(@NonNull Context context) {
        // Any handler for a plain http URL counts as a browser; the host itself is never
        // contacted.
        Uri uri = Uri.parse("http://www.videoservice.example");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        return null != intent.resolveActivity(context.getPackageManager());
    }

    /**
     * Cancels the sleep alarm if it is set.
     */
    public static void cancelSleepAlarm(@NonNull Context context) {
        LogUtils.log("ALARM","V::Cancelling sleep alarm");
        // The sleep notification is removed before the alarm is cancelled, so it goes away even if
        // the cancel fails.
        Notify.Companion.getInstance(context).notificationManager.cancel(5);
        PendingIntent pendingIntent;
        Intent i;
        AlarmManager alarmManager;
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        i = new Intent(context.getPackageName() + ".SLEEP_ALARM");
        // Matches the PendingIntent built in setSleepAlarm: same action, request code 1 and flags.
        // Intent matching ignores extras, so the hours and minutes set there need not be repeated
        // for cancel to find it.
        pendingIntent = PendingIntent.getBroadcast(context , 1, i, 0);
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * This will convert an input stream to a string.
     * @param is The input stream to be converted to string.
     * @return empty string when <b>is</b> was null.
     * @throws IOException If something goes wrong with streams.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        //
        // To convert the InputStream to String we use the
        // Reader.read(char[] buffer) method. We iterate until the
        // Reader return -1 which means there's no more data to
        // read. We use the StringWriter class to produce the string.
        //
        if (null != is) {
            StringWriter writer = null;
            BufferedReader reader = null;
            try {
                char[] buffer = new char[4096];
                writer = new StringWriter();
                // Bytes are decoded as UTF-8 regardless of the platform default.
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
                return writer.toString();
            } catch(OutOfMemoryError e) {
                LogUtils.log("MEMORY", "E::The stream to string function caused an OutOfMemoryError. This is unavoidable in low memory environments.");
            } finally {
                if (null != reader) reader.close();
                // The passed stream is always closed here, including after an error, so callers
                // must not reuse it.
                is.close();
                if (null != writer) writer.close();
            }
            return "";
        } else {
            if(null != is) is.close();
            return "";
        }
    }

    /**
     * This will calculate the pythagorean theorem with a and b (sqrt(a^2+b^2)).
     * @return straight-line distance
     */
    public static int distance(int a, int b) {
        // The result is truncated, not rounded: distance(3, 4) is 5, distance(1, 1) is 1.
        return (int)Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
    }

    /**
     * This will download the lastest version of our app via the download manager.
     * If the download manager cannot be used, the browser is used instead.
     */
    public static void downloadLatestVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int state = packageManager.getApplicationEnabledSetting("com.android.providers.downloads");
        // A disabled downloads provider would make enqueue unusable. The user is sent to its
        // settings page and no download starts in this call.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            // If the download manager is disables show the app info settings.
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:com.android.providers.downloads"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // not needed in activities
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
                // If there is no app info settings menu, show the general app settings menu.
                Intent intent= new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // not needed in activities
                context.startActivity(intent);
            }
            return;
        } else {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            String url = Api.SF_APP_UPDATE + "?code=214";
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType("application/vnd.android.package-archive");
            if(Build.VERSION.SDK_INT >= 11) request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            try {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "sf-app-update.apk");
                request.setTitle(context.getString(R.string.app_name));
                // remove the file we are about to download
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sf-app-update.apk");
                if(file.exists()) {
                    FileUtils.deleteQuietly(file);
                }
                downloadManager.enqueue(request);
            } catch(Exception e) {
                if (Utils.canHandleWebsite(context)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * This will download the lastest version of the OTR app via the download manager.
     */
    public static void downloadOTR(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int state = packageManager.getApplicationEnabledSetting("com.android.providers.downloads");
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:com.android.providers.downloads"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
                Intent intent= new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return;
        } else {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://www.videoservice.example/apks/android/OTRApp.apk"));
            request.setMimeType("application/vnd.android.package-archive");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            try {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "otr-app-update.apk");
                request.setTitle("OTR App");
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "otr-app-update.apk");
                if(file.exists()) {
                    FileUtils.deleteQuietly(file);
                }
                downloadManager.enqueue(request);
            } catch(IllegalStateException e) {
                if (Utils.canHandleWebsite(context)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("https://www.videoservice.example/apks/android/OTRApp.apk"));
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * This will return the standard amount of columns depending on the orientation of the device.
     * @return The standard amount for the current orientation.
     */
    public static int getStandardColumns(@NonNull Context context) {
        if(context.getResources().getBoolean(com.eltaza.SchoenerFernsehen3.R.bool.isTab)) {
            // Tablets get 4 columns in landscape and 2 in portrait; phones get 2 in landscape and
            // 1 in portrait.
            return 1 + (isLandscape(context) ? 3 : 1);
        } else {
            return 1 + (isLandscape(context) ? 1 : 0);
        }
    }

    /**
     * WARNING: This is a asynchronous call. Use the callback.
     * This will checking for a new version of the app.
     * @param context Where the request is run from.
     * @param callback The new version callback, called on the main thread (with null on error).
     */
    public static void hasNewVersion(@NonNull Context context, @NonNull NewVersionCallback callback) {
        new Thread(() -> {
            try {
                UpdateData data = AppRepository.Companion.getInstance(context).api.checkUpdate();
                if(data.isRequiresUpdate) {
                    LogUtils.log("VERSION", "W::A new version must be downloaded.");
                } else {
                    LogUtils.log("VERSION", "I::A new version must not be downloaded.");
                }
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The callback runs exactly once on the main thread. Any exception in the check,
                // including a null result from checkUpdate, ends up in the catch and delivers null
                // instead.
                mainHandler.post(() -> callback.onNewVersion(data));
            } catch(Exception e) {
                LogUtils.log("VERSION", "E::Could not determine if a new version is required: " + e.toString());
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> callback.onNewVersion(null));
            }
        }, "thread-check-for-update").start();
    }

    /**
     * This will check if the device is an Amazon TV.
     * @return true when device is Amazon TV
     */
    public static boolean isAmazonTV() {
        String model = Build.MODEL;
        // Case-sensitive substring match: any model string containing AFT anywhere returns true.
        return model.contains("AFT");
    }

    /**
     * This will return if the current screen orientation is LANDSCAPE.
     * @return true If the screen is landscape false otherwise.
     */
    public static boolean isLandscape(@NonNull Context context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * This will check if there's a internet connection.
     * @return true when connected otherwise false.
     */
    public static boolean isOnline(@NonNull Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting already counts as online. Any exception, such as
            // a missing service, reports offline.
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * This will launch the ChargeUp payment, or offer to install ChargeUp if it is missing.
     * @param activity The activity the request is to be submitted from.
     */
    public static void launchBilling(@NonNull Activity activity)
    {
        Intent intent = new Intent();
        try {
            // The ApplicationInfo is passed along to the PaymentOptionActivity.
            ApplicationInfo ai  = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0);
            intent.setComponent(new ComponentName("de.pritatra.chargeup", "de.pritatra.chargeup.PaymentOptionActivity"));
            intent.putExtra("target", ai);
        } catch (PackageManager.NameNotFoundException e) {
            // if we cant get appInfo, still attempt the generic chargeUp activity
            intent.setComponent(new ComponentName("de.pritatra.chargeup", "de.pritatra.chargeup.TargetActivity"));
        }
        try {
            // Request code 1. If the payment app is missing or rejects the intent, the user is
            // offered an install, or the app is launched directly if installed.
            activity.startActivityForResult(intent, 1);
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            Utils.requiredAppLaunchInstall(true, activity, "de.pritatra.chargeup", null, activity.getString(com.eltaza.SchoenerFernsehen3.R.string.install_chargeup_title), activity.getString(com.eltaza.SchoenerFernsehen3.R.string.install_chargeup_why), null, activity.getString(com.eltaza.SchoenerFernsehen3.R.string.install), new Bundle(), 0, null);
        }
    }

    /**
     * This will get an MD5 byte array from the string passed in.
     * @param message The string to be converted.
     * @return null on error
     */
    public static byte[] md5(@NonNull String message) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        // Returns 16 bytes.
        return messageDigest.digest(message.getBytes());
    }

    /**
     * This will get an MD5 hash as lower case hex string by a string passed in.
     * @return empty string on error
     */
    public static String md5Hash(@NonNull String message) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        messageDigest.update(message.getBytes());
        byte[] messageDigestMD5 = messageDigest.digest();
        StringBuilder stringBuilder = new StringBuilder();
        // Each byte is widened to 0x100..0x1FF so toHexString always yields three digits, and the
        // last two are kept with their leading zero: 0x0A becomes "10a" and then "0a", and -1
        // becomes "1ff" and then "ff". The result is always 32 lowercase hex characters.
        for (byte bytes : messageDigestMD5) stringBuilder.append(Integer.toHexString((bytes & 0xFF) | 0x100).substring(1,3));
        return stringBuilder.toString();
    }

    /**
     * This will show an alert dialog with a message.
     * @param title The title of the dialog.
     * @param message The message of the dialog.
     */
    public static void messageDialog(@NonNull Context context, int title, String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(title));
        builder.setMessage(message);
        builder.setNeutralButton(com.eltaza.SchoenerFernsehen3.R.string.ok, (dialog, which) -> dialog.dismiss());
        // The finishing check is made now, not when the posted show runs. A non-Activity context
        // always posts. Posting to the main looper lets this be called from any thread.
        if(!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> builder.create().show());
        }
    }

    /**
     * This will perform a purchase of the time for the account.
     * @param activity The activity that called the purchase. It is restarted after a successful purchase.
     */
    public static void payForAdFree(@NonNull Activity activity) {
        new Thread(() -> {
            String data = UserRepository.getInstance(activity).api.getPurchaseOptions();
            try {
                JSONObject purchaseObject = new JSONObject(data);
                String status = purchaseObject.getString("message");
                // The status is compared case-insensitively. Statuses not listed below end
                // silently.
                if("OK".equalsIgnoreCase(status)) {
                    JSONArray paymentOptionsArray = purchaseObject.getJSONArray("payment_options");
                    String[] purchaseUrl = new String[paymentOptionsArray.length()];
                    int[] months = new int[paymentOptionsArray.length()];
                    double[] priceInEuro = new double[paymentOptionsArray.length()];
                    double[] inclDiscountInPercent = new double[paymentOptionsArray.length()];
                    String[] selections = new String[paymentOptionsArray.length()];
                    // A missing or mistyped field in any option throws JSONException, and the
                    // whole list is dropped without a dialog.
                    for(int i = 0; i < paymentOptionsArray.length(); i++) {
                        JSONObject paymentOptionObject = paymentOptionsArray.getJSONObject(i);
                        purchaseUrl[i] = paymentOptionObject.getString("purchase_url");
                        months[i] = paymentOptionObject.getInt("months");
                        priceInEuro[i] = paymentOptionObject.getDouble("price_in_euro");
                        inclDiscountInPercent[i] = paymentOptionObject.getDouble("incl_discount_in_percent");
                        // The price goes into the mask in cents, rounded: 19.99 becomes 1999.
                        selections[i] = activity.getString(com.eltaza.SchoenerFernsehen3.R.string.adfree_mask, months[i], (int)Math.round(priceInEuro[i] * 100));
                    }
                    activity.runOnUiThread(() -> {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // which indexes purchaseUrl, months and priceInEuro, which were filled in
                        // the same order as selections. -1 means no item is preselected.
                        builder.setSingleChoiceItems(selections, -1, (dialog, which) -> {
                            dialog.dismiss();
                            new Thread(() -> {
                                try {
                                    String data1 = UserRepository.getInstance(activity).api.getBody(purchaseUrl[which]);
                                    JSONObject purchaseObject1 = new JSONObject(data1);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "month" + Integer.toString(months[which]));
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Months " + Integer.toString(months[which]));
                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "premium");
                                    bundle.putDouble(FirebaseAnalytics.Param.PRICE, priceInEuro[which]);
                                    bundle.putString(FirebaseAnalytics.Param.CURRENCY, "EUR");
                                    // The analytics event is logged only on success and only with
                                    // consent. On failure the bundle is filled with error details
                                    // but never sent.
                                    if (purchaseObject1.optBoolean("ok", false)) {
                                        EventBus.getDefault().post(new SnackEvent(activity.getString(com.eltaza.SchoenerFernsehen3.R.string.plus_activated)));
                                        bundle.putBoolean("success", true);
                                        if (ConsentHelper.hasConsent("FIREBASE_STATISTICS_2")) FirebaseAnalytics.getInstance(activity).logEvent("ecommerce_purchase", bundle);
                                        // restart through the launcher after a short delay
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        // After 3000 ms the launcher is started and this activity
                                        // finished, so the app reopens from the start.
                                        handler.postDelayed(() -> {
                                            activity.startActivity(new Intent(activity, LauncherActivity.class));
                                            activity.finish();
                                        }, 3000);
                                    } else {
                                        // A missing "message" field throws JSONException and no
                                        // snackbar is shown. An unknown code shows nothing either.
                                        String buyingError = purchaseObject1.getString("message");
                                        if ("URL_CS_INVALID".equalsIgnoreCase(buyingError) || "DATA_INVALID".equalsIgnoreCase(buyingError)) {
                                            EventBus.getDefault().post(new SnackEvent(activity.getString(com.eltaza.SchoenerFernsehen3.R.string.invalid_data)));
                                            bundle.putString("error", activity.getString(com.eltaza.SchoenerFernsehen3.R.string.invalid_data));
                                            bundle.putBoolean("success", false);
                                        } else if ("NOT_ENOUGH_CREDITS".equalsIgnoreCase(buyingError)) {
                                            EventBus.getDefault().post(new SnackEvent(activity.getString(com.eltaza.SchoenerFernsehen3.R.string.not_enough_credit)));
                                            bundle.putString("error", activity.getString(com.eltaza.SchoenerFernsehen3.R.string.not_enough_credit));
                                            bundle.putBoolean("success", false);
                                        } else if ("ALREADY_PLUS_MEMBER".equalsIgnoreCase(buyingError)) {
                                            EventBus.getDefault().post(new SnackEvent(activity.getString(com.eltaza.SchoenerFernsehen3.R.string.already_plus_member)));
                                            bundle.putString("error", activity.getString(com.eltaza.SchoenerFernsehen3.R.string.already_plus_member));
                                            bundle.putBoolean("success", false);
                                        } else if ("NO_OTR_USER".equalsIgnoreCase(buyingError)) {
                                            EventBus.getDefault().post(new SnackEvent(activity.getString(com.eltaza.SchoenerFernsehen3.R.string.otr_user_error)));
                                            bundle.putString("error", activity.getString(com.eltaza.SchoenerFernsehen3.R.string.otr_user_error));
                                            bundle.putBoolean("success", false);
                                        } else if ("NO_SF_USER".equalsIgnoreCase(buyingError)) {
                                            EventBus.getDefault().post(new SnackEvent(activity.getString(com.eltaza.SchoenerFernsehen3.R.string.sf_user_error)));
                                            bundle.putBoolean("success", false);
                                            bundle.putString("error", activity.getString(com.eltaza.SchoenerFernsehen3.R.string.sf_user_error));
                                        } else if ("DB_ERROR".equalsIgnoreCase(buyingError)) {
                                            EventBus.getDefault().post(new SnackEvent(activity.getString(com.eltaza.SchoenerFernsehen3.R.string.db_error)));
                                            bundle.putBoolean("success", false);
                                            bundle.putString("error", activity.getString(com.eltaza.SchoenerFernsehen3.R.string.db_error));
                                        }
                                    }
                                    LogUtils.log("DATA", "V::data=" + data1);
                                } catch (org.json.JSONException | IOException e1) {
                                    e1.printStackTrace();
                                }
                            }).start();
                        });
                        builder.setPositiveButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
                        if(!activity.isFinishing()) {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(() -> builder.create().show());
                        }
                    });
                } else if("NO_OTR_USER".equalsIgnoreCase(status)) {
                    EventBus.getDefault().post(new SnackEvent(activity.getString(com.eltaza.SchoenerFernsehen3.R.string.otr_user_error)));
                } else if("NO_SF_USER".equalsIgnoreCase(status)) {
                    EventBus.getDefault().post(new SnackEvent(activity.getString(com.eltaza.SchoenerFernsehen3.R.string.sf_user_error)));
                } else if("DB_ERROR".equalsIgnoreCase(status)) {
                    EventBus.getDefault().post(new SnackEvent(activity.getString(com.eltaza.SchoenerFernsehen3.R.string.db_error)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * This will print a bundle.
     * @param bundle Input Bundle.
     */
    public static void printBundle(@NonNull Bundle bundle) {
        StringBuilder stringBuilder = new StringBuilder();

        try {
            // Reading a value can unparcel the bundle and throw. The keys appended before that
            // point are still logged below.
            for(String key : bundle.keySet()) stringBuilder.append(key).append("=").append(bundle.get(key)).append(" ");
        } catch (BadParcelableException e) {
            LogUtils.log("TEST.BUNDLE", "E::Error printing the Bundle: " + e.toString());
        }
        LogUtils.log("TEST.BUNDLE", "I::" + stringBuilder.toString());
    }

    /**
     * This will check if a required app is installed. If so, it is launched (directly or via a dialog),
     * otherwise the user gets the option to open the market to install it.
     * @param autoLaunch true means skip the dialog and attempt to launch the installed app directly.
     * @param theRequestingActivity The activity that will receive the result from the target app.
     * @param missingAppName package name of the required app
     * @param missingAppDataUri optional market uri, defaults to the market details page of the package
     * @param optionalTitle the dialog title
     * @param stringIfNoMissingApp the dialog message
     * @param buttonTitleIfInstalled button title to launch the installed app
     * @param buttonTitleIfMissing button title to install the missing app
     * @param bundle passed along to the app as "passBundle" if it is installed
     * @param activityIntentFlags such as Intent.FLAG_ACTIVITY_FORWARD_RESULT
     * @param intentActionUri optional data uri for the launch intent
     */
    public static void requiredAppLaunchInstall(final boolean autoLaunch, final Activity theRequestingActivity, final String missingAppName, @Nullable Uri missingAppDataUri, final String optionalTitle, final String stringIfNoMissingApp, final String buttonTitleIfInstalled, final String buttonTitleIfMissing, final Bundle bundle, final int activityIntentFlags, Uri intentActionUri) {
        final AlertDialog.Builder b = new AlertDialog.Builder(theRequestingActivity);
        b.setTitle(optionalTitle);
        b.setMessage(stringIfNoMissingApp);
        PackageManager man = theRequestingActivity.getPackageManager();
        boolean isMissingApp = true;
        // check version or it doesn't exist to determine if its missing or not
        try {
            if(man.getApplicationInfo(missingAppName, 0) != null) {
               PackageInfo pInfo = man.getPackageInfo(missingAppName,0);
                String version = pInfo.versionName;
                isMissingApp = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // User doesn't have that foreign app installed. No problem..nothing to do.
        }
        final Intent intent = man.getLaunchIntentForPackage(missingAppName);
        // An installed package with no launch intent is treated as missing, so the user is offered
        // the store instead.
        if (isMissingApp || (null == intent)) {
            // isMissingApp, so prompt the user via AlertDialog to go to the market to install the missing app
            b.setPositiveButton(buttonTitleIfMissing, (dialog, which) -> {
                // Without a given URI this opens the store details page for the package name.
                final Intent i = new Intent(Intent.ACTION_VIEW).setData(null != missingAppDataUri ? missingAppDataUri : Uri.parse("market://details?id=" + missingAppName));
                // setFlags replaces all flags on the intent with activityIntentFlags rather than
                // adding to them.
                i.setFlags(activityIntentFlags);
                try {
                    theRequestingActivity.startActivityForResult(i, 302);
                } catch (ActivityNotFoundException e) {
                    // Problem starting the market for result to handle the install for missingApp.
                }
        });
        } else {
            // Auto-launch starts the app straight away and returns before any dialog is shown.
            if(autoLaunch) {
                // User has the app and forced auto-launch
                intent.putExtra("passBundle", bundle);
                intent.setFlags(activityIntentFlags);
                if(intentActionUri != null)
                    intent.setData(intentActionUri);
                try {
                    // Request code 302 is used for both launch and install, so onActivityResult
                    // cannot tell them apart by code.
                    theRequestingActivity.startActivityForResult(intent, 302);
                } catch (ActivityNotFoundException e) {
                    // Problem starting the required App for result purchase
                }
                return; // nothing left to do now
            } else {
                // user has the app, so offer to launch it with the bundle
                b.setPositiveButton(buttonTitleIfInstalled, (dialog, which) -> {
                    intent.setFlags(activityIntentFlags);
                    if (intentActionUri != null) intent.setData(intentActionUri);
                    intent.putExtra("passBundle", bundle);
                    try {
                        theRequestingActivity.startActivityForResult(intent, 302);
                    } catch (ActivityNotFoundException e) {
                        // Problem starting the required App for result purchase
                    }
                });
            }
        }
        b.setNeutralButton(com.eltaza.SchoenerFernsehen3.R.string.cancel, (dialog, which) -> dialog.dismiss());
        if(!theRequestingActivity.isFinishing()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> b.create().show());
        }
    }

    /**
     * Set the sleep alarm to <b>hours</b>:<b>minutes</b>.
     * @param hours The set hours.
     * @param minutes The set minutes.
     */
    public static void setSleepAlarm(@NonNull Context context, int hours, int minutes) {
        Bundle bundle = new Bundle();
        bundle.putInt("hours", hours);
        bundle.putInt("minutes", minutes);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context.getPackageName() + ".SLEEP_ALARM");
        i.putExtras(bundle);
        // Request code 1 and this action must stay in step with cancelSleepAlarm, or that method
        // can no longer cancel this alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, i, 0);
        Calendar calendar = Calendar.getInstance();
        // The trigger is the next hours:minutes: today, or tomorrow when that time has passed.
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 00);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);

        LogUtils.log("ALARM", "V::Sleep alarm set at " + hours + ":" + minutes + " time=" + calendar.getTimeInMillis());
        try {
            // Cancelling first replaces any earlier sleep alarm. Any exception skips both the
            // scheduling and the sleep-mode notification, and the caller is never told.
            alarmManager.cancel(pendingIntent);
            // RTC does not wake the device; the alarm is delivered once the device is awake again.
            alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
            Notify.Companion.getInstance(context).activateSleepMode(hours, minutes);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Pauses the thread for specified milliseconds.
     * @param msec Milliseconds for to wait for.
     */
    public static void sleep(long msec) {
        try {
            // An interrupt ends the wait early and is not passed on to the caller.
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            // do nothing
        }
    }

    /**
     * This will return a URL encoded string.
     * @param value String to be URL encoded.
     * @return empty string when the URL encoder fails.
     */
    @NonNull
    public static String urlEncode(@NonNull String value) {
        try {
            // Form encoding: "a b&c" becomes "a+b%26c", so spaces become '+' rather than "%20".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * This will remove Downloads/sf-app-update.apk if it matches the APK included in this version.
     */
    public static void versionCleanup(@NonNull Context context) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sf-app-update.apk");
        // Runs off the main thread because it queries the package manager and touches external
        // storage.
        new Thread(() -> {
            if(file.exists()) {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // find the installed APK through its launcher activity
                List<ResolveInfo> activitiesToLaunch = context.getPackageManager().queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : activitiesToLaunch) {
                    File installedAPK = new File(resolveInfo.activityInfo.applicationInfo.publicSourceDir);
                    // Stops at the first launcher activity whose APK path contains this package
                    // name, so later matches are never looked at.
                    if(installedAPK.getAbsolutePath().contains("com.eltaza.SchoenerFernsehen3") && resolveInfo.activityInfo.name != null && resolveInfo.activityInfo.name.contains("LauncherActivity")) {
                        LogUtils.log("VERSION", "I::Cleanup match found.");
                        // Only the file size is compared. An equal length counts as the same build
                        // and the downloaded file is deleted; any other length leaves it in place.
                        if(file.length() == installedAPK.length()) {
                            LogUtils.log("VERSION", "I::APK matches current version. We can clean that up.");
                            FileUtils.deleteQuietly(file);
                        } else {
                            LogUtils.log("VERSION", "I::APK does not match the current version. We should leave it intact.");
                        }
                        return;
                    }
                }
            }
        }).start();
    }

    static {
        System.currentTimeMillis();
    }
}
