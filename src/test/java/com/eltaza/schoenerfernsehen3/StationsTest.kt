/*
 * Tests the player screen Html5Activity against the stub server: the station sync and its refresh
 * timer, what the sync keeps, how drawer rows are bound, sorting and language filters, playing
 * stations in the WebView, login and payment gates, HD, fullscreen, remote keys, a metered network
 * and load errors, plus StationFactory's JSON parsing. start() logs in and waits until the drawer
 * is filled, the refresh work has finished and the first station's player page is loaded. The
 * helpers bind drawer rows straight through the adapter, feed the page's JavaScript interfaces as
 * its script would, and move the main looper's clock with idle. tearDown finishes up to six open
 * screens.
 */
package com.eltaza.schoenerfernsehen3

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.database.factory.StationFactory
import com.eltaza.schoenerfernsehen3.database.repository.StationRepository
import com.eltaza.schoenerfernsehen3.database.repository.UserRepository
import com.eltaza.schoenerfernsehen3.http.Api
import com.eltaza.schoenerfernsehen3.utils.PrefUtils
import com.eltaza.schoenerfernsehen3.views.CircleProgress
import com.eltaza.schoenerfernsehen3.views.VideoEnabledWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import stubhost.Host
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StationsTest {
	private val app get() = RuntimeEnvironment.getApplication()

	@Before
	fun setUp() {
		freshProcess()
	}

	/** Closes the screens, so that they leave the event bus as on a real end of the app. */
	@After
	fun tearDown() {
		// runCatching lets the loop go on once no activity is left, so fewer than six screens end
		// it quietly.
		repeat(6) { runCatching { Host.top.finish(); Host.step() } }
	}

	private fun list(a: Html5Activity) = a.findViewById<RecyclerView>(R.id.list_channels)
	/**
	 * Shadow of the first VideoEnabledWebView in the activity; its lastLoadedUrl shows what the
	 * player loaded.
	 */
	private fun web(a: Html5Activity) = shadowOf(Host.views(VideoEnabledWebView::class.java, a).first())
	private fun names(a: Html5Activity) = a.adapter.dataset.map { it.stationName }
	/** The worker skips a sync within 15 s (real time) of the last one: make the last one old. */
	private fun longAgo() = com.eltaza.schoenerfernsehen3.utils.PrefUtils.save(app, "LAST.NEWS.REFRESH", 0L)
	/**
	 * Each station sync is one GET of get_live.php at the stub, so this count rises once per sync.
	 */
	private fun syncs() = StubServer.requests().count { it.startsWith("GET /ajax/get_live.php") }
	/**
	 * True when every refresh work item has finished, and also when none has been enqueued.
	 */
	private fun syncsDone() = androidx.work.WorkManager.getInstance(app).getWorkInfosByTag("job_refresh_stations").get().all { it.state.isFinished }
	/**
	 * Moves the main looper's clock forward by ms and runs everything that falls due in that time.
	 */
	private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
	private fun repo() = StationRepository.getInstance(app)

	/** Logs in and waits for the drawer's list, stored whole (a station at a time), and the first station's player page. */
	private fun start(): Html5Activity {
		val a = AppFlow.startLoggedIn()
		// A filled list alone is not enough: the refresh must be done and the player page for the
		// first station loaded.
		assertTrue(Host.runUntil { list(a).adapter!!.itemCount > 0 && syncsDone() && web(a).lastLoadedUrl?.contains("index-video.html") == true })
		return a
	}

	/** A row of the drawer as the adapter binds it. */
	private fun row(a: Html5Activity, name: String): View {
		// Creates and binds a fresh view holder rather than looking up a laid-out child, so any
		// row in the dataset can be inspected; a name not in the list gives position -1.
		val holder = a.adapter.createViewHolder(list(a), 0)
		a.adapter.bindViewHolder(holder, names(a).indexOf(name))
		return holder.itemView
	}

	private fun tap(a: Html5Activity, name: String) = row(a, name).performClick()

	/** The page reports its player's classes as the injected script does. */
	private fun page(a: Html5Activity, classes: String) {
		(web(a).getJavascriptInterface("videoview") as VideoEnabledWebView.JSInterface).onDomClassChanged(classes)
		Host.step()
	}

	private fun loadingText(a: Html5Activity) = a.findViewById<TextView>(R.id.loadingText).text.toString()

	@Test
	fun syncFillsDrawerOnStartAndRefreshesAfterProgrammeEndsOnRequestAndLoginChange() {
		// frames come with the clock, or the progress rings' animations would run it on to the programmes' ends
		org.robolectric.shadows.ShadowChoreographer.setPaused(true)
		val a = start()
		assertTrue(Host.runUntil { list(a).adapter!!.itemCount == 13 })
		// Runs 1.5 s more, after which the pull-to-refresh spinner must have stopped.
		Host.runUntil(1500) { false }
		assertFalse(a.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.list_ptr).isRefreshing)
		// the timer fires 5 s after the earliest programme ends; the list's next change sets it
		// (the app reckons in wall-clock time, the looper in the test's own)
		assertTrue(Host.runUntil { syncsDone() })
		var n = syncs()
		val shown = a.adapter.dataset.first()
		// Raising one station's viewers changes the list, which sets the refresh timer from the
		// current end times.
		onWorker { repo().stationDao.update(repo().stationDao.listAllNow().first { it.id == shown.id }.apply { viewers = shown.viewers + 1 }) }
		assertTrue(Host.runUntil { a.adapter.dataset.any { it.id == shown.id && it.viewers == shown.viewers + 1 } })
		// The earliest programme end still in the future, in wall-clock milliseconds.
		val earliest = a.adapter.dataset.mapNotNull { it.currentTitleEnd?.millis }.filter { it > System.currentTimeMillis() }.minOrNull()!!
		longAgo()
		// Two seconds past that end is before the 5 s delay, so no sync may start yet.
		idle(earliest - System.currentTimeMillis() + 2000)
		assertFalse(Host.runUntil(500) { syncs() > n })
		// Another 3.1 s makes it 5.1 s past the end, so the sync must now start.
		idle(3100)
		assertTrue(Host.runUntil(3000) { syncs() > n })
		// without any known end time, the list is fetched again after 5 s (not after "now + 5 s")
		assertTrue(Host.runUntil { syncsDone() })
		n = syncs()
		// With every end time cleared, the timer has no programme end to wait for.
		onWorker { repo().stationDao.listAllNow().forEach { it.currentTitleEnd = null; repo().stationDao.update(it) } }
		assertTrue(Host.runUntil { a.adapter.dataset.all { it.currentTitleEnd == null } })
		longAgo()
		// Just over 5 s is enough for the next sync in this case.
		idle(5100)
		assertTrue(Host.runUntil(3000) { syncs() > n })
		// the refresh button, pull-to-refresh and a login at the server (as the launcher does it)
		// fetch it again (15 s after the last refresh)
		val pull = a.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.list_ptr)
		// The pull listener is private in SwipeRefreshLayout; reflection calls it as a pull
		// gesture would.
		val pulled = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
		for (refresh in listOf({ a.findViewById<android.view.View>(R.id.refreshButton).performClick() }, { (pulled.get(pull) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh() },
				{ onWorker { com.eltaza.schoenerfernsehen3.database.repository.UserRepository.getInstance(app).api.doLogin("demo@example.com", "demo1234", "") } })) {
			// Each round waits for the last sync to finish and moves the last refresh far back
			// before triggering the next, so the 15 s guard never blocks it.
			assertTrue(Host.runUntil { syncsDone() })
			longAgo()
			n = syncs()
			refresh()
			assertTrue(Host.runUntil { syncs() > n })
		}
	}

	@Test
	fun syncKeepsFavouriteHiddenAndOrderStoresNewChannelsAndLeavesNoDuplicates() {
		val a = start()
		onWorker {
			val all = repo().stationDao.listAllNow()
			// kanal2 gets both flags and order index 7; alpentv is deleted so the refresh has to
			// store it again.
			repo().updateFavouriteHidden(all.first { it.html5Identifier == "kanal2" }.apply { isFavourite = true; isHidden = true })
			repo().updateOrderIndex(all.first { it.html5Identifier == "kanal2" }.apply { orderIndex = 7 })
			repo().delete(all.first { it.html5Identifier == "alpentv" })
			assertTrue(repo().refreshFromServer())
		}
		var after: List<Station> = emptyList()
		onWorker { after = repo().stationDao.listAllNow() }
		assertEquals(13, after.size)
		// 13 stations with 13 distinct identifiers: the refresh stored alpentv once and duplicated
		// nothing.
		assertEquals(13, after.map { it.html5Identifier }.toSet().size)
		assertTrue(after.any { it.html5Identifier == "alpentv" })
		after.first { it.html5Identifier == "kanal2" }.let { assertTrue(it.isFavourite && it.isHidden); assertEquals(7, it.orderIndex) }
		assertTrue(a.adapter.itemCount > 0)
	}

	@Test
	fun drawerRowsShowNameViewersProgrammeRingAndLockOrCoin() {
		val a = start()
		val free = row(a, "Kanal Eins")
		val station = a.adapter.dataset.first { it.stationName == "Kanal Eins" }
		// The viewer count and programme title shown are the station's own values.
		assertEquals("1830", free.findViewById<TextView>(R.id.viewers).text.toString())
		assertEquals(station.currentTitle, free.findViewById<TextView>(R.id.epg).text.toString())
		val progress = free.findViewById<CircleProgress>(R.id.epg_progress).progress
		// The ring's progress lies between 1 and 10000 inclusive, so the current programme is
		// shown as under way.
		assertTrue("$progress", progress in 1..10000)
		// A free station shows no symbol.
		assertEquals(View.INVISIBLE, free.findViewById<View>(R.id.symbol).visibility)
		// logged in but not premium: no lock on member stations, a coin on plus stations
		assertEquals(View.INVISIBLE, row(a, "Sportwelt").findViewById<View>(R.id.symbol).visibility)
		val plus = row(a, "Kino Premium").findViewById<android.widget.ImageView>(R.id.symbol)
		assertEquals(View.VISIBLE, plus.visibility)
		assertEquals(R.drawable.ic_coin_white_18dp, shadowOf(plus.drawable).createdFromResId)
		// A shown row bound again before its logo loads gets no logo of the station before.
		val holder = a.adapter.createViewHolder(list(a), 0)
		// The holder is attached to the screen's content so its logo load behaves as in a shown
		// row.
		a.findViewById<android.view.ViewGroup>(android.R.id.content).addView(holder.itemView)
		// Glide's custom view target tag on the logo view; it is set while a load for that view is
		// held.
		fun logoLoad() = holder.itemView.findViewById<View>(R.id.logo).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
		a.adapter.bindViewHolder(holder, names(a).indexOf("Kanal Eins"))
		a.adapter.bindViewHolder(holder, names(a).indexOf("Kino Premium"))
		Host.step()
		// After binding Kanal Eins and then Kino Premium, no load is left on the logo, so Kanal
		// Eins's logo cannot arrive in this row.
		assertNull(logoLoad())
		a.adapter.bindViewHolder(holder, names(a).indexOf("Kanal Eins"))
		Host.step()
		assertNotNull(logoLoad())
	}

	@Test
	fun drawerSortsByChannelSortAndFiltersByLanguage() {
		val a = start()
		// default: viewers, highest first
		assertEquals(listOf("Kanal Eins", "Kanal Zwei", "Sportwelt", "Nachrichten 24"), names(a).take(4))
		// Alphabetical sort and a language set of Austrian and English stations.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("channel.sort", "ALPHABETICAL")
				.putStringSet("channel.language", setOf("at", "en")).commit()
		// Storing a change makes the drawer's station list arrive again, now read under the new
		// preferences.
		a.stationViewModel.saveFavouriteHidden(a.adapter.dataset.first { it.stationName == "Kinderland" }.apply { isFavourite = true })
		// "en" is never a filter on its own: only Austrian stations stay
		assertTrue(Host.runUntil { names(a) == listOf("Alpen TV") })
		// The app leaves the stored language set as it was written, "en" included.
		assertEquals(setOf("at", "en"), PreferenceManager.getDefaultSharedPreferences(a).getStringSet("channel.language", null))
		PreferenceManager.getDefaultSharedPreferences(a).edit().remove("channel.language").commit()
		// Another stored change reloads the list without the language filter.
		a.stationViewModel.saveFavouriteHidden(a.adapter.dataset.first().apply { isFavourite = true })
		assertTrue(Host.runUntil { names(a).size == 13 })
		// Favourites come first, each group sorted by name: favourites Alpen TV and Kinderland,
		// then Doku Plus and Island News.
		assertEquals(listOf("Alpen TV", "Kinderland", "Doku Plus", "Island News"), names(a).take(4))
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("channel.sort", "CUSTOM").commit()
		// Under CUSTOM an order index of -1 places Musikwelle before every other station.
		a.stationViewModel.saveOrderIndex(a.adapter.dataset.first { it.stationName == "Musikwelle" }.apply { orderIndex = -1 })
		assertTrue(Host.runUntil { names(a).first() == "Musikwelle" })
		assertEquals("Alpen TV", names(a)[1])
	}

	@Test
	fun tapPlaysSignedPlayerPageThenChangesChannelInRunningPage() {
		val a = start()
		assertEquals("Kanal Eins", a.stationViewModel.currentStation.value!!.stationName)
		tap(a, "Kanal Zwei")
		assertTrue(Host.runUntil { web(a).lastLoadedUrl?.contains("kanal2_sd.webm.mpd") == true })
		val url = web(a).lastLoadedUrl!!
		// The stream path and expiry are read from the loaded URL to recompute the signature.
		val mpd = url.substringAfter("&mpd=").substringBefore("&")
		val expires = url.substringAfter("&expires=").toLong()
		// signed (libnative) for the device's IP looked up at start
		assertTrue(url.contains("&sec=" + Api.getInstance(a).generateHash("/s0/index-video.html", mpd, expires) + "&"))
		// The page load carries the application id in the SF_APPLICATION_ID header.
		assertEquals("com.eltaza.SchoenerFernsehen3", web(a).lastAdditionalHttpHeaders["SF_APPLICATION_ID"])
		assertTrue(a.title.toString().startsWith("Kanal Zwei \u00bb "))
		// the overlay stays until the page has buffered and plays
		assertEquals(View.VISIBLE, a.findViewById<View>(R.id.loadingOverlay).visibility)
		// Waiting alone keeps the overlay; it goes only once the classes report the video has
		// started and is playing.
		page(a, "video-js vjs-waiting")
		page(a, "video-js vjs-has-started vjs-playing")
		assertTrue(Host.runUntil { a.findViewById<View>(R.id.loadingOverlay).visibility == View.GONE })
		tap(a, "Nachrichten 24")
		// changed inside the running page: no new page load
		assertTrue(Host.runUntil { a.title.toString().startsWith("Nachrichten 24 \u00bb ") })
		// The last page load is still kanal2's, so the switch to Nachrichten 24 happened inside
		// the running page.
		assertTrue(web(a).lastLoadedUrl!!.contains("kanal2_sd"))
		// A stream path without the usual ending plays too.
		a.adapter.dataset.first { it.stationName == "Sportwelt" }.mpd = "cdn.example/live/sportwelt.mpd"
		tap(a, "Sportwelt")
		assertTrue(Host.runUntil { a.title.toString().startsWith("Sportwelt \u00bb ") })
	}

	@Test
	fun repositoriesServeTheirListsAndUserToTheFirstObserver() {
		var seen = 0
		// Fresh repository instances, each observed forever; each emission counts once.
		StationRepository(app).stationHiddenDataset.observeForever { seen++ }
		UserRepository(app).user.observeForever { seen++ }
		// Up to 1000 rounds of 10 ms looper time plus 10 ms real time, stopping once both have
		// emitted.
		for (i in 1..1000) { if (seen == 2) break; idle(10); Thread.sleep(10) }
		assertEquals(2, seen)
	}

	@Test
	fun stationExtraOfNewIntentIsPlayed() {
		val a = start()
		// The activity's intent has no station extra before the new intent arrives.
		a.intent = Intent(a, Html5Activity::class.java)
		// delivered as the system does to the running screen
		Html5Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }
				.invoke(a, Intent(a, Html5Activity::class.java).putExtra("station", "dokuplus"))
		assertTrue(Host.runUntil { web(a).lastLoadedUrl?.contains("dokuplus_sd") == true })
		// The activity keeps the new intent as its own, with the station extra.
		assertEquals("dokuplus", a.intent.getStringExtra("station"))
	}

	@Test
	fun loginAndPremiumGateWithToasts() {
		val a = start()
		val before = web(a).lastLoadedUrl
		tap(a, "Kino Premium")
		// A plus station for a user without premium only shows the payment toast and plays
		// nothing.
		assertEquals(str(R.string.requires_payment), ShadowToast.getTextOfLatestToast())
		tap(a, "Sportwelt")
		assertTrue(Host.runUntil { web(a).lastLoadedUrl?.contains("sportwelt_sd") == true })
		// Sportwelt needs a login only, and the logged-in user gets a new page load for it.
		assertNotEquals(before, web(a).lastLoadedUrl)
		onWorker { a.userViewModel.logout() }
		assertTrue(Host.runUntil { a.userViewModel.user.value == null })
		tap(a, "Doku Plus")
		// Once logged out, a station needing login shows this toast and the current station stays
		// Sportwelt.
		assertEquals(str(R.string.requires_login), ShadowToast.getTextOfLatestToast())
		assertEquals("sportwelt", a.stationViewModel.currentStation.value!!.html5Identifier)
	}

	@Test
	fun hdToggleIsSavedAndReplaysStationInHd() {
		val a = start()
		a.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_hd, 0)
		// The toggle is stored under is.hd.enabled and replays the current station in HD.
		assertTrue(PrefUtils.load(a, "is.hd.enabled", false))
		assertTrue(Host.runUntil { web(a).lastLoadedUrl?.contains("kanal1_hd.webm.mpd") == true })
		a.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_hd, 0)
		// A second toggle goes back to the SD stream of the same station.
		assertTrue(Host.runUntil { web(a).lastLoadedUrl?.contains("kanal1_sd.webm.mpd") == true })
	}

	@Test
	fun fullscreenByMenuPageAndVideoAndBackLeavesIt() {
		val a = start()
		val bar = a.supportActionBar!!
		// The menu item hides the action bar; the page's own toggle below shows it again.
		a.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_fullscreen, 0)
		assertTrue(Host.runUntil { !bar.isShowing })
		(web(a).getJavascriptInterface("appcontroller") as com.eltaza.schoenerfernsehen3.fragments.Html5Fragment.JSInterface).toggleFullscreen()
		assertTrue(Host.runUntil { bar.isShowing })
		// A video going fullscreen through the WebChromeClient hides the bar once more, and back
		// then shows it.
		web(a).webChromeClient!!.onShowCustomView(View(a), object : WebChromeClient.CustomViewCallback { override fun onCustomViewHidden() {} })
		assertTrue(Host.runUntil { !bar.isShowing })
		a.onBackPressed()
		assertTrue(bar.isShowing)
	}

	@Test
	fun remoteKeysToggleDrawersPlayPauseAndBack() {
		val a = start()
		val drawers = a.findViewById<DrawerLayout>(R.id.drawerLayout)
		// the drawers slide as the screen is drawn
		fun settle() = repeat(50) { idle(20); drawers.computeScroll() }
		// Sends a key's press and release, then lets the drawers settle.
		fun press(code: Int) { a.onKeyDown(code, KeyEvent(KeyEvent.ACTION_DOWN, code)); a.onKeyUp(code, KeyEvent(KeyEvent.ACTION_UP, code)); settle() }
		settle()
		// The menu drawer's state before the key, so the assertion checks a toggle whatever it
		// started as.
		val menuOpen = drawers.isDrawerOpen(Gravity.START)
		press(KeyEvent.KEYCODE_DPAD_LEFT)
		assertEquals(!menuOpen, drawers.isDrawerOpen(Gravity.START))
		press(KeyEvent.KEYCODE_DPAD_RIGHT)
		assertTrue(drawers.isDrawerOpen(Gravity.END))
		page(a, "video-js vjs-has-started vjs-playing")
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
		// With the page reporting vjs-playing the key pauses through a javascript: URL, and with
		// vjs-paused it plays.
		assertEquals("javascript:player.pause()", web(a).lastLoadedUrl)
		page(a, "video-js vjs-has-started vjs-paused")
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
		assertEquals("javascript:player.play()", web(a).lastLoadedUrl)
		press(KeyEvent.KEYCODE_BACK)
		// Back closes the open end drawer.
		assertFalse(drawers.isDrawerOpen(Gravity.END))
		// a key's release does not run its press action (Escape closes a close-on-outside window)
		a.window.setCloseOnTouchOutside(true)
		assertFalse(a.onKeyUp(KeyEvent.KEYCODE_ESCAPE, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE)))
		assertFalse(a.isFinishing)
	}

	@Test
	fun meteredNetworkHoldsFirstLoadUntilAStationIsChosen() {
		// A network other than wifi, which the app treats as metered.
		network(wifi = false)
		val a = AppFlow.startLoggedIn()
		// The loading overlay shows the metered text and the list is filled, but no player page is
		// loaded.
		assertTrue(Host.runUntil { loadingText(a) == str(R.string.metered) })
		assertTrue(list(a).adapter!!.itemCount > 0)
		assertFalse(web(a).lastLoadedUrl.orEmpty().contains("index-video.html"))
		tap(a, "Kanal Zwei")
		// Choosing a station loads its stream despite the metered network.
		assertTrue(Host.runUntil { web(a).lastLoadedUrl?.contains("kanal2_sd") == true })
	}

	@Test
	fun loadErrorsShowInOverlayAnd403IsReportedToServer() {
		val a = start()
		page(a, "video-js vjs-waiting")
		page(a, "video-js vjs-has-started vjs-playing")
		assertTrue(Host.runUntil { a.findViewById<View>(R.id.loadingOverlay).visibility == View.GONE })
		val js = web(a).getJavascriptInterface("videoview") as VideoEnabledWebView.JSInterface
		// A network error is shown as is in the overlay and is not reported to the server.
		js.onVideoLoadError("MEDIA_ERR_NETWORK", "{}")
		Host.step()
		assertEquals("MEDIA_ERR_NETWORK", loadingText(a))
		assertEquals(View.VISIBLE, a.findViewById<View>(R.id.loadingOverlay).visibility)
		assertTrue(StubServer.reports().isEmpty())
		// A 403 shows its own string and sends one report with the raw data, the page path and the
		// device IP.
		js.onVideoLoadError("403 Forbidden", "{\"code\":403}")
		Host.step()
		assertEquals(str(R.string.error_403_forbidden), loadingText(a))
		assertTrue(Host.runUntil { StubServer.reports().isNotEmpty() })
		val report = StubServer.reports()[0]
		assertEquals("{\"code\":403}", report["data"])
		assertEquals("/s0/index-video.html", report["url"])
		assertEquals(PrefUtils.load(a, "device.ip", ""), report["ip"])
	}

	@Test
	fun stationFactoryParsesChannelJson() {
		val json = JSONObject("""{
			"a": {"id": "3", "station": "Kanal", "html5name": "kanal", "lowerstation": "Kanal", "viewer": "12", "image": "i.png", "country": "de",
				"mdp": "h/live/kanal_hd.webm.mpd", "membership_status": "plus", "title": "T", "nexttitle": "N", "beginn": 1000, "ende": 2000},
			"b": {"html5name": "uk", "lowerstation": "UK One", "membership_status": "member", "beginn": 1000, "ende": null},
			"c": {"html5name": "us", "lowerstation": "us two", "membership_status": "free", "ende": 1000},
			"d": "broken"}""")
		// "d" is not an object and is skipped; the other entries keep their order a, b, c.
		val s = StationFactory.createStationArrayFromJson(json)
		assertEquals(listOf("kanal", "uk", "us"), s.map { it.html5Identifier })
		s[0].let {
			// Numbers given as strings are parsed: "3" gives id 3 and "12" gives 12 viewers.
			assertEquals(3, it.stationId); assertEquals(12, it.viewers); assertEquals("de", it.language); assertEquals("T", it.currentTitle)
			// Plus requires login and payment, member only login, free neither.
			assertTrue(it.isRequiresLogin && it.isRequiresPayment)
			// Times are seconds, stored as milliseconds: 1000 becomes 1000000.
			assertEquals(1000000L, it.currentTitleStart!!.millis); assertEquals(2000000L, it.currentTitleEnd!!.millis)
		}
		assertTrue(s[1].isRequiresLogin && !s[1].isRequiresPayment)
		// For uk the start comes out one hour later than given: (1000 + 3600) × 1000 = 4600000; a
		// null end gives an end after now.
		assertEquals(4600000L, s[1].currentTitleStart!!.millis)
		assertTrue(s[1].currentTitleEnd!!.isAfterNow)
		assertFalse(s[2].isRequiresLogin || s[2].isRequiresPayment)
		// For us the end is six hours later than given, and a missing start stays null.
		assertEquals((1000L + 6 * 3600) * 1000, s[2].currentTitleEnd!!.millis)
		assertNull(s[2].currentTitleStart)
	}
}
