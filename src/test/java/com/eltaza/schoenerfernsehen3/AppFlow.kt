package com.eltaza.schoenerfernsehen3

import android.widget.CompoundButton
import android.widget.EditText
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

	/** Logs in on the log-in screen and waits for the player screen with its station list. */
	fun logIn(login: LoginActivity, email: String = "demo@example.com", password: String = "demo1234"): Html5Activity {
		login.findViewById<EditText>(R.id.email).setText(email)
		login.findViewById<EditText>(R.id.password).setText(password)
		login.findViewById<android.view.View>(R.id.login).performClick()
		return Host.reach(Html5Activity::class.java)!!
	}

	fun startLoggedIn(remoteExtra: Map<String, String> = emptyMap()): Html5Activity = logIn(startWithConsent(remoteExtra))
}
