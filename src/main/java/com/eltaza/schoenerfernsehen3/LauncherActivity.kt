/*
 * Runs the launch sequence: it checks GDPR consent and whether a WebView can be built, then
 * resolves the device IP, loads remote configuration into the static fields of App and Api, and
 * signs the stored user in before opening Html5Activity or LoginActivity. onStart starts the chain
 * loadSF → loadFirebase → silent Google sign-in → server login → loadMain. Network work runs on
 * background threads, and each screen change is posted back to the main thread. remoteConfig,
 * created in onCreate, is shared by loadFirebase and loadMain, while attempt and tryAgain keep the
 * retry state across repeated loadSF calls after failed logins.
 */
package com.eltaza.schoenerfernsehen3

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.crashlytics.android.Crashlytics
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.database.repository.AppRepository
import com.eltaza.schoenerfernsehen3.database.repository.UserRepository
import com.eltaza.schoenerfernsehen3.events.SnackEvent
import com.eltaza.schoenerfernsehen3.http.Api
import com.eltaza.schoenerfernsehen3.utils.FirebaseConstants
import com.eltaza.schoenerfernsehen3.utils.LogUtils
import com.eltaza.schoenerfernsehen3.utils.MyConsent
import com.eltaza.schoenerfernsehen3.utils.PrefUtils
import com.eltaza.schoenerfernsehen3.utils.SettingsUtils
import com.eltaza.schoenerfernsehen3.utils.SnackbarController
import com.eltaza.schoenerfernsehen3.utils.Utils
import com.eltaza.schoenerfernsehen3.views.VideoEnabledWebView
import com.eltaza.schoenerfernsehen3.workers.AppUpdateWorker

import dae.gdprconsent.ConsentHelper

import io.fabric.sdk.android.Fabric

import java.util.Locale

import kotlin.math.min

import org.greenrobot.eventbus.EventBus

class LauncherActivity : FragmentActivity() {
    /**
     * Created with XML defaults in onCreate; loadFirebase and loadMain dereference it with !!, so
     * both must run only after onCreate.
     */
    var remoteConfig: FirebaseRemoteConfig? = null
    /**
     * Number of failed server logins in this activity instance; after 4 the retry snackbar
     * switches to the longer message.
     */
    var attempt: Int = 0
    /**
     * Current retry delay in milliseconds, read when a retry is scheduled and doubled, capped at
     * 20000, when it fires.
     */
    var tryAgain = 1000L

    /**
     * Runs then once the remote configuration has been handled. When Utils.isAmazonTV() is true
     * nothing is fetched, and then runs at once on the caller's thread; otherwise then runs on a
     * new thread started from the fetch listener, whether or not the fetch succeeded.
     */
    fun loadFirebase(then: () -> Any) {
        Utils.isDebug()
        if (Utils.isAmazonTV()) {
            then.invoke()
        } else {
            // The argument is the cache expiration in seconds, so values fetched within the last
            // hour may be served from cache rather than from the server.
            remoteConfig!!.fetch(3600).addOnCompleteListener { task ->
                Thread {
                    if (task.isSuccessful) {
                        // Activation makes the fetched values visible to the getters below;
                        // without it they would still return the previous or default values.
                        remoteConfig!!.activateFetched()
                        LogUtils.log("FIRE", "V::Data fetched from Firebase server and activated")

                        // Copies each remote value into the static fields that App and Api read,
                        // so the endpoints are set before loadSF sends its login request.
                        App.FIREBASE_ADVERTS =
                            remoteConfig!!.getLong(FirebaseConstants.FIELD_ADVERTISING).toInt()
                        LogUtils.log("FIRE", "V::API Endpoints:")
                        Api.SF_API_LOGIN =
                            remoteConfig!!.getString(FirebaseConstants.FIELD_ENDPOINT_LOGIN)
                        LogUtils.log("FIRE", "V::· API_LOGIN: " + Api.SF_API_LOGIN)
                        Api.SF_APP_UPDATE =
                            remoteConfig!!.getString(FirebaseConstants.FIELD_ENDPOINT_UPDATE)
                        LogUtils.log("FIRE", "V::· API_UPDATE: " + Api.SF_APP_UPDATE)
                        Api.SF_API_PURCHASE_OPTIONS =
                            remoteConfig!!.getString(FirebaseConstants.FIELD_ENDPOINT_PURCHASE_OPTIONS)
                        LogUtils.log(
                            "FIRE",
                            "V::· API_PAYMENT_OPTIONS: " + Api.SF_API_PURCHASE_OPTIONS
                        )
                        Api.SF_API_PURCHASE_TEST =
                            remoteConfig!!.getString(FirebaseConstants.FIELD_ENDPOINT_PURCHASE_TEST)
                        LogUtils.log("FIRE", "V::· API_PAYMENT_TEST: " + Api.SF_API_PURCHASE_TEST)
                        Api.GET_HTML5_CHANNELS_URL =
                            remoteConfig!!.getString(FirebaseConstants.FIELD_ENDPOINT_CHANNELLIST)
                        LogUtils.log("FIRE", "V::· API_LIST_CHANNELS: " + Api.GET_HTML5_CHANNELS_URL)
                    }
                    // Runs whether or not the fetch succeeded, so the launch continues; after a
                    // failed one, the endpoints stay as they were.
                    then.invoke() // <-- carry on
                }.start()
            }
        }
    }

