/*
 * Tests the app's start: the GDPR consent screen and how its answers switch Firebase Analytics and
 * Crashlytics, the silent login of a stored user, the offline and minimum-version dialogs, retries
 * of a failing login, the import of version-1 data and the DMCA page. setUp resets Fabric's static
 * state and registers the test on the default EventBus, so every SnackEvent text lands in posted
 * until tearDown unregisters it. Tests either start the stub server with Host.serve and the
 * launcher with Host.launch, or use AppFlow helpers, then wait for screens with Host.reach and
 * Host.runUntil. Consent toggles are addressed by their index on screen.
 */
package com.eltaza.schoenerfernsehen3

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.widget.CompoundButton
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.crashlytics.android.Crashlytics
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.database.repository.UserRepository
import com.eltaza.schoenerfernsehen3.events.SnackEvent
import com.eltaza.schoenerfernsehen3.http.Api
import com.eltaza.schoenerfernsehen3.utils.PrefUtils
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import dae.gdprconsent.ConsentActivity
import dae.gdprconsent.ConsentHelper
import io.fabric.sdk.android.Fabric
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubhost.Host
import stubserver.StubServer
import java.security.Permission
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartupTest {
	/**
	 * Filled by onSnack on the thread that posts the event and read by the test thread, so both
	 * sides lock it.
	 */
	private val posted = ArrayList<String>()

	@Subscribe
	fun onSnack(event: SnackEvent) {
		synchronized(posted) { posted.add(event.text) }
	}

	@Before
	fun setUp() {
		freshProcess()
		// Fabric keeps its kits and its instance in static fields; clearing both lets each test
		// see whether its own start brings up Crashlytics.
		Fabric.kits.clear()
		Fabric::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
		// Registration must be undone in tearDown, because the default EventBus outlives this test
		// instance.
		EventBus.getDefault().register(this)
	}

	@After
	fun tearDown() {
		EventBus.getDefault().unregister(this)
	}

	private fun consentAll() {
		Host.reach(ConsentActivity::class.java)!!
		// Indexes 0 to 4 are the five requests shown on a first start, so every toggle ends up on.
		accept(0, 1, 2, 3, 4)
	}

	private fun accept(vararg on: Int) {
		// Each toggle at an index in on is checked, every other one unchecked; the index follows
		// the order of the views on the top screen.
		Host.views(CompoundButton::class.java).forEachIndexed { i, b -> b.isChecked = i in on }
		// The accept button lives on the consent screen, which must be the top activity.
		Host.top.findViewById<android.view.View>(R.id.consent_accept).performClick()
		Host.step()
	}

	@Test
	fun firstStartAsksConsentAndItsAnswersSwitchAnalyticsAndCrashReports() {
		Host.serve()
		Host.launch()
		Host.reach(ConsentActivity::class.java)!!
		// The five requests in screen order, which gives the indexes accept uses: 0 Mindestalter
		// to 4 Werbung.
		assertEquals(listOf("Mindestalter", "Grundfunktionen", "Nutzungsstatistik", "Absturzberichte", "Werbung"),
				Host.views(TextView::class.java).filter { it.id == R.id.title }.map { it.text.toString() })
		// Only the required ones: statistics and crash reports stay off.
		accept(0, 1, 4)
		Host.reach(LoginActivity::class.java)!!
		assertFalse(FirebaseAnalytics.collectionEnabled)
		assertTrue(Fabric.kits.isEmpty())
		// Ads (index 4) were accepted and statistics (index 2) were not, and the helper reports
		// exactly that.
		assertTrue(ConsentHelper.hasConsent("ADS_2") && !ConsentHelper.hasConsent("FIREBASE_STATISTICS_2"))
	}

	@Test
	fun consentRulesRequiredRefusedAndNew() {
		Host.serve()
		val launcher = Host.launch()
		Host.reach(ConsentActivity::class.java)!!
		// A required request left off: the screen stays and says so.
		accept(0, 1, 2, 3)
		assertTrue(Host.top is ConsentActivity)
		// Index 4, Werbung, is the required request left off here; the screen shows this string as
		// a toast.
		assertEquals(str(R.string.gdpr_required_missing), ShadowToast.getTextOfLatestToast())
		// Refusing (back) closes the app.
		Host.top.onBackPressed()
		Host.step()
		// Going back on the consent screen destroys the launcher that opened it.
		assertTrue(launcher.isDestroyed)
		// The launcher restarts (onStart) before it gets the result, so the screen shows once more;
		// refused again, nothing of the app is left.
		Host.reach(ConsentActivity::class.java)!!.onBackPressed()
		Host.step()
		// All on: crash reports start; a later start asks nothing.
		Host.launch()
		consentAll()
		Host.reach(LoginActivity::class.java)!!
		// With every request accepted, analytics collection is on and a Crashlytics kit is
		// registered with Fabric.
		assertTrue(FirebaseAnalytics.collectionEnabled)
		assertNotNull(Fabric.getKit(Crashlytics::class.java))
		// A second launch reaches the login screen without showing the consent screen again.
		Host.launch()
		Host.reach(LoginActivity::class.java)!!
		// A request answered under an older date is new again and is the only one shown.
		RuntimeEnvironment.getApplication().getSharedPreferences("dae.gdprconsent", Context.MODE_PRIVATE).edit()
				.putString("FIREBASE_CRASH_2.date", "2017-01-01").commit()
		Host.launch()
		Host.reach(ConsentActivity::class.java)!!
		assertEquals(listOf("Absturzberichte"), Host.views(TextView::class.java).filter { it.id == R.id.title }.map { it.text.toString() })
	}

	@Test
	fun drawerReopensConsentAndAChangedAnswerRestartsTheApp() {
		val html5 = AppFlow.startLoggedIn()
		html5.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.nav_gdpr, 0)
		Host.reach(ConsentActivity::class.java)!!
		// AppFlow.startLoggedIn accepted everything, so all five toggles start checked.
		assertEquals(5, Host.views(CompoundButton::class.java).count { it.isChecked })
		val exits = ArrayList<Int>()
		// Replaces System.exit with a recorded status and an exception, so the test JVM keeps
		// running; checkPermission does nothing so all other checks pass.
		System.setSecurityManager(object : SecurityManager() {
			override fun checkPermission(perm: Permission?) {}
			override fun checkExit(status: Int) { exits.add(status); throw SecurityException("exit") }
		})
		try {
			// Turning off statistics and crash reports changes the answer, which makes the app
			// call System.exit; the exception from the security manager is swallowed.
			accept(0, 1, 4)
		} catch (e: SecurityException) {
		} finally {
			// Removed in finally, so the replacement never outlives this test.
			System.setSecurityManager(null)
		}
		// System.exit was called exactly once, with status 0.
		assertEquals(listOf(0), exits)
		val alarm = shadowOf(html5.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
		// Before exiting, the app scheduled an alarm whose pending intent starts LauncherActivity
		// again, which restarts it.
		assertEquals(LauncherActivity::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
		assertFalse(ConsentHelper.hasConsent("FIREBASE_CRASH_2"))
	}

	@Test
	fun startWithStoredUserSignsInSilentlyLogsInAndOpensThePlayer() {
		AppFlow.startLoggedIn()
		// Clearing the key makes the next start fetch a new API token rather than reuse the first
		// login's.
		App.API_KEY = null
		// Names the Google account the silent sign-in uses at the stub server.
		System.setProperty("sf.google_account", "demo@example.com")
		Host.serve()
		// The credit given here comes back as the stored user's cents, 150.
		StubServer.giveCredit("demo@example.com", 150)
		Host.launch()
		Host.reach(Html5Activity::class.java)!!
		val app = RuntimeEnvironment.getApplication()
		// The device IP is the answer to the GET /ip request checked further down.
		assertEquals("127.0.0.1", PrefUtils.load(app, "device.ip", ""))
		assertEquals(StubServer.remoteConfig()["api_login"], Api.SF_API_LOGIN)
		assertEquals(StubServer.apiToken("demo@example.com"), App.API_KEY)
		val user = storedUser()!!
		assertEquals(listOf(1001L, 150, "demo"), listOf(user.serverUserId, user.cents, user.displayName))
		assertTrue(StubServer.isGoogleLinked("demo@example.com"))
		assertTrue(StubServer.requests().any { it.startsWith("GET /ip") })
		// Logging in enqueues exactly one run of the unique work JOB_UPDATE_APP.
		assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance().getWorkInfosForUniqueWork("JOB_UPDATE_APP").get().single().state)
	}

	@Test
	fun offlineStartShowsTheNoConnectionDialog() {
		Host.serve()
		val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
		// No active network, so the app treats the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null)
		Host.launch()
		consentAll()
		assertTrue(Host.runUntil(3000) { dialogText() == str(R.string.no_connection) })
		// The offline start sends no request to the stub server at all.
		assertTrue(StubServer.requests().isEmpty())
	}

	/**
	 * The message text of the newest dialog, or null when there is no dialog or it is no longer
	 * showing.
	 */
	private fun dialogText(): String? = (ShadowDialog.getLatestDialog() as? Dialog)?.takeIf { it.isShowing }
			?.findViewById<TextView>(android.R.id.message)?.text?.toString()

	@Test
	fun minimumVersionAboveOursShowsOnlyTheUpdateDialog() {
		// The stub's remote config reports a minimum version above the app's own.
		AppFlow.startWithConsent(mapOf("minimum_version" to "215"))
		AppFlow.logIn(Host.top as LoginActivity)
		Host.launch()
		assertTrue(Host.runUntil { dialogText() == str(R.string.new_version) })
		// Runs the looper for another second with a condition that never holds, to show nothing
		// moves on past the dialog.
		Host.runUntil(1000) { false }
		assertTrue(Host.top is LauncherActivity)
	}

	@Test
	fun failedLoginOfStoredUserRetriesWithGrowingWaits() {
		// frames come with the clock, or the player's progress rings would run it through the launcher's waits
		org.robolectric.shadows.ShadowChoreographer.setPaused(true)
		AppFlow.startLoggedIn()
		val api = Api.getInstance(RuntimeEnvironment.getApplication())
		// Changing the demo account's password at the stub makes every login with the stored
		// password fail.
		fun resetPassword() = onWorker { api.doPasswordReset("demo@example.com") {} }
		resetPassword()
		// Counts login requests seen by the stub since it started; the test compares counts, not
		// absolute numbers.
		fun logins() = StubServer.requests().count { it.startsWith("POST /ajax/login") }
		// counted before the start, as its first login may come back at once
		val before = logins()
		Host.launch()
		val times = ArrayList<Long>()
		// Five failures; the stub denies the third wrong password in a row, so reset it after each one.
		while (times.size < 5) {
			// Waits up to 120 s for one more login than already recorded and stamps the looper
			// clock when it is seen.
			assertTrue(Host.runUntil(120000) { logins() > before + times.size })
			times.add(SystemClock.uptimeMillis())
			resetPassword()
		}
		assertTrue(Host.runUntil(120000) { synchronized(posted) { posted.size } >= 5 })
		// Five stamps give four waits, each between two consecutive failed logins.
		val waits = times.zipWithNext { a, b -> b - a }
		// 1000, 2000, 4000, 8000 ms, plus the time each new chain takes.
		assertTrue(waits.toString(), waits.withIndex().all { (i, w) -> w >= 1000L shl i } && waits.zipWithNext().all { (a, b) -> b > a })
		// The first failure posts the short message and the fifth the long one, both with LOGIN
		// filled in.
		assertEquals(str(R.string.cannot_servers_short, "LOGIN"), posted[0])
		assertEquals(str(R.string.cannot_servers, "LOGIN"), posted[4])
		// The user leaves the launcher while the next login fails: the chain ends there.
		val launcher = Host.top as LauncherActivity
		// The sixth login is already under way when the launcher is finished.
		assertTrue(Host.runUntil(120000) { logins() > before + 5 })
		launcher.finish()
		Host.step()
		// Advances 500 s of looper time in 25 s steps, sleeping between them so work on other
		// threads can deliver; no further login may start.
		repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25)); Thread.sleep(100) }
		// The attempt counter stays at 5 and exactly one login followed the five counted ones.
		assertEquals(5, launcher.attempt)
		assertEquals(before + 6, logins())
	}

	@Test
	fun migrationFrom1ImportsTheStoredLoginAndStartsLoggedIn() {
		val app = RuntimeEnvironment.getApplication()
		// A stored login in the old preference keys, which the start is to import.
		PrefUtils.save(app, "login.user", "demo@example.com")
		PrefUtils.save(app, "login.pass", "demo1234")
		app.getDatabasePath("sf.db").parentFile!!.mkdirs()
		SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("sf.db"), null).apply {
			// Builds the Station table with its columns as a version-1 database holds it.
			execSQL("CREATE TABLE `Station` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `stationId` INTEGER NOT NULL, `stationName` TEXT NOT NULL, `secondaryStationName` TEXT NOT NULL, `viewers` INTEGER NOT NULL, `imageUrl` TEXT NOT NULL, `mpd` TEXT NOT NULL, `html5Identifier` TEXT NOT NULL, `language` TEXT NOT NULL, `favourite` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `requiresLogin` INTEGER NOT NULL, `requiresPayment` INTEGER NOT NULL, `origin` TEXT NOT NULL)")
			for (c in listOf("html5Identifier", "stationName", "language", "favourite", "hidden"))
				// One index per listed column; only the one on html5Identifier is unique.
				execSQL("CREATE ${if (c == "html5Identifier") "UNIQUE " else ""}INDEX `index_Station_$c` ON `Station` (`$c`)")
			// Marking the file as version 1 makes the app's database open it as old data to
			// migrate.
			version = 1
			close()
		}
		Host.serve()
		Host.launch()
		consentAll()
		Host.reach(Html5Activity::class.java)!!
		assertEquals("demo@example.com", storedUser()!!.email)
		// After the import the old login.user preference is empty.
		assertEquals("", PrefUtils.load(app, "login.user", ""))
	}

	@Test
	fun dmcaPageClosesOpensWebsiteAndMailChooser() {
		val html5 = AppFlow.startLoggedIn()
		html5.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.nav_dmca, 0)
		val dmca = Host.reach(DMCAActivity::class.java)!!
		dmca.findViewById<android.view.View>(R.id.dmca_website).performClick()
		// The website button starts an activity for a result whose data is the site's DMCA page.
		assertEquals("https://www.tvsite.example/page/dmca", shadowOf(dmca).nextStartedActivityForResult.intent.dataString)
		dmca.findViewById<android.view.View>(R.id.dmca_rights).performClick()
		val chooser = shadowOf(dmca).nextStartedActivity
		// The rights button opens a chooser that wraps an ACTION_SEND mail intent.
		val mail = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
		assertEquals(android.content.Intent.ACTION_SEND, mail.action)
		assertEquals("DMCA", mail.getStringExtra(android.content.Intent.EXTRA_SUBJECT))
		dmca.findViewById<android.view.View>(R.id.dmca_cancel).performClick()
		// Cancel closes the DMCA page and the player is reached again.
		Host.reach(Html5Activity::class.java)!!
	}
}
