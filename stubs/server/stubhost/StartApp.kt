// The start command's host (README): the stub server and the app under Robolectric, started from
// the launcher intent; prints the first screen it reaches and saves it as target/start-screen.png.
// With -Dstart.consent=accept it gives the consent screen its answer and shows the next screen too.
package stubhost

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
	@Test
	fun start() {
		println("stub server: " + Host.serve())
		Host.launch()
		show("start-screen")
		if (System.getProperty("start.consent") == "accept") {
			val consent = Host.top
			Host.views(android.widget.CompoundButton::class.java).forEach { it.isChecked = true }
			consent.findViewById<android.view.View>(com.eltaza.SchoenerFernsehen3.R.id.consent_accept)?.performClick()
			Host.runUntil { Host.top !== consent }
			show("start-screen-2")
		}
	}

	private fun show(name: String) {
		Host.runUntil(3000) { false }
		val file = File("target/$name.png")
		Host.savePng(file)
		println("screen: " + Host.top.javaClass.name)
		Host.texts().forEach { println("  | $it") }
		println("saved: $file")
	}
}
