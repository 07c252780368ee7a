// Host stand-in: plays Android's part around the app under Robolectric (the device is not rebuilt).
// It starts the stub web server and points the app's settings at it, starts the app from the
// manifest's launcher intent, keeps a back stack (starts what an activity asks for, hands results
// back, restarts the one below), and shows the screen on top: its visible texts and a PNG.
package stubhost

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.eltaza.schoenerfernsehen3.http.Api
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

object Host {
	private class Entry(val controller: ActivityController<out Activity>, val caller: Activity?, val request: Intent?)

	private val stack = ArrayList<Entry>()

	val top: Activity get() = stack.last().controller.get()

	/** Starts the stub server with a fresh copy of its data and points the app at it. */
	fun serve(remoteExtra: Map<String, String> = emptyMap()): String {
		stack.clear()
		val base = StubServer.start(File("stubs/data"))
		StubServer.writeRemoteConfig(File(System.getProperty("java.io.tmpdir"), "sf-remote-config-" + ProcessHandle.current().pid() + ".properties"), remoteExtra)
		val urls = StubServer.urls()
		Api.SF_APP_UPDATE = urls.getValue("SF_APP_UPDATE")
		Api.SF_API_LOGIN = urls.getValue("SF_API_LOGIN")
		Api.SF_API_PASSWORD_RESET = urls.getValue("SF_API_PASSWORD_RESET")
		Api.SF_API_SIGNUP = urls.getValue("SF_API_SIGNUP")
		Api.SF_API_PURCHASE_OPTIONS = urls.getValue("SF_API_PURCHASE_OPTIONS")
		Api.SF_API_PURCHASE_TEST = urls.getValue("SF_API_PURCHASE_TEST")
		Api.GET_HTML5_CHANNELS_URL = urls.getValue("GET_HTML5_CHANNELS_URL")
		Api.IP_LOOKUP_URL = urls.getValue("IP_LOOKUP_URL")
		Api.SF_API_403_LOGGER = StubServer.reportUrl()
		return base
	}

	/** Starts the app as the launcher does, or with the given intent. */
	@Suppress("UNCHECKED_CAST")
	fun launch(intent: Intent? = null): Activity {
		val context = RuntimeEnvironment.getApplication()
		// Android creates the manifest's content providers when the process starts (WorkManager's
		// initializer among them); Robolectric creates one only when it is first asked for.
		for (provider in context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()) {
			val client = context.contentResolver.acquireContentProviderClient(provider.authority.split(";")[0])
			if (client != null) client.close()
			else Robolectric.setupContentProvider(Class.forName(provider.name) as Class<ContentProvider>, provider.authority)
		}
		push(intent ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!, null)
		return top
	}

	@Suppress("UNCHECKED_CAST")
	private fun push(intent: Intent, caller: Activity?, request: Intent? = null) {
		val below = stack.lastOrNull()?.controller
		below?.pause()
		val cls = Class.forName(intent.component!!.className) as Class<Activity>
		stack.add(Entry(Robolectric.buildActivity(cls, intent).setup(), caller, request))
		below?.stop()
	}

	/** One turn of the system: runs the main looper for a moment, then the activity changes. */
	fun step(millis: Long = 20) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
		Thread.sleep(5)
		// Robolectric keeps one list of started activities for the whole app, which each turn
		// empties, so it holds only what the app asks for now: the screen on top is taken as the
		// caller, as it is the one the user acts on.
		val app = RuntimeEnvironment.getApplication()
		while (true) {
			val started = shadowOf(app).nextStartedActivityForResult ?: break
			// other apps' screens (a browser, the store, the top-up app) are not this host's
			if (started.intent.component?.packageName != app.packageName) continue
			push(started.intent, stack.lastOrNull()?.controller?.get(), if (started.requestCode >= 0) started.intent else null)
		}
		for (entry in stack.toList().asReversed()) {
			val activity = entry.controller.get()
			if (!activity.isFinishing) continue
			val wasTop = stack.last() === entry
			stack.remove(entry)
			entry.controller.pause().stop().destroy()
			val below = stack.lastOrNull()?.controller ?: continue
			if (!wasTop) continue
			below.restart()
			if (entry.request != null && entry.caller != null) {
				shadowOf(entry.caller).receiveResult(entry.request, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
			}
			below.resume()
		}
	}

	/** Runs the system until the condition holds; false after the timeout. */
	fun runUntil(timeoutMillis: Long = 20000, condition: () -> Boolean): Boolean {
		val end = System.nanoTime() + timeoutMillis * 1_000_000
		while (System.nanoTime() < end) {
			step()
			if (stack.isNotEmpty() && condition()) return true
		}
		return false
	}

	/** Runs until the top screen is of the given class. */
	fun <T : Activity> reach(cls: Class<T>, timeoutMillis: Long = 20000): T? =
		if (runUntil(timeoutMillis) { cls.isInstance(top) }) cls.cast(top) else null

	/** Every view of the screen of the given class, in layout order. */
	fun <T : View> views(cls: Class<T>, activity: Activity = top): List<T> {
		val out = ArrayList<T>()
		fun walk(view: View) {
			if (cls.isInstance(view)) out.add(cls.cast(view))
			if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
		}
		walk(activity.window.decorView)
		return out
	}

	/** The visible texts of the screen, top to bottom as laid out. */
	fun texts(activity: Activity = top): List<String> {
		val out = ArrayList<String>()
		fun walk(view: View) {
			if (!view.isShown) return
			if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
			if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
		}
		walk(activity.window.decorView)
		return out
	}

	/** Draws the screen into a PNG file. */
	fun savePng(file: File, activity: Activity = top) {
		val view = activity.window.decorView
		if (view.width == 0) {
			val metrics = activity.resources.displayMetrics
			view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
			view.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
		}
		val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
		view.draw(Canvas(bitmap))
		file.absoluteFile.parentFile?.mkdirs()
		FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
	}
}
