/*
 * Checks the paid features against StubServer. These are the drawer header's credit and paid mark,
 * plus mode bought from credit, top-up through an external payment app and the app's content
 * provider, ad banner timing, and a one-day premium gift set by remote config. Tests log in
 * through AppFlow and act through drawer items and dialogs. They drive the main looper's fake time
 * with idle, until and secondsUntil, and until also sleeps on the real clock so work on other
 * threads can finish. restartProcess clears the app's own singletons so a new launch reads the
 * stored state afresh.
 */
package com.eltaza.schoenerfernsehen3

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.database.repository.StationRepository
import com.eltaza.schoenerfernsehen3.database.repository.UserRepository
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.mobfox.sdk.bannerads.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubhost.Host
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
	private val app get() = RuntimeEnvironment.getApplication()
	/**
	 * The top-up app's payment activity. Tests register it with the package manager to make that
	 * app count as installed, which checkActivities(true) in setUp requires before it can be
	 * started.
	 */
	private val chargeUp = ComponentName("de.pritatra.chargeup", "de.pritatra.chargeup.PaymentOptionActivity")

	@Before
	fun setUp() {
		freshProcess()
		FirebaseMessaging.subscribedTopics.clear()
		// Activities that no installed app offers cannot be started, as on a device.
		shadowOf(app).checkActivities(true)
		// Animations off, so the ad's progress bar does not hold the clock.
		android.animation.ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType).invoke(null, 0f)
	}

	/**
	 * nav triggers a drawer item by id, header reads a header TextView, and menuItem returns a
	 * drawer item for visibility and title checks.
	 */
	private fun nav(a: Html5Activity, id: Int) = a.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(id, 0)
	private fun header(a: Html5Activity, id: Int) = a.findViewById<NavigationView>(R.id.navigation).getHeaderView(0).findViewById<TextView>(id).text.toString()
	private fun menuItem(a: Html5Activity, id: Int) = a.findViewById<NavigationView>(R.id.navigation).menu.findItem(id)

	/** Runs the main looper for the given fake time, without taking started activities. */
	private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

	/**
	 * Up to 1000 turns, each of 20 ms fake time and 10 ms real sleep, checking after every turn.
	 * It returns false if the condition never held, so callers wrap it in assertTrue.
	 */
	private fun until(cond: () -> Boolean): Boolean {
		repeat(1000) { idle(20); Thread.sleep(10); if (cond()) return true }
		return false
	}

	/**
	 * Null when no alert dialog was shown or the latest one has no message, as with a list dialog.
	 */
	private fun latestDialogText(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

	/** Intents for components outside the app, started for a result, collected for a second. */
	private fun externalStarts(a: Html5Activity): List<Intent> {
		val out = ArrayList<Intent>()
		// After each turn it drains every intent started for a result, so a single launch shows up
		// once and a repeated launch twice.
		repeat(50) { idle(20); Thread.sleep(20); while (true) out.add(shadowOf(a).nextStartedActivityForResult?.intent ?: break) }
		return out
	}

	/** Queries the payment provider from another thread, as the top-up app's binder call arrives. */
	private fun query(path: String): List<List<String?>> {
		// Reads every row on the worker as a list of its column strings. use closes the cursor,
		// and !! fails if the provider returned none.
		return onWorker { app.contentResolver.query(Uri.parse("content://com.eltaza.SchoenerFernsehen3.chargeup/$path"), null, null, null, null)!!.use { c ->
			List(c.count) { c.moveToPosition(it); List(c.columnCount) { i -> c.getString(i) } }
		} }
	}

	private fun restartProcess(): Html5Activity {
		val old = Host.top
		// The app's own singletons start afresh; the libraries' stay, as their providers do.
		for (cls in listOf(com.eltaza.schoenerfernsehen3.database.AppDatabase::class.java, UserRepository::class.java, com.eltaza.schoenerfernsehen3.http.Api::class.java,
				com.eltaza.schoenerfernsehen3.database.repository.AppRepository::class.java, com.eltaza.schoenerfernsehen3.database.repository.StationRepository::class.java,
				com.eltaza.schoenerfernsehen3.database.repository.PlayerRepository::class.java, com.eltaza.schoenerfernsehen3.utils.SettingsUtils::class.java))
			// Sets each class's static INSTANCE or mInstance field to null by reflection, so the
			// next getInstance builds a new one; first() throws if a class has neither field.
			cls.declaredFields.first { it.name == "INSTANCE" || it.name == "mInstance" }.apply { isAccessible = true }.set(null, null)
		App.API_KEY = null
		Host.launch()
		// Waits for an Html5Activity that is not the old one.
		assertTrue(Host.runUntil { Host.top is Html5Activity && Host.top !== old })
		// Waits until a banner or a credit text shows. The result is not asserted, since paid
		// states show no banner.
		until { Host.views(Banner::class.java).isNotEmpty() || Host.texts().any { it.contains("Cent") } }
		return Host.top as Html5Activity
	}

	/**
	 * Counts every dialog shown so far with the gift message, so a second announcement would make
	 * the count 2.
	 */
	private fun giftDialogs() = ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == str(R.string.temp_premium_message) }

	@Test
	fun headerFollowsTheUnpaidUserWithCredit() {
		val login = AppFlow.startWithConsent()
		StubServer.giveCredit("demo@example.com", 150)
		val a = AppFlow.logIn(login)
		// An unpaid user with credit gets the unlock_channels snack once the header is filled.
		assertTrue(until { header(a, R.id.header_cents).isNotEmpty() && str(R.string.unlock_channels) in snacks() })
		assertEquals("demo@example.com", header(a, R.id.header_email))
		// 150 cents are shown with ✕, the unpaid mark.
		assertEquals("150 Cent (✕)", header(a, R.id.header_cents))
		assertTrue(menuItem(a, R.id.nav_plus_mode).isVisible)
		assertEquals(str(R.string.logout), menuItem(a, R.id.nav_account).title.toString())
		// Unpaid users get the "free" messaging topic and not "premium".
		assertTrue("free" in FirebaseMessaging.subscribedTopics && "premium" !in FirebaseMessaging.subscribedTopics)
	}

	@Test
	fun paidUserHasTheMarkNoPlusItemNoAdsAndThePremiumTopic() {
		val login = AppFlow.startWithConsent()
		StubServer.giveCredit("demo@example.com", 500)
		// paidUntil is in seconds: 86400 × 30 puts it thirty days ahead.
		StubServer.setPaidUntil("demo@example.com", System.currentTimeMillis() / 1000 + 86400 * 30)
		val a = AppFlow.logIn(login)
		assertTrue(until { header(a, R.id.header_cents).isNotEmpty() })
		// A paid user gets ✓, no plus item, no unlock snack, the "premium" topic and no banner.
		assertEquals("500 Cent (✓)", header(a, R.id.header_cents))
		assertFalse(menuItem(a, R.id.nav_plus_mode).isVisible)
		assertFalse(str(R.string.unlock_channels) in snacks())
		assertTrue("premium" in FirebaseMessaging.subscribedTopics && "free" !in FirebaseMessaging.subscribedTopics)
		assertTrue(Host.views(Banner::class.java).isEmpty())
	}

	@Test
	fun plusModeIsPaidFromCreditAndTheAppRestarts() {
		val login = AppFlow.startWithConsent()
		StubServer.giveCredit("demo@example.com", 2000)
		val a = AppFlow.logIn(login)
		nav(a, R.id.nav_plus_mode)
		assertTrue(until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
		val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
		// The price in cents is rounded, not truncated (19.99 gave 1998).
		assertEquals(listOf(str(R.string.adfree_mask, 1, 499), str(R.string.adfree_mask, 3, 1299), str(R.string.adfree_mask, 6, 1999), str(R.string.adfree_mask, 12, 3599)),
				dialog.items.map { it.toString() })
		// Item 0 is one month for 499 cents, so 2000 − 499 = 1501 must remain.
		dialog.clickOnItem(0)
		assertTrue(until { str(R.string.plus_activated) in snacks() })
		assertEquals(1501, StubServer.balance("demo@example.com"))
		// paidUntil is in seconds and is multiplied by 1000; it must be more than 27 days ahead.
		assertTrue(StubServer.paidUntil("demo@example.com") * 1000 > System.currentTimeMillis() + 27L * 86400000)
		// The app starts again from the launcher and shows the paid state.
		assertTrue(Host.runUntil { Host.top is Html5Activity && Host.top !== a })
		val b = Host.top as Html5Activity
		// The new screen's header must show the balance after the purchase, 1501, with the paid
		// mark.
		assertTrue(Host.runUntil { header(b, R.id.header_cents) == "1501 Cent (✓)" })
	}

	@Test
	fun plusModeShowsTheServersRefusalsAndSendsTheLoggedOutToLogin() {
		val a = AppFlow.startLoggedIn()
		// Opens the plus dialog, picks the first option and waits for the answer in a snack. The
		// dialog is dismissed in every case so the next call finds a new one.
		fun buyFirst(answer: String): Boolean {
			nav(a, R.id.nav_plus_mode)
			assertTrue(until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
			return until { answer in snacks() }.also { ShadowAlertDialog.getLatestAlertDialog().dismiss() }
		}
		// With no credit the purchase is refused and the balance stays 0.
		assertTrue(buyFirst(str(R.string.not_enough_credit)))
		assertEquals(0, StubServer.balance("demo@example.com"))
		StubServer.giveCredit("demo@example.com", 1000)
		StubServer.setPaidUntil("demo@example.com", System.currentTimeMillis() / 1000 + 86400)
		// Waits for earlier snacks to clear so the next check is not met by an old message; the
		// result is ignored.
		until { snacks().isEmpty() }
		// A user already paid for a day is refused, and the 1000 cents stay untouched.
		assertTrue(buyFirst(str(R.string.already_plus_member)))
		assertEquals(1000, StubServer.balance("demo@example.com"))
		// Logged out in the meantime: the item leads to the login.
		onWorker { UserRepository.getInstance(app).logout() }
		// After logout the header shows the login text, and the plus item opens LoginActivity.
		assertTrue(until { header(a, R.id.header_email) == str(R.string.login) })
		nav(a, R.id.nav_plus_mode)
		assertTrue(Host.reach(LoginActivity::class.java) != null)
	}

	@Test
	fun topUpRunsThePurchaseTestThenLaunchesTheExternalAppOnceOrOffersItsInstall() {
		val a = AppFlow.startLoggedIn()
		nav(a, R.id.nav_ad_free)
		assertTrue(until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
		// Without the top-up app installed, the item offers its installation.
		assertEquals(str(R.string.install_chargeup_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
		ShadowAlertDialog.getLatestAlertDialog().dismiss()
		// With the top-up app installed it is launched once, after the purchase test.
		shadowOf(app.packageManager).addActivityIfNotPresent(chargeUp)
		nav(a, R.id.nav_ad_free)
		// Exactly one external start, of the payment activity, and only after the server received
		// the purchase test request.
		assertEquals(listOf(chargeUp), externalStarts(a).map { it.component })
		assertTrue(StubServer.requests().any { it.contains(StubServer.PURCHASE_TEST_PATH) })
		// The top-up app then asks the provider.
		assertEquals(listOf(1, 2, 4), query("options").map { org.json.JSONObject(it[0]).getInt("payment-options-amount") })
		// The provider answers the top-up app with one URL row, the user's email, and "1" with an
		// empty reason for allowed.
		assertEquals(1, query("url").size)
		assertEquals(listOf(listOf("demo@example.com")), query("user"))
		assertEquals(listOf(listOf("1", "")), query("allowed"))
	}

	@Test
	fun topUpRefusedByThePurchaseTestOrWithoutLogin() {
		shadowOf(app.packageManager).addActivityIfNotPresent(chargeUp)
		val a = AppFlow.logIn(AppFlow.startWithConsent(), "gast@example.com", "gast1234")
		nav(a, R.id.nav_ad_free)
		assertTrue(until { latestDialogText() != null })
		assertEquals(str(R.string.no_otr_id), latestDialogText())
		assertTrue(externalStarts(a).isEmpty())
		assertEquals(listOf(listOf("0", str(R.string.no_otr_id))), query("allowed"))
		onWorker { UserRepository.getInstance(app).logout() }
		assertTrue(until { header(a, R.id.header_email) == str(R.string.login) })
		assertEquals(listOf(listOf("")), query("user"))
		assertEquals(listOf(listOf("0", str(R.string.no_login))), query("allowed"))
	}

	@Test
	fun topUpDisabledByRemoteConfigShowsTheBillingMessage() {
		val a = AppFlow.startLoggedIn(mapOf("billing_enabled" to "false", "billing_message" to "Gerade nicht"))
		nav(a, R.id.nav_ad_free)
		assertTrue(until { latestDialogText() != null })
		assertEquals("Gerade nicht", latestDialogText())
		assertTrue(externalStarts(a).isEmpty())
	}

	/** Runs fake time in 1 s turns until the condition holds; the fake seconds it took, or -1. */
	private fun secondsUntil(max: Int, cond: () -> Boolean): Int {
		// Checks after each whole second, so the count it returns is at most one second later than
		// the change.
		for (s in 1..max) { idle(1000); if (cond()) return s }
		return -1
	}

	@Test
	fun adBannerLoadsShowsWithProgressHidesAndComesAgain() {
		val a = AppFlow.startLoggedIn()
		assertTrue(until { Host.views(Banner::class.java).isNotEmpty() })
		val b = Host.views(Banner::class.java)[0]
		val overlay = b.parent as View
		// No ad has loaded at start, and the overlay holding the banner is invisible.
		assertEquals(0, b.loadCount)
		assertEquals(View.INVISIBLE, overlay.visibility)
		// The first ad comes within first_ad_delay_minutes.
		assertTrue(secondsUntil(60) { b.loadCount == 1 } > 0)
		assertEquals(View.VISIBLE, overlay.visibility)
		assertEquals("Ad", b.text.toString())
		// It shows for ad_hide_delay_seconds while adProgress shrinks, then hides.
		assertEquals(0f, a.findViewById<View>(R.id.adProgress).scaleX)
		val shown = secondsUntil(60) { overlay.visibility == View.INVISIBLE }
		// Hiding must come 29 to 31 seconds after showing, and by then the progress bar is back at
		// full scale.
		assertTrue("$shown", shown in 29..31)
		assertEquals(1f, a.findViewById<View>(R.id.adProgress).scaleX)
		// The next one waits for max_time_without_ads_minutes since the last (the wall clock, which
		// the looper's fake time does not move: move the last ad's time back instead).
		assertEquals(-1, secondsUntil(120) { b.loadCount == 2 })
		// Moving lastAdvert back by MAX_TIME_WITHOUT_ADS makes the wait look already over; the
		// second load then has to come within 460 seconds.
		a.adHelper.lastAdvert -= com.eltaza.schoenerfernsehen3.utils.AdHelper.MAX_TIME_WITHOUT_ADS
		assertTrue(secondsUntil(460) { b.loadCount == 2 } > 0)
		// A no-fill is retried after retry_ad_seconds.
		idle(31000)
		// The gap is pushed back again, so only the no-fill retry delay stands before the third
		// load, which must come within 31 seconds.
		a.adHelper.lastAdvert -= com.eltaza.schoenerfernsehen3.utils.AdHelper.MAX_TIME_WITHOUT_ADS
		a.adHelper.onNoFill(b)
		assertTrue(secondsUntil(31) { b.loadCount == 3 } > 0)
	}

	@Test
	fun adsPauseWithTheScreenAndFollowTheAdvertisingMode() {
		val a = AppFlow.startLoggedIn()
		assertTrue(until { Host.views(Banner::class.java).isNotEmpty() })
		val b = Host.views(Banner::class.java)[0]
		// Another screen on top pauses the banner: no ad while it is away.
		nav(a, R.id.nav_settings)
		assertTrue(Host.reach(SettingsActivity::class.java) != null)
		// Once Settings is on top the banner is paused, and 600 fake seconds bring no load.
		assertTrue(b.isPaused)
		assertEquals(-1, secondsUntil(600) { b.loadCount > 0 })
		Host.top.finish()
		assertTrue(Host.runUntil { Host.top === a })
		assertFalse(b.isPaused)
		// Back on the player the banner resumes, and the first ad loads within 31 seconds.
		assertTrue(secondsUntil(31) { b.loadCount == 1 } > 0)
		// An ad still showing when the screen went away hides in its time after the return.
		val overlay = b.parent as View
		assertEquals(View.VISIBLE, overlay.visibility)
		nav(a, R.id.nav_settings)
		assertTrue(Host.reach(SettingsActivity::class.java) != null)
		Host.top.finish()
		assertTrue(Host.runUntil { Host.top === a })
		// An ad still visible when Settings opened must hide within 31 seconds of the return.
		assertTrue(secondsUntil(31) { overlay.visibility == View.INVISIBLE } > 0)
	}

	@Test
	fun advertisingModeOneShowsAdsToPaidUsersToo() {
		val login = AppFlow.startWithConsent(mapOf("advertising" to "1"))
		StubServer.setPaidUntil("demo@example.com", System.currentTimeMillis() / 1000 + 86400)
		val a = AppFlow.logIn(login)
		assertTrue(until { header(a, R.id.header_cents) == "0 Cent (✓)" })
		assertTrue(until { Host.views(Banner::class.java).isNotEmpty() })
	}

	@Test
	fun willChurnGivesOneDayOfPremiumOnceAnnouncedOnce() {
		AppFlow.startLoggedIn(mapOf("will_churn" to "true"))
		// The fetched config applies from the next start of the app on.
		val a = restartProcess()
		// The restart shows the gift dialog once and no banner.
		assertTrue(until { giftDialogs() == 1 })
		assertTrue(Host.views(Banner::class.java).isEmpty())
		// A paid station plays instead of asking for payment.
		val paid = paidStation()
		a.playStation(paid)
		// No toast means the paid station played without the payment notice.
		assertNull(ShadowToast.getTextOfLatestToast())
		restartProcess()
		idle(1000)
		// A second start neither repeats the gift dialog nor shows a banner.
		assertEquals(1, giftDialogs())
		assertTrue(Host.views(Banner::class.java).isEmpty())
		// A day later the gift is over and not given again.
		com.eltaza.schoenerfernsehen3.utils.PrefUtils.save(app, "predictionWillChurn_freePremium_expires", System.currentTimeMillis() - 1000)
		// With the stored expiry one second in the past, banners return, no new gift dialog
		// appears and paid stations need payment again.
		restartProcess()
		assertTrue(until { Host.views(Banner::class.java).isNotEmpty() })
		assertEquals(1, giftDialogs())
		(Host.top as Html5Activity).playStation(paid)
		assertEquals(str(R.string.requires_payment), ShadowToast.getTextOfLatestToast())
	}

	/** The stub server's "plus" channel, as the sync stored it. */
	private fun paidStation(): Station {
		var paid: Station? = null
		// Polls the station table on the worker until the sync has stored "kinopremium"; the
		// assertion fails if it never appears.
		assertTrue(until { paid = onWorker { StationRepository.getInstance(app).stationDao.getStationById("kinopremium") }; paid != null })
		return paid!!
	}
}
