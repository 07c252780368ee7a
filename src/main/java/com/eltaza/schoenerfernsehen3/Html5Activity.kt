/*
 * Runs the main TV player screen: a video fragment in the content area, a menu drawer at the start
 * edge and a station list drawer at the end edge. Station lists flow from StationViewModel's
 * LiveData into a sorted, language-filtered copy that is diffed into StationAdapter. The earliest
 * upcoming programme end in that list schedules the next list refresh on uiHandler. Playback
 * starts through playStation, which applies login, payment and recording checks before changing
 * the current station. Player state comes back as EventBus events that drive the loading overlay,
 * fullscreen and drawers, and these handlers are registered only between onStart and onStop.
 */
package com.eltaza.schoenerfernsehen3

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.app.TimePickerDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.customview.widget.ViewDragHelper
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.cast.CastRemoteDisplayLocalService
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mobfox.sdk.bannerads.Banner
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.adapters.StationAdapter
import com.eltaza.schoenerfernsehen3.adapters.StationDiff
import com.eltaza.schoenerfernsehen3.cast.MediaRouterController
import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.database.entity.User
import com.eltaza.schoenerfernsehen3.database.indexing.AppIndexingUpdateService
import com.eltaza.schoenerfernsehen3.database.repository.StationRepository
import com.eltaza.schoenerfernsehen3.database.viewmodel.AppViewModel
import com.eltaza.schoenerfernsehen3.database.viewmodel.CastViewModel
import com.eltaza.schoenerfernsehen3.database.viewmodel.PlayerViewModel
import com.eltaza.schoenerfernsehen3.database.viewmodel.StationViewModel
import com.eltaza.schoenerfernsehen3.database.viewmodel.UserViewModel
import com.eltaza.schoenerfernsehen3.events.FullscreenOffEvent
import com.eltaza.schoenerfernsehen3.events.FullscreenOnEvent
import com.eltaza.schoenerfernsehen3.events.OnDomClassChangedEvent
import com.eltaza.schoenerfernsehen3.events.OnLoginChangedEvent
import com.eltaza.schoenerfernsehen3.events.OnMeteredEvent
import com.eltaza.schoenerfernsehen3.events.OnNavigationToggleEvent
import com.eltaza.schoenerfernsehen3.events.OnStationListReload
import com.eltaza.schoenerfernsehen3.events.OnVideoLoadError
import com.eltaza.schoenerfernsehen3.events.ShutdownChromecast
import com.eltaza.schoenerfernsehen3.events.SnackEvent
import com.eltaza.schoenerfernsehen3.events.ToggleFullscreenEvent
import com.eltaza.schoenerfernsehen3.fragments.Html5Fragment
import com.eltaza.schoenerfernsehen3.fragments.OTRFragment
import com.eltaza.schoenerfernsehen3.http.Api
import com.eltaza.schoenerfernsehen3.preferences.Settings
import com.eltaza.schoenerfernsehen3.receiver.PlayerReceiver
import com.eltaza.schoenerfernsehen3.sorting.CustomSort
import com.eltaza.schoenerfernsehen3.sorting.FavAlphaSort
import com.eltaza.schoenerfernsehen3.sorting.FavViewerSort
import com.eltaza.schoenerfernsehen3.utils.AdHelper
import com.eltaza.schoenerfernsehen3.utils.DebugUtils
import com.eltaza.schoenerfernsehen3.utils.FirebaseConstants
import com.eltaza.schoenerfernsehen3.utils.LogUtils
import com.eltaza.schoenerfernsehen3.utils.MyConsent
import com.eltaza.schoenerfernsehen3.utils.PermissionHelper
import com.eltaza.schoenerfernsehen3.utils.PrefUtils
import com.eltaza.schoenerfernsehen3.utils.SettingsUtils
import com.eltaza.schoenerfernsehen3.utils.SnackbarController
import com.eltaza.schoenerfernsehen3.utils.Utils
import com.eltaza.schoenerfernsehen3.workers.AppUpdateWorker

import dae.gdprconsent.ConsentHelper

import java.util.Calendar
import java.util.Collections

import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.activity_html5.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the navigation listener itself, so onNavigationItemSelected receives every item
 * tapped in the start-edge menu drawer.
 */