    /**
     * Opens the login screen and closes the launcher; runOnUiThread is needed because the only
     * caller reaches here from a worker thread.
     */
    fun loadLogin() {
        runOnUiThread {
            val intentLogin = Intent(this, LoginActivity::class.java)
            startActivity(intentLogin)
            finish()
        }
    }

    /**
     * Posts to the main looper because it is called from the login worker thread. The minimum
     * version comes from remoteConfig, which holds only defaults or earlier activated values when
     * loadFirebase skipped the fetch.
     */
    fun loadMain() {
        Handler(Looper.getMainLooper()).post {
            val minimumVersion =
                remoteConfig!!.getLong(FirebaseConstants.FIELD_MINIMUM_VERSION).toInt()

            // Any remote minimum above 214 blocks the launch with the update dialog, and no main
            // screen is opened.
            if (minimumVersion > 214) {
                showOldVersionDialog()
            } else {
                // Read again here because the isAmazonTV path of loadFirebase never sets this
                // field.
                App.FIREBASE_ADVERTS =
                    remoteConfig!!.getLong(FirebaseConstants.FIELD_ADVERTISING).toInt()

                val intentMain = Intent(this, Html5Activity::class.java)
                intentMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                // intent is the latest one passed to onNewIntent, because that method calls
                // setIntent.
                var stationName: String? = intent.getStringExtra("station")
                if ((stationName == null) || stationName.isBlank()) {
                    // Fallback when the extra is missing or blank: a deep link whose path ends in
                    // /live/foo gives the station foo; with no data Uri the extra is put as null.
                    val uri = intent.data  // get uri from deep link
                    // station name is the last segment of the uri path
                    stationName = uri?.lastPathSegment
                }
                intentMain.putExtra("station", stationName)
                startActivity(intentMain)
                finish()
            }
        }
    }

