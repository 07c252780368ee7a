/*
 * Starts the app through Host as the launcher would, and checks that the first screen is
 * LauncherActivity under App and that the consent screen follows.
 */
package com.eltaza.schoenerfernsehen3

import dae.gdprconsent.ConsentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubhost.Host

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
	@Test
	fun launcherIntentStartsLauncherWithAppThenAsksForConsent() {
		Host.serve()
		// Robolectric creates the application class that the manifest names, so this fails when
		// App is not the one declared.
		assertTrue(RuntimeEnvironment.getApplication() is App)
		val launcher = Host.launch()
		assertEquals(LauncherActivity::class.java, launcher.javaClass)
		// A new user is asked for consent first.
		Host.reach(ConsentActivity::class.java)!!
	}
}
