package com.eltaza.schoenerfernsehen3

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.eltaza.schoenerfernsehen3.database.AppDatabase
import com.eltaza.schoenerfernsehen3.database.repository.UserRepository
import com.eltaza.schoenerfernsehen3.http.Api
import com.google.firebase.analytics.FirebaseAnalytics
import dae.gdprconsent.ConsentHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import com.eltaza.SchoenerFernsehen3.R
import dae.gdprconsent.ConsentActivity
import stubhost.Host

/** The user's steps from the app's start that many tests share. */
object AppFlow {
	/** Starts the app and answers the consent screen with every switch on; ends on the log-in. */
	fun startWithConsent(remoteExtra: Map<String, String> = emptyMap()): LoginActivity {
		Host.serve(remoteExtra)
		Host.launch()
		val consent = Host.reach(ConsentActivity::class.java)!!
		Host.views(CompoundButton::class.java).forEach { it.isChecked = true }
		consent.findViewById<android.view.View>(R.id.consent_accept).performClick()
		return Host.reach(LoginActivity::class.java)!!
	}

	/** Logs in on the log-in screen and waits for the player screen and its stored user, which its drawer items read. */
	fun logIn(login: LoginActivity, email: String = "demo@example.com", password: String = "demo1234"): Html5Activity {
		login.findViewById<EditText>(R.id.email).setText(email)
		login.findViewById<EditText>(R.id.password).setText(password)
		login.findViewById<android.view.View>(R.id.login).performClick()
		val player = Host.reach(Html5Activity::class.java)!!
		check(Host.runUntil { player.userViewModel.user.value != null })
		return player
	}

	fun startLoggedIn(remoteExtra: Map<String, String> = emptyMap()): Html5Activity = logIn(startWithConsent(remoteExtra))
}

/** The process-wide singletons a new app start would not have, so each test starts afresh. */
fun freshProcess() {
	// A thread of the previous test that asks for the database once it is reset would make it for that test's
	// application, stored user and all: the new one takes its place at once.
	AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, AppDatabase.build(RuntimeEnvironment.getApplication()))
	for (cls in listOf(UserRepository::class.java, Api::class.java,
			com.eltaza.schoenerfernsehen3.database.repository.AppRepository::class.java,
			com.eltaza.schoenerfernsehen3.database.repository.StationRepository::class.java,
			com.eltaza.schoenerfernsehen3.database.repository.PlayerRepository::class.java,
			com.eltaza.schoenerfernsehen3.utils.SettingsUtils::class.java, com.eltaza.schoenerfernsehen3.utils.PermissionHelper::class.java,
			com.eltaza.schoenerfernsehen3.notify.Notify::class.java)) {
		val f = cls.declaredFields.firstOrNull { it.name == "INSTANCE" || it.name == "mInstance" } ?: continue
		f.isAccessible = true
		f.set(null, null)
	}
	for (name in listOf("sDefaultInstance", "sDelegatedInstance"))
		androidx.work.impl.WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
	(Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized").apply { isAccessible = true }
			.get(null) as java.util.concurrent.atomic.AtomicBoolean).set(false)
	// the view-model factory keeps the first test's application, and the view models' repositories with it
	androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
	androidx.mediarouter.media.MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)
	// views of an earlier test's screens may still ask the process's media router
	androidx.mediarouter.media.MediaRouter.getInstance(RuntimeEnvironment.getApplication())
	(androidx.core.app.JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
	// the bus of an earlier test may wait for a main-thread delivery that the looper's reset dropped
	org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
	ConsentHelper.consentCache.clear()
	ConsentHelper.populate(RuntimeEnvironment.getApplication())
	App.API_KEY = null
	FirebaseAnalytics.events.clear()
	System.clearProperty("sf.google_account")
	network(wifi = true)
}

/** The device's network: a validated Wi-Fi, or a metered mobile network. */
fun network(wifi: Boolean) {
	val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
	shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, if (wifi) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
	val caps = ShadowNetworkCapabilities.newInstance()
	shadowOf(caps).addTransportType(if (wifi) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_CELLULAR)
	shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
	shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
	shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** The texts of the snackbars on the top screen. */
fun snacks(): List<String> = Host.views(TextView::class.java)
		.filter { it.id == com.google.android.material.R.id.snackbar_text }.map { it.text.toString() }

fun str(id: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(id, *args)

fun storedUser(): com.eltaza.schoenerfernsehen3.database.entity.User? =
	onWorker { UserRepository.getInstance(RuntimeEnvironment.getApplication()).userDao.getNow() }

/** Runs the block on a thread of its own, as the app does its database and network calls, and returns its result. */
fun <T> onWorker(block: () -> T): T {
	var result: Any? = null
	Thread { result = block() }.apply { start(); join() }
	@Suppress("UNCHECKED_CAST") return result as T
}