    /**
     * Runs the whole launch on a background thread: it resolves the IP, loads remote config,
     * applies the update-worker settings, and then either signs the stored user in or sends them
     * to login. A failed server login schedules a call back into this method, so every step,
     * including the IP lookup and the fetch, repeats.
     */
    fun loadSF() {
        Thread {
            var ip = ""

            // Tries the IP lookup up to five times (i from 0 to 4) and stops at the first
            // non-empty result; getIpSync returns its result directly, which is why this runs off
            // the main thread.
            for (i in 0..4) {
                ip = AppRepository.getInstance(this).api.getIpSync()
                if (ip.isNotEmpty()) break
            }

            // All five lookups returned empty: only a snackbar event is posted and the launch goes
            // no further, with no retry scheduled.
            if (ip.isEmpty()) {
                LogUtils.log("HASH", "W::Bad IP: $ip")
                EventBus.getDefault().post(SnackEvent(getString(R.string.cannot_servers, "IP")))
            } else {
                LogUtils.log("HASH", "V::Good IP: $ip")
                PrefUtils.save(applicationContext, "device.ip", ip)

                // Read once before the config load; this same object is later filled with server
                // data and saved.
                val user = UserRepository.getInstance(this).userDao.getNow()
                LogUtils.log("USER", "V::Loading SF with user: $user")
                loadFirebase {
                    val ssu = SettingsUtils.getInstance(this)
                    ssu.print()

                    // Update service
                    val updatesEnabled =
                        ssu.get(SettingsUtils.Key.UPDATES_ENABLED) as Boolean
                    val updatesPeriodic =
                        ssu.get(SettingsUtils.Key.UPDATES_PERIODIC) as Boolean

                    // When updates are disabled neither branch runs, so any job scheduled earlier
                    // is left as it is.
                    if (updatesEnabled) {
                        if (updatesPeriodic) AppUpdateWorker.scheduleJob()
                        else AppUpdateWorker.cancelAll()
                    }

                    if (user != null) {
                        Thread {
                            // Configure sign-in to request the user's ID, email address, and basic
                            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
                            val gso =
                                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                    .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                                    .requestEmail()
                                    .build()

                            // Build a GoogleSignInClient with the options specified by gso.
                            val mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
                            // Sign-in only adds a Google ID token: a failed task still leads to
                            // the server login, with an empty token.
                            mGoogleSignInClient.silentSignIn().addOnCompleteListener { task ->
                                // After log in, we always attempt to log in at our servers
                                Thread {
                                    // doLogin returns its response directly, so it runs on this
                                    // worker thread instead of the listener's main thread.
                                    var account: GoogleSignInAccount? = null
                                    if (task.isSuccessful) {
                                        account = task.result
                                    }

                                    val repo =
                                        UserRepository.getInstance(this@LauncherActivity)

                                    val response = repo.api.doLogin(
                                        user.email,
                                        user.password,
                                        account?.idToken ?: ""
                                    )

                                    // Any message other than BAD counts as success; BAD starts the
                                    // backoff retry below.
                                    if (response.message != "BAD") {
                                        user.cents = response.cents
                                        user.isPremium = response.isAdFree
                                        user.serverUserId = response.id

                                        // A Google account supplies the name and photo; without
                                        // one, the email becomes the display name and the avatar
                                        // is a hash-based image URL built from the lowercased
                                        // email, at size 48.
                                        if (account != null) {
                                            user.displayName = account.displayName ?: user.email
                                            user.avatar = account.photoUrl.toString()
                                        } else { // GOOGLE DISCONNECTED
                                            user.displayName = user.email
                                            user.avatar = String.format(
                                                Locale.US,
                                                "https://www.gravatar.com/avatar/%s?s=%s&d=identicon",
                                                Utils.md5Hash(user.email.lowercase(Locale.getDefault())),
                                                48
                                            )
                                        }
                                        UserRepository.getInstance(applicationContext)
                                            .updateUser(user)
                                        // Set before loadMain, so the key returned by the server
                                        // is in place when the main screen opens.
                                        App.API_KEY = response.apiKey

                                        loadMain()
                                    } else {
                                        // NO CONNECTION TO SF SERVERS...
                                        // NO WAY TO AUTHENTICATE
                                        Handler(Looper.getMainLooper()).postDelayed({
                                            // The delay used is the value read when this runnable
                                            // was scheduled; doubling afterwards gives waits of
                                            // 1000, 2000, 4000, 8000, 16000, then 20000 ms for
                                            // every later failure. Once the launcher is gone, the
                                            // chain ends.
                                            if (isDestroyed) return@postDelayed
                                            tryAgain *= 2
                                            tryAgain = min(tryAgain, 20000)
                                            // attempt counts up from 1 on each failure, so
                                            // failures 1 to 4 show the short message and the fifth
                                            // and later ones show the full one.
                                            attempt++
                                            EventBus.getDefault().post(
                                                SnackEvent(
                                                    getString(if (attempt > 4) R.string.cannot_servers else R.string.cannot_servers_short, "LOGIN")
                                                )
                                            )
                                            // Restarts the whole launch rather than only the
                                            // login, so the IP and remote config are refreshed
                                            // too.
                                            loadSF()
                                        }, tryAgain)
                                    }
                                }.start()
                            }
                        }.start()
                    } else {
                        LogUtils.log("USER", "V::No user is logged in, go to log in page.")
                        loadLogin()
                    }
                }
            }
        }.start()
    }

