package com.eltaza.schoenerfernsehen3.http

import android.content.Context
import android.util.SparseArray

import androidx.annotation.WorkerThread

import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import com.eltaza.schoenerfernsehen3.App
import com.eltaza.schoenerfernsehen3.events.OnLoginChangedEvent
import com.eltaza.schoenerfernsehen3.utils.CUtils
import com.eltaza.schoenerfernsehen3.utils.LogUtils
import com.eltaza.schoenerfernsehen3.utils.PrefUtils
import com.eltaza.schoenerfernsehen3.utils.Utils
import com.eltaza.schoenerfernsehen3.utils.or

import dae.gdprconsent.ConsentHelper

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.Random
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.json.JSONException
import org.json.JSONObject

/**
 * The API Client class is in charge of communicating with the web API
 *
 * Usage:
 * val client = Api.getInstance(context)
 * // Checks if there is a new version
 * val update = client.checkUpdate() // This is a blocking call. Is it running in a separate thread?
 */
class Api(context: Context) {
    /**
     * Saved properties based on the singleton pattern
     */
    lateinit var mContext: WeakReference<Context>
    var client: OkHttpClient? = null
    var hashingIp = ""
    var hashingUrl = ""
    var hashingMpd = ""
    var hashingTime: Long = 0

    /**
     * Property mNoInternetPermissionReported
     * It will be used to ensure that a missing internet permission is only
     * handled once.
     */
    var mNoInternetPermissionReported = false

    val mTestDelay = false

    @WorkerThread
    fun checkUpdate(): UpdateData {
        val update = UpdateData()
        var response: Response? = null
        try {
            // Let's build a HEAD request
            val req: Request = getRequestBuilder()
                .url(logUrl(SF_APP_UPDATE + "?code=214"))
                .head()
                .build()
            response = req.retryWithBackoff()
            // A missing header falls back to "0". A non-numeric value throws
            // NumberFormatException, which is not among the exceptions caught below.
            val responseCode = response.header("version-code").or("0").toInt()
            val responseName = response.header("version-name").or("1.0")
            val responseSize = response.header("size").or("0").toLong()
            // The "update-url" header is read but not used
            val responseUrl = response.header("update-url")
            update.code = responseCode
            update.size = responseSize
            update.name = responseName

            // If we could parse a 200 response, then we likely want to update
            if (response.code() == 200) {
                update.isRequiresUpdate = true
            }
            LogUtils.log(
                "VERSION",
                "V::Version response from server: $update | HTTP " + response.code()
            )
        } catch (e: IOException) {
            LogUtils.log("VERSION", "E::Could not determine if a new version is required: $e")
        } catch (e: SecurityException) {
            // No internet access given in manifest
            LogUtils.log("VERSION", "E::Could not determine if a new version is required: $e")
        } finally {
            // response is null if the request failed before a response existed.
            response?.close()
        }
        return update
    }

