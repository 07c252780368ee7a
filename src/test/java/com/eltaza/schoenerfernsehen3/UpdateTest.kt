/*
 * Robolectric tests that drive the app against a stub server through the Host and AppFlow helpers.
 * They cover the update check and its throttle, removal of a stale update download, drawer links,
 * slices, station indexing and bandwidth reporting. setUp runs before every test and leaves the
 * process with an empty indexing list and a download-manager package installed. The tests then
 * check results through the shadows of the notification manager, the download manager and the
 * queue of started activities. The private helpers count HEAD requests on the stub server and
 * markers in the debug log, so a test can tell whether an update check reached the server.
 */
package com.eltaza.schoenerfernsehen3

import android.Manifest
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import androidx.slice.Slice
import androidx.slice.SliceManager
import androidx.work.WorkManager
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.database.indexing.AppIndexingUpdateService
import com.eltaza.schoenerfernsehen3.database.repository.StationRepository
import com.eltaza.schoenerfernsehen3.http.Api
import com.eltaza.schoenerfernsehen3.notify.Notify
import com.eltaza.schoenerfernsehen3.slices.MySliceProvider
import com.eltaza.schoenerfernsehen3.utils.DebugUtils
import com.eltaza.schoenerfernsehen3.utils.LogUtils
import com.eltaza.schoenerfernsehen3.utils.PrefUtils
import com.eltaza.schoenerfernsehen3.utils.SettingsUtils
import com.eltaza.schoenerfernsehen3.utils.Utils
import com.eltaza.schoenerfernsehen3.workers.AppUpdateWorker
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import dae.gdprconsent.ConsentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkInfo
import stubhost.Host
import stubserver.StubServer
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
	/**
	 * Each of these getters is a get() accessor, so it reads the current application on every
	 * access instead of holding a value from construction.
	 */
	private val app get() = RuntimeEnvironment.getApplication()
	private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
	private val downloads get() = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
	/**
	 * This is the fixed download path the update request must target and the path the version
	 * cleanup deletes.
	 */
	private val apk get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sf-app-update.apk")

	@Before
	fun setUp() {
		freshProcess()
		// Clears the list that AppIndexingUpdateService fills, so the 13 entries asserted later
		// come only from the current test.
		AppIndexingUpdateService.indexed = emptyList()
		// The device's download manager.
		shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.providers.downloads" })
	}

	private fun nav(a: Html5Activity, id: Int) {
		// Drains every queued start request first, so started() after the menu action returns only
		// the intent that action caused.
		while (started() != null) Unit
		// Calls the drawer item's handler directly, without opening the drawer.
		a.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(id, 0)
	}
	private fun item(a: Html5Activity, id: Int) = a.findViewById<NavigationView>(R.id.navigation).menu.findItem(id)
	/**
	 * Waits until the channel list shows all 13 stations of the stub server's list.
	 */
	private fun withStations(a: Html5Activity) = assertTrue(Host.runUntil { a.findViewById<RecyclerView>(R.id.list_channels).adapter!!.itemCount == 13 })
	/**
	 * Runs the main looper's queued tasks, for example the work a sent PendingIntent posts.
	 */
	private fun idle() = shadowOf(Looper.getMainLooper()).idle()
	/** The next activity the app asked for (taken before Host.step would take it). */
	private fun started(): Intent? = shadowOf(app).nextStartedActivity
	/**
	 * Every update check that reaches the server adds one HEAD request, so a throttled or disabled
	 * check leaves this count unchanged.
	 */
	private fun headCount() = StubServer.requests().count { it.startsWith("HEAD " + StubServer.UPDATE_PATH) }
	@Suppress("UNCHECKED_CAST")
	private fun <T> background(block: () -> T): T { var r: Any? = null; thread { r = block() }.join(); return r as T }
	private fun slice(path: String): Slice = background { SliceManager.getInstance(app).bindSlice(Uri.parse("content://com.eltaza.schoenerfernsehen3$path")) }

	/** A setting as the settings screen leaves it (the player screen reloads them on return). */
	private fun setting(key: String, on: Boolean) {
		// commit() writes the value synchronously, so refreshData reads the new value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, on).commit()
		SettingsUtils.getInstance(app).refreshData()
	}

	/**
	 * Splitting on the marker gives n+1 parts for n occurrences: two server answers give three
	 * parts, so the result is 2. The log object's monitor is held while it is read.
	 */
	private fun answers() = DebugUtils.getInstance().debugLog.let { synchronized(it) { it.split("Data about Update from server").size - 1 } }

	/** Runs the update worker as WorkManager does; waits for the server's answer on the main thread when one is asked. */
	private fun runUpdateCheck(asks: Boolean = true, timeoutMillis: Long = 10000) {
		// Takes a snapshot first, so only answers produced by this run count.
		val before = answers()
		AppUpdateWorker.now()
		assertTrue(Host.runUntil(timeoutMillis) {
			// When no request is expected, it waits until all work tagged JOB_UPDATE_APP has
			// finished. An empty work list counts as not done yet.
			if (asks) answers() > before
			else WorkManager.getInstance().getWorkInfosByTag("JOB_UPDATE_APP").get().let { w -> w.isNotEmpty() && w.all { it.state.isFinished } }
		})
	}

	@Test
	fun updateCheckAtStartOffersTheDownloadInDrawerAndNotification() {
		// Puts a file at the download path before start, and the update is still offered.
		apk.parentFile!!.mkdirs(); apk.writeText("old download")
		val html5 = AppFlow.startLoggedIn()
		// Notification id 4 is the update notification in every test here.
		assertTrue(Host.runUntil { notifications.getNotification(4) != null })
		val n = notifications.getNotification(4)
		// The title is the app name plus the offered version name in parentheses.
		assertEquals(str(R.string.app_name) + " (19.9)", n.extras.getString(Notification.EXTRA_TITLE))
		assertTrue(item(html5, R.id.nav_update).isVisible)
		// The periodic and the one-off run at start make one request: the second is too soon.
		assertEquals(1, headCount())
		// Tapping the notification without storage permission hands the download to the browser.
		n.contentIntent.send(); idle()
		// ACTION_VIEW opens the update URL outside the app.
		assertEquals(Intent.ACTION_VIEW, started()!!.action)
		// With it, DownloadManager fetches the file from the update URL into sf-app-update.apk.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		n.contentIntent.send(); idle()
		// requestCount - 1 picks the newest download request.
		val request = shadowOf(downloads.getRequest(downloads.requestCount - 1L))
		// The query carries the offered version code, 214 here.
		assertEquals(Api.SF_APP_UPDATE + "?code=214", request.uri.toString())
		assertEquals("sf-app-update.apk", request.destination.lastPathSegment)
		// The drawer item does the same.
		nav(html5, R.id.nav_update)
		// Two requests: one from the second notification tap and one from the drawer. The first
		// tap, without permission, made none.
		assertEquals(2, downloads.requestCount)
	}

	@Test
	fun versionCompareAndThrottle() {
		Host.serve(); Host.launch()
		runUpdateCheck()
		assertEquals(1, headCount())
		assertNotNull(notifications.getNotification(4))
		// Within 5 minutes no request is made.
		(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
		// This second check falls inside the throttle window, so headCount stays 1.
		runUpdateCheck(asks = false)
		assertEquals(1, headCount())
		// Later, with check_version_always off, the same code as last time shows nothing again...
		PrefUtils.save(app, "JOB_UPDATE_APP_LAST_RUN", 0L)
		setting("check_version_always", false)
		runUpdateCheck()
		assertEquals(2, headCount())
		// The server was asked (2 requests), but it offered the same code as before, so nothing is
		// shown again.
		assertNull(notifications.getNotification(4))
		// ...but a newer code does; the server's answer 204 (nothing newer) shows nothing.
		StubServer.setUpdate(216, "20.0")
		PrefUtils.save(app, "JOB_UPDATE_APP_LAST_RUN", 0L)
		runUpdateCheck()
		assertTrue(notifications.getNotification(4).extras.getString(Notification.EXTRA_TITLE)!!.endsWith("(20.0)"))
		(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
		StubServer.setUpdate(214, "19.8")
		PrefUtils.save(app, "JOB_UPDATE_APP_LAST_RUN", 0L)
		setting("check_version_always", true)
		runUpdateCheck()
		// Four requests so far: one each from the checks at 134, 144, 150 and 156.
		assertEquals(4, headCount())
		assertNull(notifications.getNotification(4))
		// No answer at all (every try fails) does not count as an update.
		fun required() = DebugUtils.getInstance().debugLog.let { synchronized(it) { it.split("isRequiresUpdate=true").size } }
		val required = required()
		// ServerSocket(0) takes a free port and use closes it again, so nothing listens there and
		// every try fails.
		Api.SF_APP_UPDATE = "http://127.0.0.1:" + java.net.ServerSocket(0).use { it.localPort } + StubServer.UPDATE_PATH
		PrefUtils.save(app, "JOB_UPDATE_APP_LAST_RUN", 0L)
		// Four tries with 6.5 s of pauses between them.
		runUpdateCheck(timeoutMillis = 60000)
		assertEquals(required, required())
		// With update checks off nothing is asked.
		PrefUtils.save(app, "JOB_UPDATE_APP_LAST_RUN", 0L)
		setting("check_version", false)
		runUpdateCheck(asks = false)
		// Still 4, so the disabled check made no request.
		assertEquals(4, headCount())
	}

	@Test
	fun startCleansUpTheDownloadOfTheInstalledVersion() {
		// The installed APK lies in a folder named for the package, as on a device.
		val installed = File(app.cacheDir, "com.eltaza.SchoenerFernsehen3-1/base.apk").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1234)) }
		// Points publicSourceDir of every activity's ApplicationInfo at that file, so the app sees
		// it as its installed APK through those activities.
		for (activity in shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).activities)
			activity.applicationInfo = android.content.pm.ApplicationInfo(activity.applicationInfo).apply { publicSourceDir = installed.path }
		// The download has the same size as the installed APK, which marks it as the installed
		// version, so start deletes it.
		apk.parentFile!!.mkdirs(); apk.writeBytes(ByteArray(installed.length().toInt()))
		AppFlow.startWithConsent()
		assertTrue(Host.runUntil(10000) { !apk.exists() })
		// A download of another size (a newer version not yet installed) stays.
		apk.writeBytes(ByteArray(installed.length().toInt() + 1))
		// runUntil with a condition that is never true just waits 500 ms for the cleanup to run.
		Utils.versionCleanup(app); Host.runUntil(500) { false }
		assertTrue(apk.exists())
	}

	@Test
	fun drawerLinks() {
		val html5 = AppFlow.startLoggedIn()
		nav(html5, R.id.nav_support)
		assertEquals("http://forum.tv-community.example/showthread.php?12345-Android-App", started()!!.dataString)
		nav(html5, R.id.nav_website)
		assertEquals("https://www.tv-portal.example", started()!!.dataString)
		nav(html5, R.id.nav_tvpilot)
		assertEquals("market://details?id=de.fernsehfee.tvpilot", started()!!.dataString)
		// The version item shows the installed version name, 19.8.
		assertEquals("19.8", item(html5, R.id.nav_version).title)
		// The debug log holds what LogUtils wrote and is mailed, then emptied.
		LogUtils.log("TEST", "V::marker")
		nav(html5, R.id.nav_debug)
		val mail = started()!!
		assertEquals(Intent.ACTION_SENDTO, mail.action)
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("TEST: V::marker"))
		// The second mail no longer holds the marker, because the first mail emptied the log.
		nav(html5, R.id.nav_debug)
		assertFalse(started()!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("marker"))
		// OTR is not installed: its screen offers the download, forum and website.
		nav(html5, R.id.nav_otr); idle()
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		html5.findViewById<Button>(R.id.download_otr).performClick()
		// Index 0 is the only download request of this test.
		assertEquals("https://www.videoservice.example/apks/android/OTRApp.apk", shadowOf(downloads.getRequest(0)).uri.toString())
		html5.findViewById<Button>(R.id.forum_otr).performClick()
		assertEquals("https://forum.vendor.example/thread/android-app", started()!!.dataString)
		html5.findViewById<Button>(R.id.website_otr).performClick()
		assertEquals("https://www.vendor.example/", started()!!.dataString)
	}

	@Test
	fun installedAppsOpenFromTheDrawerAndAmazonTvHidesTheWebsite() {
		// Each package gets a launcher activity, so the app treats it as installed and starts it
		// directly.
		for (pkg in listOf("com.eltaza.otrapp2", "de.fernsehfee.tvpilot")) {
			shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(pkg, "$pkg.Main"))
			shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName(pkg, "$pkg.Main"), android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
		}
		// A model the app treats as an Amazon TV, per this test's expectations.
		ShadowBuild.setModel("AFTMM")
		val html5 = AppFlow.startLoggedIn()
		nav(html5, R.id.nav_otr)
		assertEquals("com.eltaza.otrapp2", started()!!.component!!.packageName)
		nav(html5, R.id.nav_tvpilot)
		assertEquals("de.fernsehfee.tvpilot", started()!!.component!!.packageName)
		assertFalse(item(html5, R.id.nav_website).isVisible)
		// No browser on the TV: the forum link is shown as a message instead.
		nav(html5, R.id.nav_support)
		// Nothing is started, because the link is shown as a message.
		assertNull(started())
	}

	@Test
	fun debugPagesPlayForAPaidUser() {
		val login = AppFlow.startWithConsent()
		// Paid until one day (86400 s) from now.
		StubServer.setPaidUntil("demo@example.com", System.currentTimeMillis() / 1000 + 86400)
		val html5 = AppFlow.logIn(login)
		// The first VideoEnabledWebView in the player screen.
		val web = Host.views(com.eltaza.schoenerfernsehen3.views.VideoEnabledWebView::class.java, html5).first()
		// the first station of the synced list plays first
		assertTrue(Host.runUntil { shadowOf(web).lastLoadedUrl?.contains("index-video.html") == true })
		nav(html5, R.id.nav_debug_youtube)
		assertTrue(Host.runUntil { shadowOf(web).lastLoadedUrl == "https://www.youtube.com/html5" })
		nav(html5, R.id.nav_debug_page)
		assertTrue(Host.runUntil { shadowOf(web).lastLoadedUrl?.contains("index-videojs_sample.html") == true })
	}

	@Test
	fun slicesShowLiveTvAndFoundStationsThatOpenTheirStation() {
		withStations(AppFlow.startLoggedIn())
		val live = slice("/default").items.single()
		assertEquals(str(R.string.live_tv), live.title)
		assertEquals(LauncherActivity::class.java.name, shadowOf(live.action).savedIntent.component!!.className)
		val rows = slice("/search/kanal").items
		assertEquals(listOf("Kanal Eins", "Kanal Zwei"), rows.map { it.title })
		assertTrue(rows.all { it.subtitle!!.matches(Regex("\\d\\d:\\d\\d \u00b7 .+")) })
		// Each row opens its own station.
		assertEquals(listOf("kanal1", "kanal2"), rows.map { shadowOf(it.action).savedIntent.getStringExtra("station") })
		rows[1].action.send()
		// Waits for the station change, then asserts it, so a timeout fails with the wrong station
		// shown.
		Host.runUntil { StationRepository.getInstance(app).currentStation.value?.html5Identifier == "kanal2" }
		assertEquals("kanal2", StationRepository.getInstance(app).currentStation.value?.html5Identifier)
		// The system maps a station intent to its search slice.
		val provider = app.contentResolver.acquireContentProviderClient("com.eltaza.schoenerfernsehen3")!!.localContentProvider as MySliceProvider
		// The call runs off the main thread like the bindings, and the station extra becomes the
		// path segment after /search/.
		assertEquals("content://com.eltaza.schoenerfernsehen3/search/sportwelt", background { provider.onMapIntentToUri(Intent().putExtra("station", "sportwelt")) }.toString())
		// An unknown station or path gives an empty slice, not an error.
		assertTrue(slice("/search/nichtda").items.isEmpty())
		assertTrue(slice("/other").items.isEmpty())
	}

	@Test
	fun stationListIsIndexedAndADeepLinkOpensItsStation() {
		withStations(AppFlow.startLoggedIn())
		val jobs = app.getSystemService(JobScheduler::class.java)
		// Job id 42 is the indexing job queued after the station list loads.
		assertTrue(Host.runUntil(5000) { jobs.getPendingJob(42) != null })
		val job = jobs.getPendingJob(42)!!
		assertEquals(AppIndexingUpdateService::class.java.name, job.service.className)
		// The system runs the queued work.
		val service = Robolectric.buildService(AppIndexingUpdateService::class.java).create().get()
		// onHandleWork is called through reflection and runs on a background thread, as the system
		// would run it.
		val onHandleWork = AppIndexingUpdateService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
		background { onHandleWork.invoke(service, Intent()) }
		val indexed = AppIndexingUpdateService.indexed
		assertEquals(13, indexed.size)
		val link = indexed.first { it.name == "Sportwelt" }.url
		// The indexed URL for a station ends in its html5 identifier.
		assertEquals("https://www.schoener-fernsehen.com/live/sportwelt", link)
		val view = Intent(Intent.ACTION_VIEW, Uri.parse(link))
		// Resolves the link as the system would, showing that LauncherActivity handles it.
		view.component = app.packageManager.resolveActivity(view, 0)!!.activityInfo.let { ComponentName(it.packageName, it.name) }
		assertEquals(LauncherActivity::class.java.name, view.component!!.className)
		Host.launch(view)
		assertTrue(Host.runUntil { Host.top is Html5Activity && StationRepository.getInstance(app).currentStation.value?.html5Identifier == "sportwelt" })
	}

	@Test
	fun eachPauseOfThePlayerReportsBandwidthWithStatisticsConsent() {
		val html5 = AppFlow.startLoggedIn()
		FirebaseAnalytics.events.clear()
		nav(html5, R.id.nav_settings)
		// Host.step lets the player pause as the settings screen opens. That pause sends the two
		// reports.
		Host.step()
		// the player's first station may still be logging its select_content on a busy machine
		val reports = FirebaseAnalytics.events.filter { it.name.startsWith("DATA_") }
		assertEquals(listOf("DATA_TRANSMITTED", "DATA_RECEIVED"), reports.map { it.name })
		assertEquals("MEGABYTES", reports[0].params.getString("content_type"))
	}

	@Test
	fun noBandwidthReportWithoutStatisticsConsent() {
		Host.serve(); Host.launch()
		Host.reach(ConsentActivity::class.java)!!
		// Checks every consent switch except the third, which this test takes as the statistics
		// consent.
		Host.views(CompoundButton::class.java).forEachIndexed { i, b -> b.isChecked = i != 2 }
		Host.top.findViewById<android.view.View>(R.id.consent_accept).performClick()
		val html5 = AppFlow.logIn(Host.reach(LoginActivity::class.java)!!)
		FirebaseAnalytics.events.clear()
		nav(html5, R.id.nav_settings)
		Host.step()
		// Without that consent, pausing sends no DATA_ event.
		assertTrue(FirebaseAnalytics.events.none { it.name.startsWith("DATA_") })
	}
}