    /**
     * Handles the result of the consent screen opened in onStart with the same request code 1234;
     * other request codes are ignored. It only applies the choices and does not start the launch
     * itself.
     */
    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        if (requestCode == 1234) {
            // Any result other than RESULT_OK closes the launcher.
            if (resultCode == Activity.RESULT_OK) {

                val sets = ConsentHelper.consentCache
                sets.keys.forEach {
                    LogUtils.log("CONSENT", "V::$it=${sets[it]}")
                }
                if (ConsentHelper.hasConsent("FIREBASE_STATISTICS_2")) {
                    LogUtils.log("CONSENT", "W::Firebase Statistics ON")
                    FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
                } else {
                    LogUtils.log("CONSENT", "W::Firebase Statistics OFF")
                    // Without statistics consent, stored analytics data is cleared before
                    // collection is turned off.
                    FirebaseAnalytics.getInstance(this).resetAnalyticsData()
                    FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false)
                }
                if (ConsentHelper.hasConsent("FIREBASE_CRASH_2")) {
                    LogUtils.log("CONSENT", "W::Firebase Crash ON")
                    // Crash reporting is started only on consent; without it nothing is
                    // initialised, and an earlier initialisation is not undone here.
                    Fabric.with(this, Crashlytics())
                } else {
                    LogUtils.log("CONSENT", "W::Firebase Crash OFF")
                }
            } else finish();
        }
    }

    /**
     * Sets the remote config defaults before anything reads them, so loadMain has values even when
     * no fetch has completed.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig?.setDefaults(R.xml.remote_config_defaults)
        setContentView(R.layout.launcher)
        SnackbarController(lifecycle, findViewById(android.R.id.content))

        // Only logs the extras; loadMain reads the station from intent later.
        val extras = if (intent != null) intent.extras else null
        extras?.let { Utils.printBundle(it) }
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    public override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Replaces the stored intent, so loadMain picks up the station from the newest launch
        // rather than the first.
        setIntent(newIntent)
        val extras = if (intent != null) intent.extras else null
        if (extras != null) {
            Utils.printBundle(extras)
        }
    }

    public override fun onPause() {
        super.onPause()
    }

    /**
     * Runs on every start. If consent is new or required, it only opens the consent screen;
     * otherwise it checks the WebView and the connection and then calls loadSF. versionCleanup
     * runs at the end on both of those paths.
     */
    public override fun onStart() {
        super.onStart()
        val consentObject = MyConsent(applicationContext)
        if (ConsentHelper.hasNewOrRequired(applicationContext, consentObject)) { // <-- new or required
            ConsentHelper.showGdprOnlyNew(this, 1234, consentObject)
        } else {
            // LOAD APP
            try {
                // Building a VideoEnabledWebView serves only as a probe: if construction throws,
                // the dialog below is shown and the launch stops.
                @Suppress("unused")
                val test = VideoEnabledWebView(this)
            } catch (exception: Exception) {
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.webview_missing))
                    .setPositiveButton(
                        getString(R.string.find_it)
                    ) { _: DialogInterface?, _: Int ->
                        var intent = Intent(Intent.ACTION_VIEW)
                        intent.data =
                            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview")
                        // If no app handles the store link, a web search for the WebView package
                        // opens instead.
                        try {
                            startActivity(
                                intent
                            )
                        } catch (f: Exception) {
                            intent = Intent(Intent.ACTION_VIEW)
                            intent.data =
                                Uri.parse("https://www.google.com/search?q=android+system+webview")
                            startActivity(intent)
                        }
                    }
                    .setOnDismissListener { finish() }
                    .create()
                    .show()

                // Called here because the return below skips the cleanup at the end of onStart.
                Utils.versionCleanup(this)

                return
            }

            // Topic for announcements
            FirebaseMessaging.getInstance().subscribeToTopic("admin")
            // Appends the loading text to the current title.
            title = "$title - ${getString(R.string.loading)}"

            // Remove wake lock if it's on
            val pm = getSystemService(POWER_SERVICE) as PowerManager
            @Suppress("DEPRECATION")
            val pmPowerWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OTR:OTR_WAKELOCK")
            if (pmPowerWakeLock.isHeld) pmPowerWakeLock.release()

            // When offline, the dialog's OK button and cancelling it both finish the activity and
            // end the process, so no launch is attempted.
            if (!Utils.isOnline(this)) {
                val noConnection = AlertDialog.Builder(this)
                    .setTitle(R.string.warning).setMessage(
                        R.string.no_connection
                    ).setOnCancelListener {
                        this@LauncherActivity.finish()
                        System.exit(0)
                    }.setNeutralButton(
                        R.string.ok
                    ) { _: DialogInterface?, _: Int ->
                        this@LauncherActivity.finish()
                        System.exit(0)
                    }
                // Posted only while the activity is not finishing, so no dialog is shown for a
                // closing activity.
                if (!isFinishing) Handler(Looper.getMainLooper()).post {
                    noConnection.create().show()
                }
            } else {
                loadSF()
            }
        }
        Utils.versionCleanup(this)
    }

    /**
     * Shown by loadMain when the remote minimum version is too high. Download starts the update
     * and closes the launcher; cancel ends the whole process, so the app cannot be used past this
     * dialog.
     */
    fun showOldVersionDialog() {
        val builder =
            AlertDialog.Builder(this@LauncherActivity)
        builder.setMessage(R.string.new_version)
        builder.setPositiveButton(
            R.string.update_download
        ) { _: DialogInterface?, _: Int ->
            Utils.downloadLatestVersion(this@LauncherActivity)
            finish()
        }
        builder.setNegativeButton(android.R.string.cancel) { _: DialogInterface?, _: Int ->
            System.exit(
                0
            )
        }
        if (!isFinishing) Handler(Looper.getMainLooper()).post { builder.create().show() }
    }
}