class Html5Activity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Rows the adapter shows: the sorted, filtered result of the last dataset emission. It is
     * passed to StationAdapter at construction, is never reassigned, and is refilled in place
     * (clear, then addAll) only after the diff against its old contents has been computed.
     */
    private val dataset: MutableList<Station> = mutableListOf()
    /**
     * Assigned later in onCreate, after setContentView. The dataset and current-station observers
     * registered earlier use it, which works because LiveData delivers to an observer only once
     * the activity is started.
     */
    internal lateinit var adapter: StationAdapter
    /**
     * Pull-to-refresh container; its spinner is switched on and off by
     * onChannelReloadStatusChanged, not by the refresh listener itself.
     */
    private lateinit var swipeContainer: SwipeRefreshLayout
    /**
     * Must be synced in onPostCreate and told about configuration changes, or the hamburger icon
     * drifts out of step with the drawer state.
     */
    private lateinit var drawerToggle: ActionBarDrawerToggle

    internal lateinit var stationViewModel: StationViewModel
    internal lateinit var playerViewModel: PlayerViewModel
    internal lateinit var userViewModel: UserViewModel
    private lateinit var appViewModel: AppViewModel
    private lateinit var castViewModel: CastViewModel

    /**
     * Supplies the route selector for the cast menu item and the selected route whose name is
     * shown while casting.
     */
    private lateinit var mediaRouterController: MediaRouterController

    internal lateinit var adHelper: AdHelper

    /**
     * The one video fragment instance. It is kept so nav_list can re-attach it after another
     * fragment replaced it, and so recording and play/pause calls reach the same player.
     */
    internal lateinit var video: Html5Fragment

    /**
     * Main-thread handler used only for the scheduled channel-list refresh. Each
     * removeCallbacksAndMessages(null) on it cancels whatever refresh is pending.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    /**
     * Set when a buffering state arrives and cleared by playStation and by the first started state
     * after buffering. The loading overlay is removed only on a started state that follows a
     * buffering state, so a started state with no buffering before it leaves the overlay up.
     */
    private var isBufferPrimed: Boolean = false

    /**
     * Checkable HD item, assigned in onCreateOptionsMenu; onOptionsItemSelected reads it, so it
     * relies on the options menu having been created first.
     */
    private lateinit var allowHD: MenuItem

    /**
     * Which drawer destination currently owns the content container: nav_list means the video
     * fragment, nav_otr means OTRFragment. nav_list compares against it to avoid re-adding the
     * fragment that is already shown.
     */
    internal var currentNavigation: Int = R.id.nav_list

    /**
     * Optional banner; when set, permission results are forwarded to it before the app's own
     * handling.
     */
    internal var adBanner: Banner? = null

    /**
     * Registered in onStart for the package-prefixed SLEEP_ALARM action and unregistered in
     * onStop, so an alarm only closes the screen while it is started. On receipt it marks the
     * player as not playing, posts a cast shutdown event and finishes.
     */
    private val mSleepReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            playerViewModel.playing(false)
            EventBus.getDefault().post(ShutdownChromecast())
            CastRemoteDisplayLocalService.zzb(false)
            finish()
        }
    }

    /**
     * Order matters here: view models must exist before checkIntent, which uses stationViewModel,
     * and the synthetic views used by loadingFadeIn and the toolbar calls exist only after
     * setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppUpdateWorker.now()

        stationViewModel = ViewModelProviders.of(this).get(StationViewModel::class.java)
        userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        playerViewModel = ViewModelProviders.of(this).get(PlayerViewModel::class.java)
        appViewModel = ViewModelProviders.of(this).get(AppViewModel::class.java)
        castViewModel = ViewModelProviders.of(this).get(CastViewModel::class.java)

        mediaRouterController = MediaRouterController(this, castViewModel.mediaRouterCallback)

        adHelper = AdHelper(this)

        // Rebuilds the visible list on every emission, then schedules the next refresh for just
        // after the earliest programme in the list ends. earliestTitle stays at Long.MAX_VALUE
        // when no future end time is found.
        stationViewModel.stationDataset.observe(this, Observer { stations ->
            var earliestTitle = Long.MAX_VALUE

            if (stations != null) {
                // Works on a copy, so sorting and removing stations never touch the list held by
                // the LiveData.
                val sortedStations = ArrayList<Station>(stations)

                // Auto-plays the first station in the emitted order (sorting happens after this)
                // when nothing is selected yet. If playStation refuses it, the current station
                // stays null and the next emission tries again.
                if (sortedStations.isNotEmpty() && stationViewModel.currentStation.value == null) {
                    playStation(sortedStations.first())
                }

                val settings = Settings.fromSharedPreferences(this)
                // Any sorting value other than VIEWERS or ALPHABETICAL, including an unset one,
                // falls back to CustomSort.
                when {
                    "VIEWERS" == settings.channelSorting -> Collections.sort(sortedStations, FavViewerSort())
                    "ALPHABETICAL" == settings.channelSorting -> Collections.sort(sortedStations, FavAlphaSort())
                    else -> Collections.sort(sortedStations, CustomSort())
                }

                val enabledLanguages = settings.channelLanguages
                // An explicit iterator allows removal during the scan. The title update for the
                // current station runs before the language filter, so the title refreshes even
                // when that station is filtered out of the list.
                val iterator = sortedStations.iterator()
                while (iterator.hasNext()) {
                    val station = iterator.next()

                    if (station.id == stationViewModel.currentStation.value?.id) {
                        updateTitleWithStation(station)
                    }

                    // An empty language set means no filtering. Otherwise, for example with only
                    // "de" enabled, a station whose language is "en" is removed.
                    if (enabledLanguages.isNotEmpty() && !enabledLanguages.contains(station.language)) {
                        iterator.remove()
                    }
                }

                // The diff must run before dataset is cleared, because it compares the old dataset
                // with the new list. Passing true lets a changed sort order show as row moves
                // instead of removals plus inserts.
                val result = DiffUtil.calculateDiff(StationDiff(dataset, sortedStations), true)
                result.dispatchUpdatesTo(adapter)

                dataset.clear()
                dataset.addAll(sortedStations)

                // search for next EPG reset time
                dataset.forEach { broadcast ->
                    val timestamp = broadcast.currentTitleEnd?.millis ?: 0L
                    // Keeps the smallest end time that is positive, below the current minimum and
                    // still in the future. Example with now = 1000: ends 0, 500, 3000 and 2000
                    // give 0 (skipped), 500 (past), then 3000, then 2000 as the result.
                    if (timestamp in 1..(earliestTitle - 1) && timestamp > System.currentTimeMillis()) {
                        earliestTitle = timestamp
                    }
                }

                LogUtils.log("EPG", "V::Refresh in ${earliestTitle - System.currentTimeMillis()} ms")

                // Dynamic shortcuts need API 25, so older devices skip this.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    stationViewModel.initShortcuts()
                }

                // Queues app indexing work after every non-null emission, so the index follows
                // list changes.
                AppIndexingUpdateService.enqueueWork(this)
            }

            // schedule the next auto-refresh
            uiHandler.removeCallbacksAndMessages(null)

            // Runs for null emissions too. The pending refresh is cancelled first, so only one is
            // ever queued. With an end time the delay is the time until it plus 5 s: an end 60 000
            // ms away gives a refresh in 65 000 ms. With none, another refresh is requested after
            // 5 s.
            if (earliestTitle < Long.MAX_VALUE) {
                uiHandler.postDelayed({ stationViewModel.updateChannelList() }, earliestTitle - System.currentTimeMillis() + (5 * 1000))
            } else {
                uiHandler.postDelayed({ stationViewModel.updateChannelList() }, (5 * 1000))
            }
        })

        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)

        // color the status bar
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        }

        // handle intent
        checkIntent()

        // Layout is then set and UI developed.
        setContentView(R.layout.activity_html5)

        SnackbarController(lifecycle, findViewById(android.R.id.content))

        // The overlay starts hidden so that loadingFadeIn below finds it not visible and runs its
        // reveal.
        findViewById<RelativeLayout>(R.id.loadingOverlay).visibility = View.GONE
        findViewById<TextView>(R.id.loadingText).setText(R.string.loading)

        // Needs the layout set above, because it reads the synthetic loadingLogo and
        // loadingOverlay views.
        loadingFadeIn()

        // set toolbar as our default action bar.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // Handles hamburger toggle button.
        drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name)
        // Posted so the sync runs after the drawer has been laid out; onPostCreate syncs again.
        drawerLayout.post { drawerToggle.syncState() }
        drawerLayout.addDrawerListener(drawerToggle)

        // widen the edge swipe area of both drawers
        try {
            // Reads the drawer layout's private drag helpers by field name and multiplies each
            // edge size by 9, so an edge of 20 px becomes 180 px. If the left lookup fails, the
            // right side is never tried, because the catch ends the block.
            val mDragger = drawerLayout.javaClass.getDeclaredField("mLeftDragger")
            mDragger.isAccessible = true
            val drawerDragger = mDragger.get(drawerLayout) as ViewDragHelper
            val mEdgeSize = drawerDragger.javaClass.getDeclaredField("mEdgeSize")
            mEdgeSize.isAccessible = true
            mEdgeSize.setInt(drawerDragger, mEdgeSize.getInt(drawerDragger) * 9)

            val mDraggerRight = drawerLayout.javaClass.getDeclaredField("mRightDragger")
            mDraggerRight.isAccessible = true
            val drawerDraggerRight = mDraggerRight.get(drawerLayout) as ViewDragHelper
            val mEdgeSizeRight = drawerDraggerRight.javaClass.getDeclaredField("mEdgeSize")
            mEdgeSizeRight.isAccessible = true
            mEdgeSizeRight.setInt(drawerDraggerRight, mEdgeSizeRight.getInt(drawerDraggerRight) * 9)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // open sidebar to help user to navigate to menu
        if (PrefUtils.load(this, "help.show.drawer", true)) {
            PrefUtils.save(this, "help.show.drawer", false)

            drawerLayout.openDrawer(Gravity.START)
        }

        // remove unusable menu items from tv devices
        if (Utils.isAmazonTV()) {
            navigation.menu.findItem(R.id.nav_website).isVisible = false
        }

        // show debug options
        navigation.menu.findItem(R.id.nav_debug_youtube).isVisible = Utils.isDebug()

        // Registers Navigation item click event handler.
        navigation.setNavigationItemSelectedListener(this)

        // The version label is set from a fixed string here, not read from the installed package.
        navigation.menu.findItem(R.id.nav_version).title = "19.8"

        // add fragment
        video = Html5Fragment()
        supportFragmentManager.beginTransaction()
                .replace(R.id.contentView, video)
                .commit()

        // setting refresh button to retry loading of station list
        refreshButton.setOnClickListener { stationViewModel.updateChannelList() }

        // check for null here ;)
        findViewById<RecyclerView>(R.id.list_channels)?.let {
            // RecyclerView.LayoutManager
            it.setHasFixedSize(true)

            // Set RecyclerView's LayoutManager
            it.layoutManager = LinearLayoutManager(this)

            // Adapter
            adapter = StationAdapter(dataset, Html5ActivityClickListener(1, this))

            it.adapter = adapter
        } ?: error("recyclerView should never be null at this point.")

        // A pull gesture and the refresh button both trigger the same list update; the spinner
        // state comes back through OnStationListReload events.
        swipeContainer = findViewById<SwipeRefreshLayout>(R.id.list_ptr)
        swipeContainer.setOnRefreshListener {
            stationViewModel.updateChannelList()
        }

        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)

        // fill navigation header with user data
        val header = navigation.getHeaderView(0) as ViewGroup
        val headerPhoto = header.findViewById<ImageView>(R.id.header_photo)
        val headerEmail = header.findViewById<TextView>(R.id.header_email)
        val headerCents = header.findViewById<TextView>(R.id.header_cents)

        userViewModel.user.observe(this, Html5ActivityUserObserver<User?>(this, headerEmail, headerCents, header, headerPhoto))

        // react on updated station
        stationViewModel.currentStation.observe(this, Observer { station ->
            if (station != null) {
                updateTitleWithStation(station)

                // repaint one station
                adapter.let {
                    // Repaints only the old and new rows, found with indexOf on the adapter's
                    // dataset. With no previous selection, or one no longer in the list, the whole
                    // list is refreshed. Switching from row 2 to row 5 repaints rows 2 and 5; if
                    // the new station is not in the list, only the old row repaints.
                    val currentPosition = if (it.selectedStation != null) {
                        it.dataset.indexOf(it.selectedStation)
                    } else -1
                    it.selectedStation = station
                    val newPosition = it.dataset.indexOf(it.selectedStation)

                    if (currentPosition > -1) {
                        it.notifyItemChanged(currentPosition)
                        if (newPosition > -1) {
                            it.notifyItemChanged(newPosition)
                        }
                    } else {
                        it.notifyDataSetChanged()
                    }
                }
            }
        })

        // A null value counts as false, so the update item stays hidden until a newer version is
        // confirmed.
        appViewModel.newVersion().observe(this, Observer { available: Boolean? ->
            navigation.menu.findItem(R.id.nav_update).isVisible = available == true
        })
    }

    /**
     * Builds the action bar title as the bold station name, then " » " and the current programme
     * title. For name "Station A" and title "News" it gives "Station A » News" with only "Station
     * A" bold. An empty name falls back to the app name without bold; an empty programme title
     * drops the separator.
     */
    fun updateTitleWithStation(station: Station) {
        val title = SpannableStringBuilder()

        if (!TextUtils.isEmpty(station.stationName)) {
            title.append(station.stationName)
            title.setSpan(StyleSpan(Typeface.BOLD), 0, station.stationName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            title.append(getString(R.string.app_name))
        }
        if (!TextUtils.isEmpty(station.currentTitle)) {
            title.append(" \u00bb ").append(station.currentTitle)
        }

        this.title = title
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Syncs hamburger toggle button state.
        drawerToggle.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        drawerToggle.onConfigurationChanged(newConfig)
    }

    /**
     * Links the cast button to the controller's route selector. The cast item must carry a
     * MediaRouteActionProvider, or the as-cast throws. The HD item's check state is restored from
     * the saved preference, which defaults to off.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.html5, menu)

        val mediaRouteMenuItem = menu.findItem(R.id.cast)

        val mediaRouteActionProvider = MenuItemCompat.getActionProvider(mediaRouteMenuItem) as MediaRouteActionProvider

        mediaRouteActionProvider.routeSelector = mediaRouterController.mediaRouteSelector

        allowHD = menu.findItem(R.id.menu_hd)
        allowHD.isChecked = PrefUtils.load(this, "is.hd.enabled", false)

        return true
    }

    /**
     * Every result first refreshes SettingsUtils data, whatever the request code, so returning
     * from settings (request 0) also reloads settings. Request 1234 is the consent screen opened
     * from nav_gdpr.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        SettingsUtils.getInstance(this).refreshData()

        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                // A consent change restarts the whole process: an alarm 100 ms ahead relaunches
                // LauncherActivity, then the process exits. FLAG_CANCEL_CURRENT replaces any
                // earlier pending intent with id 1235.
                if (data?.extras?.getBoolean("CONSENT_CHANGED") == true) {
                    // Consent changed, restart app
                    val mStartActivity = Intent(this, LauncherActivity::class.java)

                    val mPendingIntentId = 1235
                    val mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, mStartActivity,
                            PendingIntent.FLAG_CANCEL_CURRENT)
                    val mgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent)

                    finish()
                    exitProcess(0)
                }
            } else {
                // Any result other than OK from the consent screen closes this activity.
                finish()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent must come first, because checkIntent reads the activity's intent property
        // rather than the parameter.
        setIntent(intent)

        checkIntent()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        if (id == R.id.menu_fullscreen) {
            toggleFullscreen()

            return true
        }

        if (id == R.id.menu_record) {
            // The first time, the record toggle runs only after the beta notice is confirmed, and the
            // seen flag is saved first.
            val startRecordingFunction = RecordPermissionRequest(this)

            // The flag is saved inside the OK handler, so dismissing the notice any other way
            // shows it again next time and does not start recording.
            if (!PrefUtils.load(this, "RECORDING_BETA_SEEN", false)) {
                AlertDialog.Builder(this)
                        .setTitle(R.string.record)
                        .setMessage(getString(R.string.beta_function, getString(R.string.record)))
                        .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                            PrefUtils.save(this@Html5Activity, "RECORDING_BETA_SEEN", true)
                            dialogInterface.dismiss()

                            startRecordingFunction.invoke()
                        }.create().show()
            } else {
                startRecordingFunction.invoke()
            }

            return true
        }

        if (id == R.id.menu_sleep_timer) {
            val c = Calendar.getInstance()
            // Opens at the current hour and minute in 24-hour mode. The chosen time goes to
            // Utils.setSleepAlarm, and onStop cancels it through Utils.cancelSleepAlarm.
            val timePicker = TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                Utils.setSleepAlarm(this, hourOfDay, minute)
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true)
            timePicker.show()

            return true
        }

        if (id == R.id.menu_hd) {
            // Toggles and saves the HD preference, then replays the repository's current station,
            // if any, through playStation, which runs its login, payment and recording checks
            // again.
            allowHD.isChecked = !allowHD.isChecked
            PrefUtils.save(this, "is.hd.enabled", allowHD.isChecked)

            StationRepository.getInstance(this).currentStation.value?.let { station ->
                playStation(station)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun hideSystemUI() {
        // IMMERSIVE together with HIDE_NAVIGATION keeps the bars hidden until the user swipes from
        // an edge; the LAYOUT flags let content extend into the space the bars used.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

    /**
     * Closes the station list, then on API 21 and up shrinks the toolbar with a circular reveal
     * centred at its left edge, from a radius of its full width down to 0. The bars and action bar
     * are hidden only when that animation ends; with no toolbar or on older APIs they hide at
     * once.
     */
    fun goFullscreen() {
        LogUtils.log("SCREEN", "V::Setting video to fullscreen")

        drawerLayout.closeDrawer(Gravity.END)

        val fullscreenFunction = {
            hideSystemUI()

            supportActionBar?.hide()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && toolbar != null) {
            val reveal = ViewAnimationUtils.createCircularReveal(
                    toolbar,
                    0,
                    toolbar.height / 2,
                    toolbar.width.toFloat(),
                    0f)

            reveal.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    fullscreenFunction.invoke()
                }
            })

            reveal.start()
        } else {
            fullscreenFunction.invoke()
        }
    }

    /**
     * Opens the station list, clears every system UI flag, and grows the toolbar back from radius
     * 0 to its width. Unlike goFullscreen, the action bar is shown immediately rather than after
     * the animation.
     */
    fun removeFullscreen() {
        LogUtils.log("SCREEN", "V::Setting video to normal size")

        // open drawer to indicate that we are able to open the menu when we are not in fullscreen
        drawerLayout.openDrawer(Gravity.END)

        window.decorView.systemUiVisibility = 0

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && toolbar != null) {
            val reveal = ViewAnimationUtils.createCircularReveal(
                    toolbar,
                    0,
                    toolbar.height / 2,
                    0f,
                    toolbar.width.toFloat())

            reveal.start()
        }

        supportActionBar?.show()
    }

    fun toggleFullscreen() {
        // The action bar's visibility serves as the fullscreen state. A missing action bar reads
        // as fullscreen, so the toggle then calls removeFullscreen.
        if (supportActionBar?.isShowing == true) {
            goFullscreen()
        } else {
            removeFullscreen()
        }
    }

    override fun onBackPressed() {
        val actionBar = supportActionBar

        // Back peels off one layer per press: fullscreen first, then the station list, then the
        // main menu. Only when none applies does it stop any recording and leave.
        when {
            actionBar != null && !actionBar.isShowing -> // we are probably in fullscreen mode and want to go back to normal window
            removeFullscreen()

            drawerLayout.isDrawerOpen(Gravity.END) -> // station list is open, close it
                drawerLayout.closeDrawer(Gravity.END)

            drawerLayout.isDrawerOpen(Gravity.START) -> // main menu is open, close it
                drawerLayout.closeDrawer(Gravity.START)

            else -> {
                video.stopRecording()

                super.onBackPressed()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Any media or D-pad key makes the refresh button's container visible.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // make sure the container of the refresh button is visible
            (refreshButton.parent as View).visibility = View.VISIBLE
        }

        // Keys that onKeyUp acts on return true here so the default key-down handling does not
        // also act on them. D-pad up and down still reach super, which keeps focus navigation
        // working.
        return when {
            keyCode == KeyEvent.KEYCODE_BACK -> true

            keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> true

            keyCode == KeyEvent.KEYCODE_DPAD_LEFT -> true

            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> true

            keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> true

            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        LogUtils.log("KEY.UP", "V::keycode=$keyCode")

        // Left and right D-pad keys toggle the start and end drawers, and fast-forward and rewind
        // enter and leave fullscreen. Back goes through onBackPressed, so it follows the same
        // layer order as a touch back press.
        return when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                video.togglePlay()

                true
            }

            KeyEvent.KEYCODE_BACK -> {
                onBackPressed()

                true
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START)
                } else {
                    drawerLayout.openDrawer(Gravity.START)
                }

                true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END)
                } else {
                    drawerLayout.openDrawer(Gravity.END)
                }

                true
            }

            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                goFullscreen()

                true
            }

            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                removeFullscreen()

                true
            }

            else -> super.onKeyUp(keyCode, event)
        }
    }

    fun checkIntent() {
        // Safe to call with no intent: it returns at once.
        val intent = intent ?: return

        val extras = intent.extras

        if (extras != null) {
            Utils.printBundle(extras)
        }

        // close immediately if it is a sleep call
        if (extras != null && extras.containsKey("hours") && extras.containsKey("minutes")) {
            LogUtils.log("ALARM", "V::Closing App due to sleep alarm")

            finish()

            return
        }

        val station = intent.getStringExtra("station")
        val message = intent.getStringExtra("message")

        if (message != null) {
            Utils.messageDialog(this, R.string.information, message)
        }

        if (station != null) {
            // Sets the station from its string extra on a new thread rather than on the main
            // thread.
            Thread {
                stationViewModel.setCurrentStation(station)
            }.start()
        }
    }

    /**
     * No thread mode is given, so this runs on whatever thread posted the event and reloads
     * through the repository singleton rather than the view model.
     */
    @Subscribe
    fun onLoginChanged(event: OnLoginChangedEvent) {
        StationRepository.getInstance(this).updateChannelList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFullscreen(event: ToggleFullscreenEvent) {
        toggleFullscreen()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFullscreenOnEvent(event: FullscreenOnEvent) {
        goFullscreen()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFullscreenOffEvent(event: FullscreenOffEvent) {
        removeFullscreen()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNavigationToggleEvent(event: OnNavigationToggleEvent) {
        // The event carries both the direction and the edge, so one handler serves the start and
        // end drawers.
        if (event.open) {
            drawerLayout.openDrawer(event.gravity)
        } else {
            drawerLayout.closeDrawer(event.gravity)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun playStation(station: Station) {
        // Reset before the gate checks, so even a refused play clears the buffering flag.
        isBufferPrimed = false

        val previousUser = userViewModel.user.value
        val temporaryPremium = userViewModel.temporaryPremium.value ?: false

        if (!temporaryPremium && station.isRequiresLogin && previousUser == null) {
            Toast.makeText(this, R.string.requires_login, Toast.LENGTH_SHORT).show()
            return
        }

        if (!temporaryPremium && station.isRequiresPayment && (previousUser == null || !previousUser.isPremium)) {
            Toast.makeText(this, R.string.requires_payment, Toast.LENGTH_SHORT).show()
            return
        }

        // The recording check is asynchronous. Only when nothing is recording does it show the
        // loading overlay and switch stations; otherwise a snackbar asks the user to stop
        // recording first.
        video.isRecording { wasRecording ->
            if (!wasRecording) {
                loadingFadeIn()

                stationViewModel.setCurrentStation(station)
            } else {
                Snackbar.make(drawerLayout, getString(R.string.stop_recording_first), Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoStateChanged(event: OnDomClassChangedEvent) {
        val state = event.state

        // The three states are checked in order, so casting wins over buffering and buffering wins
        // over started. Casting stops any recording and shows the overlay with the selected
        // route's name.
        if (state.isCasting) {
            video.isRecording { wasRecording ->
                if (wasRecording) {
                    video.stopRecording()
                }
            }

            loadingFadeIn()

            findViewById<TextView>(R.id.loadingText).text = getString(R.string.casting_to_x, mediaRouterController.mediaRouter.selectedRoute.name)
        } else if (state.isBuffering) {
            isBufferPrimed = true

            findViewById<TextView>(R.id.loadingText).setText(R.string.buffering)
        } else if (state.hasStarted && isBufferPrimed) {
            isBufferPrimed = false

            // remove loading notice only after buffering is complete
            if (loadingLogo.tag != null && loadingLogo.tag is ValueAnimator) {
                val loadingAnimator = loadingLogo.tag as ValueAnimator
                loadingAnimator.cancel()

                loadingLogo.tag = null
            }

            // A non-null overlay tag means a hide animation is already running, so a second one is
            // not started. The collapse starts from half of Utils.distance of the overlay's width
            // and height and shrinks to 0; the listener hides the view and clears the tag when it
            // ends.
            if (loadingOverlay.tag == null && loadingOverlay.visibility != View.GONE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val radius = Utils.distance(loadingOverlay.width, loadingOverlay.height) / 2

                    val finalUnreveal = ViewAnimationUtils.createCircularReveal(
                            loadingOverlay,
                            loadingOverlay.width / 2,
                            loadingOverlay.height / 2,
                            radius.toFloat(),
                            0f)

                    loadingOverlay.tag = finalUnreveal

                    finalUnreveal.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            loadingOverlay.visibility = View.GONE
                            loadingOverlay.tag = null
                        }
                    })

                    finalUnreveal.start()
                } else {
                    loadingOverlay.visibility = View.GONE
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStopPlayMetered(event: OnMeteredEvent) {
        findViewById<TextView>(R.id.loadingText).setText(R.string.metered)

        loadingFadeIn()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoLoadError(event: OnVideoLoadError) {
        // Only the exact message "403 Forbidden" gets the localized text and a background report;
        // any other message is shown as it is. Both paths end by showing the overlay.
        if ("403 Forbidden" == event.message) {
            findViewById<TextView>(R.id.loadingText).setText(R.string.error_403_forbidden)

            // Falls back to the loopback address when no device IP has been saved.
            val currentIP = Utils.urlEncode(PrefUtils.load(this, "device.ip", "127.0.0.1"))

            // stored value is a JSON object with "value" and "expires"
            val expiries: String? = if (PrefUtils.mMap.containsKey("secure_hash_expires")) {
                PrefUtils.mMap["secure_hash_expires"] as String
            } else {
                applicationContext.getSharedPreferences(PrefUtils.GLOBAL_EXPIRY_PREFERENCES, Context.MODE_PRIVATE)
                        .getString("secure_hash_expires", "0")
            }

            // The in-memory PrefUtils.mMap wins over the stored preferences. If the JSON parses
            // and its expires time is now or later, its value is used, otherwise "0". For example
            // {"value":"42","expires":<future>} gives 42, and a lapsed one gives 0.
            var expiresText = expiries ?: "0"

            if (expiries != null) {
                try {
                    val valueJSON = JSONObject(expiries)
                    val storedValue = valueJSON.getString("value")

                    expiresText = if (valueJSON.getLong("expires") >= System.currentTimeMillis()) storedValue else "0"
                } catch (ignored: JSONException) {
                }
            }

            val expires = expiresText.toLong()

            // Every query value is URL-encoded before it is joined into the logger request.
            val indexUrl = Utils.urlEncode("/s0/index-video.html")

            // report the error together with IP address and expire time
            Thread {
                // The request runs off the main thread, and any failure is only printed, so
                // reporting never affects the screen.
                try {
                    Api.getInstance(this@Html5Activity).getBody("${Api.SF_API_403_LOGGER}?data=${Utils.urlEncode(event.data)}&ip=$currentIP&expires=$expires&url=$indexUrl")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }.start()
        } else {
            findViewById<TextView>(R.id.loadingText).text = event.message
        }

        loadingFadeIn()
    }

    /**
     * Repeated calls are harmless: the logo's tag holds the running pulse, so no second pulse
     * starts, and the reveal runs only when the overlay was not already visible. The pulse fades
     * alpha between 0.3 and 1 over 2 s each way until onVideoStateChanged cancels it.
     */
    fun loadingFadeIn() {
        // overlay
        if (loadingLogo.tag == null) {
            val loadingAnimator = ValueAnimator.ofFloat(0.3f, 1f)
            loadingAnimator.duration = 2000
            loadingAnimator.interpolator = AccelerateDecelerateInterpolator()
            loadingAnimator.repeatMode = ValueAnimator.REVERSE
            loadingAnimator.repeatCount = ValueAnimator.INFINITE
            loadingAnimator.addUpdateListener { animation ->
                loadingLogo.alpha = animation.animatedValue as Float
            }
            loadingAnimator.start()

            loadingLogo.tag = loadingAnimator
        }

        if (loadingOverlay.visibility != View.VISIBLE) {
            loadingOverlay.visibility = View.VISIBLE

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Posting waits for layout so width and height are measured. The attached check
                // matters because a circular reveal cannot be started on a detached view.
                loadingOverlay.post {
                    if (loadingOverlay.isAttachedToWindow) {
                        val radius = Utils.distance(loadingOverlay.width, loadingOverlay.height) / 2
                        val reveal = ViewAnimationUtils.createCircularReveal(
                                loadingOverlay,
                                loadingOverlay.width / 2,
                                loadingOverlay.height / 2,
                                0f,
                                radius.toFloat())
                        reveal.start()
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChannelReloadStatusChanged(reload: OnStationListReload) {
        // Status 1 disables the refresh button and shows the spinner, status 2 restores both, and
        // any other value is ignored.
        when (reload.status) {
            1 -> {
                refreshButton.isEnabled = false
                swipeContainer.isRefreshing = true
            }

            2 -> {
                refreshButton.isEnabled = true
                swipeContainer.isRefreshing = false
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle Navigation item click event.
        val id = item.itemId

        // Every selection closes the main menu first. Returning false at the end leaves the tapped
        // item unselected.
        drawerLayout.closeDrawer(Gravity.START)

        when (id) {
            R.id.nav_ad_free -> {
                Utils.isDebug()

                // Whether billing is available comes from remote config. When it is off, the
                // remote message is shown only if it is not empty.
                if (FirebaseRemoteConfig.getInstance().getBoolean(FirebaseConstants.FIELD_BILLING_ENABLED)) {
                    Thread(AdFreeNavigationTask(this)).start()
                } else {
                    val billingMessage = FirebaseRemoteConfig.getInstance().getString(FirebaseConstants.FIELD_BILLING_MESSAGE)

                    if (!TextUtils.isEmpty(billingMessage)) {
                        // notify user that in-app billing is currently not available
                        Utils.messageDialog(this, R.string.information, billingMessage)
                    }
                }
            }

            // Logout runs on a background thread while LoginActivity starts and this activity
            // finishes straight away, without waiting for logout.
            R.id.nav_account -> {
                // login / logout
                val thread = Thread { userViewModel.logout() }

                thread.start()

                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }

            R.id.nav_plus_mode -> {
                val currentUser: User? = userViewModel.user.value

                LogUtils.log("PREMIUM", "V::Accessing Plus Mode navigation with user: $currentUser")

                // A signed-in user goes to payment. Without one, the same logout-and-login path as
                // nav_account runs.
                if (currentUser != null) {
                    Utils.payForAdFree(this)
                } else {
                    val thread = Thread { userViewModel.logout() }

                    thread.start()

                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
            }

            // Request code 0 is not matched in onActivityResult, but the settings refresh there
            // still runs on return.
            R.id.nav_settings -> startActivityForResult(Intent(this, SettingsActivity::class.java), 0)

            R.id.nav_list -> {
                // Re-attaches the kept video fragment only when another destination was showing,
                // then opens the station list in every case.
                if (currentNavigation != R.id.nav_list) {
                    currentNavigation = R.id.nav_list
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.contentView, video)
                            .commit()
                }

                drawerLayout.openDrawer(Gravity.END)
            }

            R.id.nav_manage_list -> {
                startActivity(Intent(this, StationManagerActivity::class.java))
            }

            R.id.nav_channel_management -> Toast.makeText(this, R.string.not_available, Toast.LENGTH_SHORT).show()

            R.id.nav_channel_management2 -> {
                startActivity(Intent(this, StationManagerActivity2::class.java))
            }

            R.id.nav_local_wishlist -> Toast.makeText(this, R.string.not_available, Toast.LENGTH_SHORT).show()

            R.id.nav_support -> {
                // On devices flagged by the TV check, a snackbar text is posted instead of opening
                // a browser.
                if (Utils.isAmazonTV()) {
                    EventBus.getDefault().post(SnackEvent("Sie haben keine Browser installiert. Bitte http://forum.tv-community.example/showthread.php?12345-Android-App auf eine kompatibel Geräte laden."))
                } else {
                    startActivity(Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://forum.tv-community.example/showthread.php?12345-Android-App")))
                }
            }

            R.id.nav_otr -> {
                // Launches the companion app when it is installed and can be launched. Otherwise
                // it shows OTRFragment here and records the navigation so nav_list later swaps the
                // video back.
                val launchIntent = packageManager.getLaunchIntentForPackage("com.eltaza.otrapp2")

                if (launchIntent != null && Utils.canHandleIntent(this, launchIntent)) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    startActivity(launchIntent)
                } else {
                    // fragment
                    currentNavigation = R.id.nav_otr
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.contentView, OTRFragment())
                            .commit()
                }
            }

            R.id.nav_tvpilot -> {
                // Falls back to the store page for the same package when the app cannot be
                // launched.
                val launchIntent = packageManager.getLaunchIntentForPackage("de.fernsehfee.tvpilot")

                if (launchIntent != null && Utils.canHandleIntent(this, launchIntent)) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    startActivity(launchIntent)
                } else {
                    val storeIntent = Intent(Intent.ACTION_VIEW)
                    storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    storeIntent.data = Uri.parse("market://details?id=de.fernsehfee.tvpilot")
                    startActivity(storeIntent)
                }
            }

            R.id.nav_update -> {
                Snackbar.make(drawerLayout, R.string.downloading_update, Snackbar.LENGTH_SHORT).show()

                // With storage permission the update downloads in-app; without it, the browser is
                // asked to fetch the file.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Utils.downloadLatestVersion(this)
                } else {
                    // without storage permission, let the browser download the update
                    val myIntent = Intent(android.content.Intent.ACTION_VIEW)
                    myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    myIntent.data = Uri.parse("https://www.tv-portal.example/files/app.apk")
                    startActivity(myIntent)
                }
            }

            R.id.nav_debug -> {
                // Mails the collected debug log. The log is reset as soon as startActivity
                // returns, whether or not a mail is sent.
                val debugUtils = DebugUtils.getInstance()

                val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "android-support@tv-portal.example", null))
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("android-support@tv-portal.example"))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App - Test")
                emailIntent.putExtra(Intent.EXTRA_TEXT, debugUtils.debugLog.toString())

                startActivity(emailIntent)

                // clear debug log
                debugUtils.debugLog = StringBuilder()
            }

            R.id.nav_debug_youtube -> {
                // Builds a Station with only html5Identifier set and sends it through the normal
                // playStation checks.
                playStation(Station().apply {
                    html5Identifier = "_YOUTUBE_"
                })
            }

            R.id.nav_debug_page -> {
                playStation(Station().apply {
                    html5Identifier = "_PAGE_"
                })
            }

            R.id.nav_website -> {
                val myWebLink = Intent(android.content.Intent.ACTION_VIEW)
                myWebLink.data = Uri.parse("https://www.tv-portal.example")
                startActivity(myWebLink)
            }

            R.id.nav_dmca -> startActivity(Intent(this, DMCAActivity::class.java))

            // Request code 1234 matches the consent branch in onActivityResult.
            R.id.nav_gdpr -> ConsentHelper.showGdpr(this, 1234, MyConsent(this))
        }

        return false
    }

    override fun onStart() {
        super.onStart()

        // Requests a list update 500 ms after each start. It goes through a new handler rather
        // than uiHandler, so onStop's removeCallbacksAndMessages does not cancel it.
        Handler(Looper.getMainLooper()).postDelayed({ stationViewModel.updateChannelList() }, 500)

        // Guarded because EventBus throws if an object is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The action is prefixed with the package name; onStop unregisters this receiver.
        val filter = IntentFilter("$packageName.SLEEP_ALARM")
        registerReceiver(mSleepReceiver, filter)
    }

    override fun onResume() {
        super.onResume()

        // Repeats the picture-in-picture hiding when resuming while already in that mode; drawers
        // close without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode) {
            supportActionBar?.hide()

            toolbar.visibility = View.GONE
            drawerLayout.closeDrawer(Gravity.START, false)
            drawerLayout.closeDrawer(Gravity.END, false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Mirrors onStart: pending refreshes, event delivery, the sleep alarm and the receiver all
        // stop here, and the player is marked as not playing.
        uiHandler.removeCallbacksAndMessages(null)

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        Utils.cancelSleepAlarm(this)

        // mark the player as no longer playing
        playerViewModel.playing(false)

        unregisterReceiver(mSleepReceiver)
    }

    override fun onUserLeaveHint() {
        // Runs when the user leaves through home. Recording always stops. Picture-in-picture
        // starts only if the PIP setting is true, the API is 24 or higher and the device supports
        // the feature.
        video.stopRecording()

        if (SettingsUtils.getInstance(this).get(SettingsUtils.Key.PIP) as Boolean && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            supportActionBar?.hide()

            // enter picture-in-picture mode
            toolbar.visibility = View.GONE
            drawerLayout.closeDrawer(Gravity.START, false)
            drawerLayout.closeDrawer(Gravity.END, false)

            // On API 26 and up, one play/pause action is added; it broadcasts to PlayerReceiver
            // with DATA_COMMAND set to PLAY_PAUSE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val actions = ArrayList<RemoteAction>()

                actions.add(RemoteAction(
                        Icon.createWithResource(this, R.drawable.ic_play_pause_black_36dp),
                        getString(R.string.play_pause),
                        getString(R.string.play_pause),
                        PendingIntent.getBroadcast(this, 0,
                                Intent(this, PlayerReceiver::class.java)
                                        .putExtra("DATA_COMMAND", "PLAY_PAUSE"),
                                PendingIntent.FLAG_UPDATE_CURRENT)
                ))

                enterPictureInPictureMode(PictureInPictureParams.Builder().setActions(actions).build())
            } else {
                enterPictureInPictureMode()
            }
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        // Entering the mode hides the action bar, toolbar and both drawers without animation.
        // Leaving it restores them and opens the station list with animation.
        if (isInPictureInPictureMode) {
            // hide unnecessary views
            supportActionBar?.hide()

            toolbar.visibility = View.GONE
            drawerLayout.closeDrawer(Gravity.START, false)
            drawerLayout.closeDrawer(Gravity.END, false)
        } else {
            // show hidden views again
            supportActionBar?.show()

            toolbar.visibility = View.VISIBLE
            drawerLayout.openDrawer(Gravity.END, true)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Results go to the ad banner first, whatever the request code.
        adBanner?.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val permissionHelper = PermissionHelper.getInstance(this)

        // An empty result, as from a cancelled request, runs nothing. Otherwise the action waiting
        // under this request code runs only if the first permission was granted: request 7 with
        // grants GRANTED and DENIED still runs it.
        if (grantResults.isNotEmpty()) {
            LogUtils.log("PERMISSIONS", "V::Permissions requested: $permissions")

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionHelper.waitingSuccessActions[requestCode]?.invoke()
            }
        }

        // The action bar and toolbar are shown after every permission result, whatever the
        // outcome.
        supportActionBar?.show()

        toolbar.visibility = View.VISIBLE
    }
}
