/*
 * Drives the player screen under Robolectric to check casting, picture-in-picture, the sleep
 * timer, recording and the player broadcast receiver. Each test starts from freshProcess with the
 * Cast recording lists emptied. startPlaying then brings up a playing Html5Activity. Tests act
 * through toolbar items, the channel drawer, dialogs and MediaRouter routes, and assert on the
 * WebView shadows' loaded URLs and evaluated JavaScript. Casting goes through the Devices
 * provider: castTo adds it to the shared MediaRouter once per test, adds a route and selects it,
 * and disconnect unselects and removes it afterwards so no route carries over into the next test.
 */
package com.eltaza.schoenerfernsehen3

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.view.MenuItemCompat
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouter
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.database.AppDatabase
import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.database.repository.AppRepository
import com.eltaza.schoenerfernsehen3.database.repository.StationRepository
import com.eltaza.schoenerfernsehen3.database.repository.UserRepository
import com.eltaza.schoenerfernsehen3.http.Api
import com.eltaza.schoenerfernsehen3.notify.Notify
import com.eltaza.schoenerfernsehen3.utils.PermissionHelper
import com.eltaza.schoenerfernsehen3.utils.SettingsUtils
import com.eltaza.schoenerfernsehen3.database.repository.PlayerRepository
import com.eltaza.schoenerfernsehen3.database.viewmodel.CastViewModel
import com.eltaza.schoenerfernsehen3.receiver.PlayerReceiver
import com.eltaza.schoenerfernsehen3.views.VideoEnabledWebView
import androidx.work.impl.WorkManagerImpl
import com.google.android.gms.cast.Cast
import dae.gdprconsent.ConsentHelper
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.CastRemoteDisplayLocalService
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.RemoteMediaPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWebView
import stubhost.Host
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class CastTest {
	/** The Cast devices on the network, as routes that carry their device like the Cast SDK's. */
	private class Devices(context: Context) : MediaRouteProvider(context) {
		/**
		 * Kept across add calls so that each new descriptor lists every route added so far;
		 * building the descriptor from the newest route alone would make the earlier routes vanish
		 * from the router.
		 */
		private val routes = ArrayList<MediaRouteDescriptor>()

		/**
		 * A null model gives the route empty extras with no CastDevice bundle, which
		 * routeWithoutCastDeviceStartsNoCast relies on. The route id and the route name are both
		 * the given name, so castTo can look the route up by name; the device id is the name with
		 * "id-" in front, e.g. "Küche" gives "id-Küche".
		 */
		fun add(name: String, model: String?) {
			val device = bundleOf(CastDevice.KEY_DEVICE_ID to "id-$name", CastDevice.KEY_FRIENDLY_NAME to name,
					CastDevice.KEY_MODEL_NAME to model, CastDevice.KEY_IP_ADDRESS to "192.168.1.20")
			// The control category built from "CAST_APP_ID_1" is the same one the first test
			// checks on the cast button's route selector, so these routes match what the button
			// offers.
			routes += MediaRouteDescriptor.Builder(name, name)
					.addControlFilter(IntentFilter().apply { addCategory(CastMediaControlIntent.categoryForCast("CAST_APP_ID_1")) })
					.setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
					.setExtras(if (model == null) Bundle() else bundleOf(CastDevice.EXTRA_CAST_DEVICE to device)).build()
			// Assigning descriptor publishes the whole route list to the router; castTo steps Host
			// once afterwards before it looks the route up.
			descriptor = MediaRouteProviderDescriptor.Builder().addRoutes(routes).build()
		}

		/**
		 * The controller has no behaviour of its own; tests observe selection only through how the
		 * app reacts to it.
		 */
		override fun onCreateRouteController(routeId: String) = object : RouteController() {}
	}

	/**
	 * Read on each access rather than stored when the test object is built.
	 */
	private val app get() = RuntimeEnvironment.getApplication()
	private val router get() = MediaRouter.getInstance(app)
	/**
	 * Stays null until castTo first needs a provider; disconnect uses the null to tell that
	 * nothing was added to the router.
	 */
	private var devices: Devices? = null

	/**
	 * Empties the recorded Cast launches, stops, loaded media and remote display starts, so each
	 * exact-list assertion sees only the current test's calls.
	 */
	@Before
	fun clearHooks() {
		freshProcess()
		Cast.launchedApplicationIds.clear()
		Cast.stoppedApplicationIds.clear()
		RemoteMediaPlayer.loadedMedia.clear()
		CastRemoteDisplayLocalService.startedApplicationIds.clear()
	}

	/**
	 * Runs after every test, passed or failed. If a provider was added, the selected route is
	 * unselected first and the provider removed after, so the router singleton starts empty for
	 * the next test.
	 */
	@After
	fun disconnect() {
		CastRemoteDisplayLocalService.zzb(false)
		devices?.let { router.unselect(MediaRouter.UNSELECT_REASON_STOPPED); router.removeProvider(it) }
	}

	/**
	 * Logs in through AppFlow and waits for the player page, so every test begins with local
	 * playback under way; the test fails if the page never loads.
	 */
	private fun startPlaying(): Html5Activity {
		val a = AppFlow.startLoggedIn()
		assertTrue(Host.runUntil { web(a).lastLoadedUrl?.contains("index-video.html") == true })
		return a
	}

	/**
	 * The tests read this shadow's lastLoadedUrl and lastEvaluatedJavascript to tell local
	 * playback from a paused or moved-away player.
	 */
	private fun web(a: Html5Activity): ShadowWebView = shadowOf(Host.views(VideoEnabledWebView::class.java, a).first())

	/**
	 * Triggers a toolbar item by id, as a tap would, without opening any overflow menu.
	 */
	private fun menu(a: Html5Activity, id: Int) = a.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)

	/** Back until the screen closes: drawers close first. */
	private fun back(a: Html5Activity) = repeat(4) { if (!a.isFinishing) a.onBackPressed(); repeat(25) { Host.step() } }

	/**
	 * Throws if the view model has no current station yet; callers use it only after playback has
	 * started.
	 */
	private fun current(a: Html5Activity): Station = a.stationViewModel.currentStation.value!!

	/** The user taps the row of another station in the drawer. */
	private fun tapOtherStation(a: Html5Activity): Station {
		val rows = Host.views(RecyclerView::class.java, a).first { it.id == R.id.list_channels }
		// Rows carry their Station as the view tag. The first row whose id differs from the
		// current station is chosen, so the tap always asks for a change of station.
		val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { (it.tag as Station).id != current(a).id }
		row.performClick()
		// Returned so the caller can check what the player switched to, or, while recording, that
		// it did not switch.
		return row.tag as Station
	}

	/** A device appears on the network and the user picks it in the cast dialog. */
	private fun castTo(name: String, model: String?): MediaRouter.RouteInfo {
		// The provider is created and added to the router only on the first call; later calls
		// reuse it, so routes accumulate on one provider.
		val d = devices ?: Devices(app).also { devices = it; router.addProvider(it) }
		d.add(name, model)
		Host.step()
		// One step after select lets the app react to the new route before the caller asserts.
		return router.routes.first { it.name == name }.also { it.select(); Host.step() }
	}

	/** Android starts the service that the app asked for. */
	private fun startPresentationService(): PresentationService {
		// Robolectric does not start services by itself. The intent the app passed to startService
		// is taken from the application shadow, and the service is created from it and started
		// with start id 1.
		Robolectric.buildService(PresentationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
		// The cast fails the test if the running remote display service is not a
		// PresentationService.
		return CastRemoteDisplayLocalService.getInstance() as PresentationService
	}

	/** The view model's delayed reloads of the station that are still waiting. */
	private fun pendingReloads() = Thread.getAllStackTraces().values.count { trace -> trace.any { it.className.startsWith(CastViewModel::class.java.name) } }

	/**
	 * Only the hour and minute of time reach the picker, so a time one minute in the past becomes
	 * that clock time, not a date.
	 */
	private fun pickSleepTime(a: Html5Activity, time: Calendar) {
		menu(a, R.id.menu_sleep_timer)
		(ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)) }
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		// The step lets the app schedule the alarm and post the notification before the caller
		// reads them.
		Host.step()
	}

	/**
	 * Cuts a manifest URL down to its SD stream name: ".../abc_hd.webm.mpd" becomes
	 * "abc_hd.webm.mpd", then "abc_hd", then "abc_sd". The URL path is cut off first, so _hd is
	 * only swapped in the file name.
	 */
	private fun sdName(mpd: String) = mpd.substringAfterLast('/').removeSuffix(".webm.mpd").replace("_hd", "_sd")

	/**
	 * A route whose model is the Ultra one: the app launches its receiver application and loads
	 * the stream there, and no remote display is started.
	 */
	@Test
	fun castToUltraLoadsStationOnReceiverAndUnselectResumesLocally() {
		val a = startPlaying()
		val provider = MenuItemCompat.getActionProvider(a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.cast)) as MediaRouteActionProvider
		// The cast button must offer only routes with the app's Cast category, which every Devices
		// route carries.
		assertTrue(provider.routeSelector.hasControlCategory(CastMediaControlIntent.categoryForCast("CAST_APP_ID_1")))

		castTo("Wohnzimmer", "Chromecast Ultra")
		assertTrue(Host.runUntil { RemoteMediaPlayer.loadedMedia.isNotEmpty() })
		// The 40 extra steps give any second launch or load time to happen, so the exact-list
		// assertions below would catch duplicates.
		repeat(40) { Host.step() }
		assertEquals(listOf("ULTRA_CAST_APP_ID"), Cast.launchedApplicationIds)
		assertTrue(CastRemoteDisplayLocalService.startedApplicationIds.isEmpty())
		val mpd = current(a).mpd
		val media = RemoteMediaPlayer.loadedMedia.last()
		// The content id has three parts joined by "|": the SD name, the stream name unchanged,
		// and the manifest URL with _sd. For .../abc_hd.webm.mpd that is
		// abc_sd|abc_hd|.../abc_sd.webm.mpd, so the station first goes to the receiver in SD.
		assertEquals("${sdName(mpd)}|${mpd.substringAfterLast('/').removeSuffix(".webm.mpd")}|${mpd.replace("_hd", "_sd")}", media.contentId)
		assertEquals(MediaInfo.STREAM_TYPE_LIVE, media.streamType)
		// While casting, the local WebView is taken off the player page.
		assertEquals("127.0.0.1", web(a).lastLoadedUrl)
		assertEquals(a.getString(R.string.casting_to_x, "Wohnzimmer"), a.findViewById<TextView>(R.id.loadingText).text.toString())

		// Switching HD on replays the station: the receiver gets it once, in HD.
		RemoteMediaPlayer.loadedMedia.clear()
		menu(a, R.id.menu_hd)
		assertTrue(Host.runUntil { RemoteMediaPlayer.loadedMedia.isNotEmpty() })
		repeat(40) { Host.step() }
		// Only the part after the last "|" is compared, so this holds for exactly one load whose
		// manifest is the unchanged station URL.
		assertEquals(listOf(mpd), RemoteMediaPlayer.loadedMedia.map { it.contentId.substringAfterLast('|') })

		router.unselect(MediaRouter.UNSELECT_REASON_STOPPED)
		Host.step()
		// pendingReloads counts live threads that have a CastViewModel frame on their stack;
		// exactly one must be waiting after unselecting.
		assertEquals(1, pendingReloads())
		// Unselecting stops the receiver application that was launched.
		assertEquals(listOf("ULTRA_CAST_APP_ID"), Cast.stoppedApplicationIds)
		assertTrue(Host.runUntil { web(a).lastLoadedUrl?.contains("index-video.html") == true })
	}

	@Test
	fun castToOtherDeviceShowsSignedPlayerOnPresentationAndSwitchesInPlace() {
		val a = startPlaying()
		// The permission is granted and the notice accepted, so the app goes on to start a
		// recording.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		menu(a, R.id.menu_record)
		(ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		Host.step()
		// Answering the evaluated script with "true" tells the app the recording is running.
		web(a).lastEvaluatedJavascriptCallback.onReceiveValue("true")

		castTo("Küche", "Chromecast")
		assertEquals(listOf("STANDARD_CAST_APP_ID"), CastRemoteDisplayLocalService.startedApplicationIds)
		assertTrue(Cast.launchedApplicationIds.isEmpty())
		// !! fails the test if the service shows no presentation.
		val tv = startPresentationService().presentation!!.findViewById<WebView>(R.id.fullscreen_content)
		assertTrue(Host.runUntil { shadowOf(tv).lastLoadedUrl?.contains("index-video.html") == true })
		val mpd = current(a).mpd.replace("_hd", "_sd")
		// The URL must carry a numeric r, the SD manifest after "//", a sec token and a numeric
		// expires value. The URL itself is the assertion message.
		assertTrue(shadowOf(tv).lastLoadedUrl, Regex("https://h5p2p\\.peer-stream\\.com/s0/index-video\\.html\\?r=\\d+&mpd=//${Regex.escape(mpd)}&sec=[\\w-]+&expires=\\d+").matches(shadowOf(tv).lastLoadedUrl))
		// The presentation's page is loaded with the app id in the SF_APPLICATION_ID header.
		assertEquals("com.eltaza.SchoenerFernsehen3", shadowOf(tv).lastAdditionalHttpHeaders["SF_APPLICATION_ID"])
		assertEquals("127.0.0.1", web(a).lastLoadedUrl)
		// Casting stops the recording that was running locally.
		assertTrue(web(a).lastEvaluatedJavascript.contains("stopRecording();"))
		assertEquals(a.getString(R.string.casting_to_x, "Küche"), a.findViewById<TextView>(R.id.loadingText).text.toString())

		// "false" reports recording as no longer running, so the drawer tap below may switch
		// stations.
		web(a).lastEvaluatedJavascriptCallback.onReceiveValue("false")
		val next = tapOtherStation(a)
		assertTrue(Host.runUntil { shadowOf(tv).lastLoadedUrl.startsWith("javascript:changeChannel") })
		// While casting, a switch reuses the loaded presentation page. It calls changeChannel with
		// the SD name twice and the SD manifest URL rather than loading a new page.
		assertEquals("javascript:changeChannel('${sdName(next.mpd)}', '${sdName(next.mpd)}', '${next.mpd.replace("_hd", "_sd")}')", shadowOf(tv).lastLoadedUrl)
	}

	@Test
	fun routeWithoutCastDeviceStartsNoCast() {
		val a = startPlaying()
		castTo("Lautsprecher", null)
		repeat(40) { Host.step() }
		assertTrue(Cast.launchedApplicationIds.isEmpty() && CastRemoteDisplayLocalService.startedApplicationIds.isEmpty())
		assertTrue(web(a).lastLoadedUrl!!.contains("index-video.html"))
	}

	@Test
	fun pictureInPictureOnHomeWithPlayPauseAction() {
		val a = startPlaying()
		InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(a)
		// Without the system feature, leaving the screen does not enter picture-in-picture, but it
		// still stops recording.
		assertFalse(a.isInPictureInPictureMode)
		assertTrue(web(a).lastEvaluatedJavascript.contains("stopRecording();"))

		shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
		InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(a)
		assertTrue(a.isInPictureInPictureMode)
		// With FLAG_NO_CREATE, getBroadcast only returns an existing PendingIntent, so !! fails
		// unless the app created one for PlayerReceiver with request code 0.
		val playPause = PendingIntent.getBroadcast(a, 0, Intent(a, PlayerReceiver::class.java), PendingIntent.FLAG_NO_CREATE)!!
		// The first send pauses playback by moving the page away; the second send plays again.
		playPause.send()
		assertTrue(Host.runUntil { web(a).lastLoadedUrl == "127.0.0.1" })
		playPause.send()
		assertTrue(Host.runUntil { web(a).lastLoadedUrl?.contains("index-video.html") == true })
	}

	@Test
	fun sleepTimerNotifiesAndItsAlarmStopsPlaybackCastingAndScreen() {
		val a = startPlaying()
		castTo("Küche", "Chromecast")
		val tv = shadowOf(startPresentationService().presentation!!.findViewById<WebView>(R.id.fullscreen_content))
		val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
		val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
		// Finds the alarm by its intent action, the package name plus ".SLEEP_ALARM"; it gives
		// null once that alarm is cancelled.
		fun sleepAlarm() = alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.action == app.packageName + ".SLEEP_ALARM" }

		// A time earlier than now means tomorrow.
		val time = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
		pickSleepTime(a, time)
		val alarm = sleepAlarm()!!
		// The trigger must be after now and at most 24 hours ahead. With a time one minute ago, it
		// lands about a day later.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() && alarm.triggerAtTime <= System.currentTimeMillis() + 24 * 3600 * 1000)
		assertEquals(AlarmManager.RTC, alarm.type)
		// The sleep timer's notification is posted with id 5, and its first action is the
		// deactivate button.
		val notification = notifications.getNotification(5)
		assertEquals(a.getString(R.string.deactivate), notification.actions[0].title)

		// "Deactivate" cancels both.
		notification.actions[0].actionIntent.send()
		Host.step()
		// Both the alarm and notification 5 must be gone after the action's intent is sent.
		assertNull(sleepAlarm())
		assertNull(notifications.getNotification(5))

		pickSleepTime(a, time)
		// The alarm is fired directly instead of waiting for it. One step then lets it finish the
		// screen, take the presentation page off the player and stop the remote display service.
		alarms.fireAlarm(sleepAlarm()!!)
		Host.step()
		assertTrue(a.isFinishing)
		assertEquals("127.0.0.1", tv.lastLoadedUrl)
		assertNull(CastRemoteDisplayLocalService.getInstance())
	}

	@Test
	fun recordAsksBetaNoticeAndPermissionOnTheCurrentScreenBlocksSwitchingAndStopsOnBack() {
		val first = startPlaying()
		menu(first, R.id.menu_record)
		(ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		Host.step()
		// The first request is denied, and leaving then closes the screen with no recording
		// started.
		val refused = shadowOf(first).lastRequestedPermission!!
		first.onRequestPermissionsResult(refused.requestCode, refused.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
		back(first)

		// The app is started again: no notice now, the permission is asked on the new screen.
		Host.launch()
		// !! fails the test if the new start does not reach the player screen.
		val a = Host.reach(Html5Activity::class.java)!!
		assertTrue(Host.runUntil { web(a).lastLoadedUrl?.contains("index-video.html") == true })
		menu(a, R.id.menu_record)
		val request = shadowOf(a).lastRequestedPermission!!
		// The request holds the storage permission and nothing else.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions.single())
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
		Host.step()
		// The current station's name is passed to startRecording as a quoted string.
		assertTrue(web(a).lastEvaluatedJavascript.contains("startRecording(\"${current(a).stationName}\")"))
		web(a).lastEvaluatedJavascriptCallback.onReceiveValue("true")

		// The 20 steps after the tap give a switch time to happen; the station must stay the same
		// and the stop-recording message must show.
		val playing = current(a)
		tapOtherStation(a)
		repeat(20) { Host.step() }
		assertEquals(playing.id, current(a).id)
		assertTrue(Host.texts(a).contains(a.getString(R.string.stop_recording_first)))

		// The shadow is kept before back because the check afterwards still needs it once the
		// activity is finishing.
		val page = web(a)
		back(a)
		assertTrue(a.isFinishing && page.lastEvaluatedJavascript.contains("stopRecording();"))
	}

	@Test
	fun playerReceiverStationCommandSetsCurrentStation() {
		val a = startPlaying()
		val other = a.stationViewModel.stationDataset.value!!.first { it.id != current(a).id }
		app.sendBroadcast(Intent(app, PlayerReceiver::class.java).putExtra("DATA_COMMAND", "STATION").putExtra("DATA_STATION", other.html5Identifier))
		assertTrue(Host.runUntil { current(a).id == other.id })
	}
}