    fun doLogin(username: String, passwordDecoded: String, access_token: String): LoginResult {
        var paidUntil: Long = 0
        var uiAccBalance = 0
        var success = false
        val features = SparseArray<String>()
        var message = ""
        var isPremiere = false
        var isExpired = false
        var api_token = "OFF"
        var paidUntilDateTime: DateTime
        var userId: Long = 0
        try {
            val outputMap = HashMap<String, String>().apply {
                set("email", username)
                set("password", passwordDecoded)
                // The token field is sent only when a non-blank token is given.
                if (access_token.isNotBlank()) {
                    set("token", access_token)
                }
            }
            // Only the keys are logged, so the password and token never reach the log.
            LogUtils.log("USER", "V::Login output map: ${outputMap.keys}")
            val result = getBody(SF_API_LOGIN, outputMap)
            LogUtils.log("USER", "V::Login result data: ${result.length} chars")
            // Any parse failure keeps the values assigned so far. The rest stay at their defaults,
            // so success remains false unless it was already read.
            try {
                val jObj = JSONObject(result)
                // "OFF" marks the absence of an API token.
                api_token = if (jObj.has("api_token")) {
                    jObj.getString("api_token")
                } else {
                    "OFF"
                }
                if (jObj.has("message")) {
                    message = jObj.getString("message")
                }
                if (jObj.has("error")) {
                    LogUtils.log("ERROR", "E::" + jObj.getString("error"))
                }
                success = jObj.has("success") && jObj.getBoolean("success")
                if (success) {
                    userId = if (jObj.has("id")) {
                        jObj.getString("id").toLong()
                    } else {
                        0
                    }
                    paidUntil = if (jObj.has("paid_until")) {
                        // The server sends seconds, and this converts them to milliseconds, e.g.
                        // "1500000000" becomes 1500000000000.
                        jObj.getString("paid_until").toLong() * 1000
                    } else {
                        0
                    }
                    uiAccBalance = if (jObj.has("account_balance")) {
                        jObj.getInt("account_balance")
                    } else {
                        0
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            LogUtils.log("USER", "V::Features: $features")
            // When paid_until is missing or unparsed, paidUntil is 0, which is in the past, so
            // both flags stay false.
            if (DateTime().isBefore(paidUntil)) {
                isPremiere = true
                isExpired = true
            }

            // Fall back to the default time zone if Europe/Berlin is not available
            paidUntilDateTime = try {
                DateTime(paidUntil, DateTimeZone.forID("Europe/Berlin"))
            } catch (e: Exception) {
                DateTime(paidUntil)
            }

            // The analytics user ID is set only after a successful login with a positive id.
            if (success && userId > 0) {
                FirebaseAnalytics.getInstance(mContext.get()!!).setUserId(userId.toString())
            }
            return LoginResult(
                success,
                message,
                features,
                isPremiere,
                isExpired,
                api_token,
                userId,
                username,
                passwordDecoded,
                paidUntilDateTime,
                uiAccBalance
            )
        } finally {
            // Posted whether the login succeeds, fails or throws, so listeners always re-read the
            // login state.
            EventBus.getDefault().post(OnLoginChangedEvent())
        }
    }

    fun doPasswordReset(username: String, callback: (Boolean) -> Unit) {
        try {
            val outputMap = HashMap<String, String>().apply {
                set("email", username)
            }
            val result = getBody(SF_API_PASSWORD_RESET, outputMap)
            // Any non-blank body counts as success. Its content is not inspected.
            callback(!result.isBlank())
        } finally {
            EventBus.getDefault().post(OnLoginChangedEvent())
        }
    }

    fun doSignup(username: String, password: String, callback: (String) -> Unit) {
        val result = try {
           val outputMap = HashMap<String, String>().apply {
                set("email", username)
                set("password", password)
                set("password2", password)
            }
            getBody(SF_API_SIGNUP, outputMap)
        } finally {
            EventBus.getDefault().post(OnLoginChangedEvent())
        }
        // Runs after the event has been posted, and only if getBody did not throw.
        callback(result)
    }

    fun generateHash(url: String, mpd: String, now: Long): String {
        val ip = PrefUtils.load(mContext.get()!!, "device.ip", "127.0.0.1")
        LogUtils.log(
            "SECURE",
            "V::ip=" + ip + " url=" + url + " mpd=" + mpd + " now=" + now
        )
        // The inputs are kept in fields, so the values behind the latest hash stay readable until
        // the next call.
        hashingIp = ip
        hashingUrl = url
        hashingMpd = mpd
        hashingTime = now
        // Converts standard Base64 to the URL-safe alphabet without padding, e.g. "ab+/c=" becomes
        // "ab-_c".
        var calculatedHash = CUtils.generateHash(
            hashingIp,
            hashingUrl,
            hashingMpd,
            hashingTime
        )
            .replace("+", "-")
            .replace("/", "_")
            .replace("=", "")
        // Strips any whitespace, such as line breaks, from the hash.
        calculatedHash = calculatedHash.replace(
            "\\s+".toRegex(),
            ""
        )
        LogUtils.log("SECURE", "V::Generated hash: '" + calculatedHash + "'")
        return calculatedHash
    }

    /**
     * Synchronously loads content from a web API URL as String.
     *
     * It will look for HTTP errors. The App's User Agent will also be set so
     * we can at differentiate from iOS, Android, Desktop, etc.
     *
     * @param url The API URL
     * @return If retrieved, the HTTP Body. If not, an empty string.
     */
    @WorkerThread
    @Throws(IOException::class)
    fun getBody(url: String): String {
        val request = getRequestBuilder()
            .url(logUrl(url))
            .build()
        try {
            val response = request.retryWithBackoff()
            try {
                if (response.header("Version-Data") != null) {
                    LogUtils.log(
                        "API",
                        "V::Version-Data: " + response.header("Version-Data")
                    )
                }
                if (mTestDelay) {
                    introduceDelay()
                }
                // An IOException while reading the body is not caught here and reaches the caller,
                // as declared. A null body yields "".
                return response.body()?.string() ?: ""
            } catch (e: SecurityException) {
                // No internet access given in manifest
                if (ConsentHelper.hasConsent(
                        "FIREBASE_CRASH_2"
                    )
                ) {
                    Crashlytics.logException(e)
                }
                reportNoInternetPermission()
            } finally {
                // Runs after string() has read the body, so closing does not lose data.
                response.close()
            }
        } catch (e: SecurityException) {
            // No internet access given in manifest
            if (ConsentHelper.hasConsent(
                    "FIREBASE_CRASH_2"
                )
            ) {
                Crashlytics.logException(e)
            }
            reportNoInternetPermission()
        }
        return ""
    }

    /**
     * Synchronously posts <key, value> pairs to an URL and loads the result
     * as String.
     *
     *
     * It will look for HTTP errors. The App's User Agent will also be set so
     * we can at differentiate from iOS, Android, Desktop, etc.
     *
     * @param url The API URL
     * @return If retrieved, the HTTP Body. If not, an empty string.
     */
    @WorkerThread
    fun getBody(url: String, parameters: Map<String, String>): String {
        var response: Response? = null
        try {
            val formBuilder = FormBody.Builder()
            // Entries with null values are left out of the form.
            for (k in parameters.keys) {
                val v = parameters[k]
                if (v != null) {
                    formBuilder.add(k, v.or(""))
                }
            }
            val formBody = formBuilder.build()
            val request = getRequestBuilder()
                .url(logUrl(url))
                .post(formBody)
                .build()
            response = request.retryWithBackoff()
            if (mTestDelay) {
                introduceDelay()
            }
            // Unlike the one-argument overload, read errors are caught and turn into "".
            return response.body()?.string() ?: ""
        } catch (e: IOException) {
            LogUtils.log("API", "E::$e")
            e.printStackTrace()
        } finally {
            response?.close()
        }
        return ""
    }

    /**
     * @return If retrieved, the HTTP Body. If not, an empty string.
     */
    fun getIpSync(): String {
        var response: Response? = null
        try {
            val request = getRequestBuilder()
                .url(logUrl(IP_LOOKUP_URL))
                .build()
            response = request.retryWithBackoff()
            if (mTestDelay) {
                introduceDelay()
            }
            // The service replies with the plain-text public IP, or "" on failure.
            return response.body()?.string() ?: ""
        } catch (e: IOException) {
            LogUtils.log("API", "E::$e")
        } catch (e: SecurityException) {
            // No internet access given in manifest
            reportNoInternetPermission()
        } finally {
            response?.close()
        }
        return ""
    }

    @WorkerThread
    fun getPurchaseOptions(): String {
        var response: Response? = null
        try {
            val request = getRequestBuilder()
                .url(logUrl(String.format(SF_API_PURCHASE_OPTIONS, App.API_KEY)))
                .build()
            response = request.retryWithBackoff()
            if (mTestDelay) {
                introduceDelay()
            }
            return response.body()?.string() ?: ""
        } catch (e: IOException) {
            LogUtils.log("API", "E::$e")
        } catch (e: SecurityException) {
            // No internet access given in manifest
            reportNoInternetPermission()
        } finally {
            response?.close()
        }
        return ""
    }

    @WorkerThread
    fun getPurchaseTest(email: String?): JSONObject {
        var response: Response? = null
        try {
            val request = getRequestBuilder()
                .url(logUrl(String.format(SF_API_PURCHASE_TEST, URLEncoder.encode(email, "UTF-8"))))
                .build()
            response = request.retryWithBackoff()
            if (mTestDelay) {
                introduceDelay()
            }
            // An empty or non-JSON body raises JSONException, which returns an empty object below.
            return JSONObject(
                response.body()?.string() ?: "{}"
            )
        } catch (e: IOException) {
            LogUtils.log("API", "E::$e")
        } catch (e: JSONException) {
            LogUtils.log("API", "E::$e")
        } catch (e: SecurityException) {
            // No internet access given in manifest
            reportNoInternetPermission()
        } finally {
            response?.close()
        }
        return JSONObject()
    }

    fun getRequestBuilder(): Request.Builder {
        return Request.Builder()
            .header("User-Agent", userAgent)
    }

    fun introduceDelay() {
        // nextInt(10000) gives 0..9999, so the delay is 2000..11999 ms.
        val delay = (2000 + Random().nextInt(10000)).toLong() // 2-12 secs
        LogUtils.log("HTTP", "V::Delay of $delay" + "ms")
        Utils.sleep(delay)
    }

    fun logUrl(url: String): String {
        // Protocol-relative URLs get the https scheme
        var url = url
        if (url.startsWith("//")) {
            url = "https://$url"
        }
        LogUtils.log("API", "I::URL: $url")
        return url
    }

    fun reportNoInternetPermission() {
        // Only the first call changes the flag. Later calls return at once.
        if (mNoInternetPermissionReported) return

        mNoInternetPermissionReported = true
    }

    /**
     * Exponential backoff, with a maximum of 4 attempts.
     *
     * @receiver The request to execute
     * @return Response
     */
    @WorkerThread
    fun Request.retryWithBackoff(): Response {
        var r: Response? = null
        var tries = 0
        var delay = 500
        // Runs attempts 1 to 4. The pre-increment keeps the count from reaching a fifth pass.
        while (++tries <= 4) {
            if (tries > 1) {
                LogUtils.log(
                    "API",
                    "W::There was an error accessing the SF API. We will try again in " + delay + "ms"
                )
                Utils.sleep(delay.toLong())
                // Waits grow 500, 1500, 4500 ms before attempts 2, 3 and 4, so at most 6500 ms of
                // sleeping.
                delay *= 3
            }
            try {
                // client is assigned in init, before any request can be made. A 500 kept from
                // the attempt before is closed once the new response is there.
                r = client!!.newCall(this).execute().also { r?.close() }
                if (r.code() != 500) {
                    // It worked, let's not retry.
                    break
                }
            } catch (e: Exception) {
                LogUtils.log("API", "E::Request timed (or errored) out for '" + this.url().toString())
                e.printStackTrace()
            }
        }
        // r keeps the last response received. If every attempt threw, an empty 504 "text/plain"
        // response is made up, so callers get an empty body instead of an exception, and a
        // status check sees that no server answered.
        return r ?: Response
            .Builder()
            .request(this)
            .protocol(Protocol.HTTP_1_1)
            .code(504)
            .body(ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), ""))
            .message("")
            .build()
    }

    companion object {
        /**
         * This method allows to read the instance applying the Singleton pattern
         * correctly. It also allows to pass the context to initialize the mContext
         * property
         *
         * @param context The Android context
         * @return The Api Client, properly initialized
         */
        fun getInstance(context: Context): Api {
            // Double-checked locking. INSTANCE is @Volatile, so a thread that sees it non-null
            // also sees a fully built Api.
            var instance = INSTANCE
            if (instance == null) {
                synchronized(this) {
                    instance = INSTANCE
                    if (instance == null) {
                        // Only the application context is kept. Contexts passed on later calls are
                        // ignored.
                        instance =
                            build(
                                context.applicationContext
                            )
                        INSTANCE = instance
                    }
                }
            }
            return instance!!
        }

        /**
         * Singleton instance
         */
        @Volatile
        var INSTANCE: Api? = null

        /**
         * Constructor-like method
         *
         * @param context
         * @return
         */
        fun build(context: Context): Api {
            return Api(context)
        }

        /**
         * Gets the User Agent we'll use.
         *
         * @return App's User Agent
         */
        val userAgent: String
            get() {
                Utils.isDebug()
                return "android.app android_app/214/19.8/" + "P"
            }

        /**
         * Static Property SF_APP_UPDATE Call this URL to know the App latest
         * version. Read the "version-code" and "version-name" header.
         */
        @JvmField var SF_APP_UPDATE = "https://www.tvportal.example/files/appupdate.php"
        var SF_API_LOGIN = "https://www.tvportal.example/ajax/login.php"
        var SF_API_PASSWORD_RESET = "https://www.tvportal.example/ajax/resend_password.php"
        var SF_API_SIGNUP = "https://www.tvportal.example/ajax/signup.php"
        var SF_API_PURCHASE_OPTIONS = "https://www.tvportal.example/ajax/payment_options.php?api_token=%s"
        var SF_API_PURCHASE_TEST = "https://www.tvportal.example/ajax/account_sync_test.php?email=%s"
        var GET_HTML5_CHANNELS_URL = "https://www.tvportal.example/ajax/get_live.php"
        var IP_LOOKUP_URL = "https://api.ipify.org"
        var SF_API_403_LOGGER = "https://www.tv-portal.example/403logger.php"
    }

    /**
     * Constructor
     */
    init {
        // client is still null when init runs, so this branch always executes and the lateinit
        // mContext is always set.
        if (client == null) {
            val builder = OkHttpClient.Builder()

            // Follow redirects
            builder.followRedirects(true)
                .followSslRedirects(true)
                .connectTimeout(5, TimeUnit.SECONDS)

            // Cookies and caching
            val cacheFile = File(context.cacheDir, "okhttp")

            // Try to ensure we have a cache folder
            val cacheDir: File
            // mkdirs() returns false both on failure and when the folder already exists. Only on
            // failure does the cache go directly into cacheDir.
            cacheDir = if (!cacheFile.mkdirs() && !cacheFile.isDirectory) {
                context.cacheDir
            } else {
                cacheFile
            }
            // 5 * 1024 * 1024 = 5,242,880 bytes of HTTP cache.
            val cache = Cache(cacheDir, (5 * 1024 * 1024).toLong())
            builder.cookieJar(NotPersistentCookieJar())
                .cache(cache)

            // These are network interceptors, so they run for every network hop, including
            // redirects, but not for cache hits. If one call throws, the client is still built
            // without the remaining interceptors.
            try {
                builder.addNetworkInterceptor(EncodingInterceptor())
                builder.addNetworkInterceptor(
                    UserAgentInterceptor(
                        userAgent
                    )
                )
                builder.addNetworkInterceptor(SourceInterceptor())
            } catch (e: UnsupportedOperationException) {
            }
            mContext = WeakReference(context)
            client = builder.build()
        }
    }
}
