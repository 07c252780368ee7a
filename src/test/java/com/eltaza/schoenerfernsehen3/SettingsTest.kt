/*
 * Drives the settings screens, the station manager pages, the custom-order editor and the launcher
 * shortcuts through the real activities under Robolectric, each test beginning with freshProcess()
 * and most with a logged-in player whose drawer holds the stub server's stations. The helpers act
 * on the host's top activity and advance the main looper with Host.step or Host.runUntil. The
 * tests then read back the app's effects through SettingsUtils, the station DAO on a worker, or
 * the drawer adapter. A preference page must be opened with openHeader before clickRow or
 * chooseSort can find its rows, and each up() leaves exactly one screen.
 */
package com.eltaza.schoenerfernsehen3

import android.content.pm.PackageManager
import android.content.pm.ShortcutManager
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragment
import androidx.preference.SwitchPreference
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.test.runner.lifecycle.ActivityLifecycleCallback
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.adapters.StationAdapter
import com.eltaza.schoenerfernsehen3.adapters.StationManagerAdapter
import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.database.repository.StationRepository
import com.eltaza.schoenerfernsehen3.utils.SettingsUtils
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubhost.Host

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
	/**
	 * A getter, so each read asks RuntimeEnvironment for the application of the test now running
	 * rather than keeping one instance in a field.
	 */
	private val app get() = RuntimeEnvironment.getApplication()

	@Before
	fun setUp() = freshProcess()

	/**
	 * Runs the navigation menu item's action directly, as if it were chosen in the drawer, without
	 * opening the drawer first.
	 */
	private fun nav(a: Html5Activity, id: Int) = a.findViewById<NavigationView>(R.id.navigation).menu.performIdentifierAction(id, 0)

	/**
	 * Reads the names from the drawer adapter's dataset, so the result shows what the adapter
	 * holds and not which rows are laid out on screen.
	 */
	private fun drawerNames(a: Html5Activity) = (a.findViewById<RecyclerView>(R.id.list_channels).adapter as StationAdapter).dataset.map { it.stationName }


	/**
	 * Every stored station, queried through onWorker so the synchronous DAO call does not run on
	 * the test thread; each call returns a fresh list.
	 */
	private fun stored() = onWorker { StationRepository.getInstance(app).stationDao.listAllNow() }

	/** Logs in and waits for the stub server's 13 channels in the drawer. */
	private fun startWithStations(): Html5Activity {
		// AppFlow does the consent and login; the drawer is filled later by the station sync,
		// which is why the count is awaited.
		val main = AppFlow.startLoggedIn()
		assertTrue(Host.runUntil { drawerNames(main).size == 13 })
		return main
	}

	/** Taps a header of the settings list; answers the preference page it shows. */
	private fun openHeader(settings: SettingsActivity, position: Int): PreferenceFragment {
		val list = settings.listView
		// Clicks the header with its own view as the adapter builds it, the same path as a user's
		// tap on a PreferenceActivity header list.
		list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
		// The first step runs the click; the second lets the fragment transaction it starts
		// complete, so fragments.last() is the new page and not the previous one.
		Host.step()
		Host.step()
		@Suppress("DEPRECATION")
		return settings.fragmentManager.fragments.last() as PreferenceFragment
	}

	/** Taps the row of the preference with this title. */
	private fun clickRow(title: String) {
		// Matches the exact visible title and takes the first such text; a missing title throws
		// NoSuchElementException here rather than clicking nothing.
		var row: View = Host.views(TextView::class.java).first { it.isShown && it.text.toString() == title }
		// Climbs from the title up to the direct child of the RecyclerView, the row view that
		// carries the preference's click handling.
		while (row.parent !is RecyclerView) row = row.parent as View
		row.performClick()
		Host.step()
	}

	private fun chooseSort(settings: SettingsActivity, value: String) {
		clickRow("Sortierung")
		// The sort preference's choices open as an AlertDialog, so the newest dialog's list holds
		// them.
		val items = ShadowAlertDialog.getLatestAlertDialog().listView
		// The position of a value in channel_sort_values is taken as its row in the dialog; a
		// value not in that array gives -1 and the lookup fails.
		val i = settings.resources.getStringArray(R.array.channel_sort_values).indexOf(value)
		items.performItemClick(items.adapter.getView(i, null, items), i, i.toLong())
		Host.step()
	}

	private fun up() {
		// Clicking android.R.id.home acts like the toolbar's up arrow on whichever activity is on
		// top.
		shadowOf(Host.top).clickMenuItem(android.R.id.home)
		Host.step()
	}

	@Test
	fun settingsFromTheDrawerStoreTheChoicesAndRefreshWhatThePlayerReadsOnClose() {
		// Set before the app starts, so the player and the settings both see a device without
		// picture-in-picture.
		shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, false)
		val main = startWithStations()
		val read = SettingsUtils.getInstance(main)
		// Before the settings are opened the stored PIP value reads true; the last assertions show
		// it turned false after closing.
		assertTrue(read.get<Boolean>(SettingsUtils.Key.PIP))
		nav(main, R.id.nav_settings)
		val settings = Host.reach(SettingsActivity::class.java)!!
		// Both header titles must be on screen: "Allgemein" at position 0 and "Sender" at position
		// 1, the positions openHeader uses.
		assertTrue(Host.texts().containsAll(listOf("Allgemein", "Sender")))

		val general = openHeader(settings, 0)
		// No picture-in-picture on this device: the switch is off and cannot be turned on.
		val pip = general.findPreference<SwitchPreference>("pip")!!
		assertFalse(pip.isChecked || pip.isEnabled)
		// The update check starts switched on; one tap turns it off, and its dependent background
		// check becomes disabled.
		clickRow("Nach Updates suchen")
		assertFalse(general.findPreference<SwitchPreference>("check_version")!!.isChecked)
		assertFalse(general.findPreference<Preference>("check_version_background")!!.isEnabled)
		up()

		val stations = openHeader(settings, 1)
		val languages = stations.findPreference<MultiSelectListPreference>("channel.language")!!
		// The language choices arrive asynchronously, so the test waits for all three before
		// reading them.
		assertTrue(Host.runUntil { languages.entries?.size == 3 })
		assertEquals(setOf("de", "at", "en"), languages.entryValues.map { it.toString() }.toSet())
		assertTrue(languages.entries.map { it.toString() }.containsAll(listOf("Deutsch", "Österreich")))
		// The custom order can be edited only while it is the chosen sort.
		val edit = stations.findPreference<Preference>("channel.sort.edit")!!
		// The sort preference's change listener is attached later than the page is shown; choosing
		// a sort before that would not switch the edit row.
		assertTrue(Host.runUntil { stations.findPreference<ListPreference>("channel.sort")!!.onPreferenceChangeListener != null })
		assertFalse(edit.isEnabled)
		chooseSort(settings, "CUSTOM")
		assertTrue(edit.isEnabled)
		chooseSort(settings, "ALPHABETICAL")
		assertFalse(edit.isEnabled)
		// The first up leaves the stations page for the header list, the second closes the
		// settings screen.
		up()
		up()

		assertTrue(Host.top === main)
		// The SettingsUtils instance read before opening the settings now reports the choices made
		// there, so it was refreshed when the settings closed.
		assertFalse(read.get<Boolean>(SettingsUtils.Key.PIP))
		assertFalse(read.get<Boolean>(SettingsUtils.Key.UPDATES_ENABLED))
	}

	@Test
	fun favouritesAndHiddenPagesMoveStationsExclusivelyDeleteAndReset() {
		val main = startWithStations()
		nav(main, R.id.nav_manage_list)
		val manager = Host.reach(StationManagerActivity::class.java)!!
		// Each pager page is a fragment whose KEY_LIST_TYPE argument gives the list it shows: 0
		// all stations, 1 favourites, 2 hidden, as the assertions below use them.
		fun page(type: Int) = manager.supportFragmentManager.fragments.first { it.arguments?.getInt("KEY_LIST_TYPE") == type }.view as RecyclerView
		fun names(type: Int) = (page(type).adapter as StationManagerAdapter).mDataset.map { it.stationName }
		fun row(type: Int, name: String): View {
			// Waits until the station's row is laid out; its result is ignored, so a row that
			// never appears makes the next line throw.
			Host.runUntil { (0 until page(type).childCount).any { (page(type).getChildAt(it).getTag(R.id.tag_item) as Station).stationName == name } }
			return (0 until page(type).childCount).map { page(type).getChildAt(it) }.first { (it.getTag(R.id.tag_item) as Station).stationName == name }
		}
		// The drawable resource each of the two thumb buttons was built from, favourite first and
		// hidden second.
		fun icons(row: View) = listOf(R.id.favourite, R.id.hidden).map { shadowOf(row.findViewById<ImageButton>(it).drawable).createdFromResId }
		assertTrue(Host.runUntil { names(0).size == 13 })
		// Before any choice no station is a favourite or hidden.
		assertEquals(0, names(1).size + names(2).size)
		val name = names(0).first()
		// An unflagged station shows both filled thumbs; a set flag turns its thumb into the
		// outline version.
		assertEquals(listOf(R.drawable.ic_thumb_up_white_36dp, R.drawable.ic_thumb_down_white_36dp), icons(row(0, name)))

		// Thumb up: a favourite.
		row(0, name).findViewById<View>(R.id.favourite).performClick()
		assertTrue(Host.runUntil { names(1) == listOf(name) && name !in names(0) })
		assertEquals(listOf(R.drawable.ic_thumb_up_outline_white_36dp, R.drawable.ic_thumb_down_white_36dp), icons(row(1, name)))
		// Thumb down on a favourite: hidden and no longer a favourite.
		row(1, name).findViewById<View>(R.id.hidden).performClick()
		assertTrue(Host.runUntil { names(2) == listOf(name) && names(1).isEmpty() })
		assertEquals(listOf(R.drawable.ic_thumb_up_white_36dp, R.drawable.ic_thumb_down_outline_white_36dp), icons(row(2, name)))
		// The flags are checked in the database too, not just in the adapters.
		assertTrue(stored().first { it.stationName == name }.let { it.isHidden && !it.isFavourite })

		manager.findViewById<Button>(R.id.hidden_tab).performClick()
		// The hidden tab moves the pager to page 2 and draws its text in the accent colour.
		assertEquals(2, manager.findViewById<ViewPager>(R.id.view_pager).currentItem)
		assertEquals(ContextCompat.getColor(manager, R.color.colorPrimaryAccent), manager.findViewById<Button>(R.id.hidden_tab).currentTextColor)

		// Tapping the card deletes the station.
		row(2, name).performClick()
		// 13 stations minus the deleted one leaves 12 stored.
		assertTrue(Host.runUntil { names(2).isEmpty() && stored().size == 12 })

		// The menu resets every flag.
		val other = names(0).first()
		row(0, other).findViewById<View>(R.id.favourite).performClick()
		assertTrue(Host.runUntil { names(1) == listOf(other) })
		shadowOf(manager).clickMenuItem(R.id.menu_default)
		// After the reset all 12 remaining stations are back on the first page; the deleted one
		// does not return.
		assertTrue(Host.runUntil { names(0).size == 12 && names(1).isEmpty() })
		assertTrue(stored().none { it.isFavourite || it.isHidden })
	}

	@Test
	fun customOrderFromTheSettingsButtonIsStoredAndShownInTheDrawer() {
		val main = startWithStations()
		nav(main, R.id.nav_settings)
		val settings = Host.reach(SettingsActivity::class.java)!!
		val stations = openHeader(settings, 1)
		// Same wait as in the first test, so choosing CUSTOM enables the edit row before it is
		// clicked.
		assertTrue(Host.runUntil { stations.findPreference<ListPreference>("channel.sort")!!.onPreferenceChangeListener != null })
		chooseSort(settings, "CUSTOM")
		clickRow("Eigene Reihenfolge bearbeiten")
		val order = Host.reach(StationManagerActivity2::class.java)!!
		val grid = order.findViewById<RecyclerView>(R.id.list_stations)
		val tiles = grid.adapter as StationManagerActivity2.StationAdapter
		// At least six tiles must be laid out, since the tap below uses the view holder at
		// position 5.
		assertTrue(Host.runUntil { tiles.dataset.size == 13 && grid.childCount > 5 })
		val expected = tiles.dataset.map { it.stationName }.toMutableList()

		// Drag the first tile onto the third, as ItemTouchHelper reports it to the app's callback.
		val helper = (0 until grid.itemDecorationCount).map { grid.getItemDecorationAt(it) }.first { it is ItemTouchHelper }
		// The helper's callback is private; reading it by reflection lets the test call onMove
		// exactly as a drag would.
		val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
		callback.onMove(grid, grid.findViewHolderForAdapterPosition(0)!!, grid.findViewHolderForAdapterPosition(2)!!)
		// Mirrors the move in the expected list: [A, B, C, D, E, F] becomes [B, C, A, D, E, F].
		expected.add(2, expected.removeAt(0))
		Host.step()
		// A tap moves a tile to the top.
		grid.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
		// Continuing the example, the tile at position 5 (F) goes first: [F, B, C, A, D, E].
		expected.add(0, expected.removeAt(5))
		Host.step()
		assertEquals(expected, tiles.dataset.map { it.stationName })

		order.findViewById<View>(R.id.next).performClick()
		assertTrue(Host.runUntil { Host.top === settings })
		// The stored orderIndex values, sorted ascending, must give the same order as the edited
		// grid.
		assertTrue(Host.runUntil { stored().sortedBy { it.orderIndex }.map { it.stationName } == expected })
		up()
		up()
		// CUSTOM is still the chosen sort, so the drawer shows the edited order once the player is
		// back on top.
		assertTrue(Host.runUntil { Host.top === main && drawerNames(main) == expected })
	}

	@Test
	fun shortcutsForTheFirstStationsOpenTheAppOnThatStation() {
		val shortcuts = app.getSystemService(ShortcutManager::class.java)
		// The limit is set above three, so the three shortcuts asserted below are not the result
		// of this cap.
		shadowOf(shortcuts).setMaxShortcutCountPerActivity(5)
		val main = startWithStations()
		assertTrue(Host.runUntil { shortcuts.dynamicShortcuts.size == 3 })
		// Sorted by id so the labels can be compared in a fixed order whatever order the manager
		// returns.
		val first = shortcuts.dynamicShortcuts.sortedBy { it.id }
		assertEquals(listOf("Kanal Eins", "Kanal Zwei", "Sportwelt"), first.map { it.shortLabel.toString() })
		val intent = first[1].intent!!
		// The extra names the station by the identifier that setCurrentStation matches.
		assertEquals("kanal2", intent.getStringExtra("station"))

		Host.launch(intent)
		// The shortcut starts a second player activity rather than bringing main back.
		assertTrue(Host.runUntil { Host.top is Html5Activity && Host.top !== main })
		assertTrue(Host.runUntil { StationRepository.getInstance(app).currentStation.value?.html5Identifier == "kanal2" })
	}

	@Test
	fun choicesSurviveTheNextSyncAndWithNoStationsTheOrderScreenCloses() {
		val main = startWithStations()
		val repo = StationRepository.getInstance(app)
		// Sorting by name gives a fixed choice of three different stations to change.
		val s = stored().sortedBy { it.stationName }
		s[0].isFavourite = true
		s[1].isHidden = true
		s[2].orderIndex = 7
		// Each change goes through the repository's own update method, the same path the screens
		// use.
		onWorker { repo.updateFavouriteHidden(s[0]); repo.updateFavouriteHidden(s[1]); repo.updateOrderIndex(s[2]) }
		// The server's list stores its data without resetting the user's flags and order.
		assertTrue(onWorker { repo.refreshFromServer() })
		val now = stored().associateBy { it.id }
		assertTrue(now.getValue(s[0].id).isFavourite && now.getValue(s[1].id).isHidden)
		// The order index 7 is kept and there are still 13 stations, so the refresh added no
		// copies.
		assertEquals(listOf(7, 13), listOf(now.getValue(s[2].id).orderIndex, now.size))

		// Deletes every stored station, which empties the drawer before the order screen is
		// opened.
		onWorker { repo.delete(*repo.stationDao.listAllNow().toTypedArray()) }
		assertTrue(Host.runUntil { drawerNames(main).isEmpty() })
		// It opens and closes within one turn, so the test watches the activities' lifecycles.
		val opened = ArrayList<StationManagerActivity2>()
		// Records each distinct StationManagerActivity2 at whatever lifecycle event it is first
		// seen.
		val watch = ActivityLifecycleCallback { a, _ -> if (a is StationManagerActivity2 && a !in opened) opened.add(a) }
		ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(watch)
		nav(main, R.id.nav_channel_management2)
		// Exactly one order screen was created, it is already destroyed, and the player is on top
		// again.
		assertTrue(Host.runUntil { opened.size == 1 && opened[0].isDestroyed && Host.top === main })
		// The order screen set result code 200 before finishing.
		assertEquals(200, shadowOf(opened[0]).resultCode)
	}
}
