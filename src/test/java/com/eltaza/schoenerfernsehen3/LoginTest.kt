/*
 * Checks the login screen from start to finish. This covers password login, field checks, server
 * refusals, Google sign-in, sign-up, password reset, the device account picker and skipping login.
 * Each test starts from freshProcess and reaches LoginActivity through AppFlow, types into the
 * email and password fields and clicks views by id. It then asserts on snackbars, field errors,
 * dialogs, the stored user and what StubServer reports. The Google result is delivered by hand
 * through receiveResult, and tearDown clears the sf.google_account property the Google tests set.
 */
package com.eltaza.schoenerfernsehen3

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.eltaza.SchoenerFernsehen3.R
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import stubhost.Host
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LoginTest {
	@Before
	fun setUp() = freshProcess()

	@After
	fun tearDown() {
		System.clearProperty("sf.google_account")
	}

	/**
	 * A null argument leaves that field unchanged, so a test can retype one field and keep the
	 * other.
	 */
	private fun type(login: Activity, email: String?, password: String?) {
		email?.let { login.findViewById<EditText>(R.id.email).setText(it) }
		password?.let { login.findViewById<EditText>(R.id.password).setText(it) }
	}

	private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

	/**
	 * Gives false rather than failing when the text never shows, so the caller's assertTrue
	 * reports it.
	 */
	private fun snackShows(text: String) = Host.runUntil(5000) { text in snacks() }

	/**
	 * Waits until an AlertDialog is showing and returns it; the cast fails if the latest dialog is
	 * of another kind.
	 */
	private fun signupDialog(login: LoginActivity): AlertDialog {
		click(login, R.id.signup)
		assertTrue(Host.runUntil(3000) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
		return ShadowDialog.getLatestDialog() as AlertDialog
	}

	/**
	 * The sign-in button must start an activity for a result with the sign-in action, and that
	 * request is answered with RESULT_OK and an empty Intent.
	 */
	private fun googleSignIn(login: LoginActivity) {
		click(login, R.id.sign_in_button)
		val started = shadowOf(login).nextStartedActivityForResult
		assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.action)
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, Intent())
	}

	@Test
	fun logInWithEmailAndPasswordStoresTheUserAndOpensThePlayer() {
		AppFlow.startLoggedIn()
		// After login, API_KEY holds the token the server issues for that email.
		assertEquals(StubServer.apiToken("demo@example.com"), App.API_KEY)
		assertEquals(1001L, storedUser()!!.serverUserId)
		val event = FirebaseAnalytics.events.last { it.name == FirebaseAnalytics.Event.LOGIN }.params
		// The login analytics event marks the method as "PASSWORD".
		assertEquals("PASSWORD", event.getString(FirebaseAnalytics.Param.ITEM_VARIANT))
	}

	@Test
	fun loginFieldChecksAndServerAnswers() {
		val login = AppFlow.startWithConsent()
		val emailLayout = login.findViewById<TextInputLayout>(R.id.input_layout_email)
		// An address with nothing after "@" is flagged while typing, before any click.
		type(login, "demo@", null)
		Host.step()
		assertEquals(str(R.string.email_invalid), emailLayout.error.toString())
		// An empty email with a password still gives the email error on submit, and the login
		// button stays enabled.
		type(login, "", "demo1234")
		click(login, R.id.login)
		Host.step()
		assertEquals(str(R.string.email_invalid), emailLayout.error.toString())
		assertTrue(login.findViewById<View>(R.id.login).isEnabled)
		// So is a blank password.
		type(login, "demo@example.com", " ")
		click(login, R.id.login)
		Host.step()
		assertEquals(str(R.string.enter_email_password), login.findViewById<TextInputLayout>(R.id.input_layout_password).error.toString())
		assertTrue(login.findViewById<View>(R.id.login).isEnabled)
		// A password login with an unknown e-mail shows the server's message.
		type(login, "niemand@example.com", "x")
		click(login, R.id.login)
		// The snack joins the app's failure text and the server's message with " ~ ".
		assertTrue(snackShows(str(R.string.user_login_failure) + " ~ E-Mail nicht gefunden."))
		type(login, "demo@example.com", "falsch")
		click(login, R.id.login)
		assertTrue(snackShows(str(R.string.user_login_failure) + " ~ BAD"))
		// The same wrong password is sent again. runUntil with a condition that never holds only
		// lets time pass before the third click.
		click(login, R.id.login)
		Host.runUntil(1500) { false }
		click(login, R.id.login)
		// The third wrong password in a row: the server denies, the app asks to wait.
		assertTrue(snackShows(str(R.string.password_wait)))
		// The button is still usable after the refusal, and none of the failed attempts stored a
		// user.
		assertTrue(login.findViewById<View>(R.id.login).isEnabled)
		assertNull(storedUser())
	}

	@Test
	fun googleSignInLogsInWithItsToken() {
		System.setProperty("sf.google_account", "demo@example.com")
		val login = AppFlow.startWithConsent()
		googleSignIn(login)
		Host.reach(Html5Activity::class.java)!!
		// The server must now have the Google account linked to the existing user.
		assertTrue(StubServer.isGoogleLinked("demo@example.com"))
		assertEquals(listOf("demo@example.com", "demo"), storedUser()!!.let { listOf(it.email, it.displayName) })
	}

	@Test
	fun googleSignInWithAnUnknownEmailSignsUpAndLogsIn() {
		System.setProperty("sf.google_account", "neu@example.com")
		val login = AppFlow.startWithConsent()
		// The password typed before Google sign-in stays in its field, and the sign-up
		// confirmation below repeats it.
		type(login, null, "geheim12")
		googleSignIn(login)
		// An unknown Google address opens the sign-up dialog instead of logging in, and its email
		// is copied into the email field.
		assertTrue(Host.runUntil(5000) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
		val dialog = ShadowDialog.getLatestDialog() as AlertDialog
		assertEquals("neu@example.com", login.findViewById<EditText>(R.id.email).text.toString())
		// Both the privacy and terms links start ACTION_VIEW activities from the login screen.
		dialog.findViewById<View>(R.id.privacy_policy)!!.performClick()
		assertEquals(Intent.ACTION_VIEW, shadowOf(login).nextStartedActivityForResult.intent.action)
		dialog.findViewById<View>(R.id.terms)!!.performClick()
		assertEquals("https://www.company.example/terms/", shadowOf(login).nextStartedActivityForResult.intent.dataString)
		dialog.findViewById<EditText>(R.id.password_confirm)!!.setText("geheim12")
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		// Before the mend a pending Google token made every sign-up fail with "no match".
		Host.reach(Html5Activity::class.java)!!
		assertTrue(StubServer.hasAccount("neu@example.com") && StubServer.isGoogleLinked("neu@example.com"))
		// Exactly one mail reaches the new address, and the account is both created and linked.
		assertEquals(1, StubServer.mails("neu@example.com").size)
	}

	@Test
	fun signUpAnswersMismatchServerFailureAndExistingAccount() {
		val login = AppFlow.startWithConsent()
		type(login, "neu@example.com", "geheim12")
		var dialog = signupDialog(login)
		// A confirmation that differs from the typed password gives password_no_match, and no
		// account is created.
		dialog.findViewById<EditText>(R.id.password_confirm)!!.setText("anders")
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		assertTrue(snackShows(str(R.string.password_no_match)))
		assertFalse(StubServer.hasAccount("neu@example.com"))
		// The server cannot create an account for this address.
		type(login, "neu@example", null)
		dialog = signupDialog(login)
		dialog.findViewById<EditText>(R.id.password_confirm)!!.setText("")
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		// For "neu@example" the server refuses, and its code 509 appears in the snack through
		// cannot_servers_short.
		assertTrue(snackShows(str(R.string.cannot_servers_short, "509")))
		// An existing account logs in.
		type(login, "demo@example.com", "demo1234")
		dialog = signupDialog(login)
		// With an existing account's correct password, confirming sign-up logs in instead of
		// failing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		Host.reach(Html5Activity::class.java)!!
		assertEquals("demo@example.com", storedUser()!!.email)
	}

	@Test
	fun forgotPasswordAndAccountPicker() {
		val login = AppFlow.startWithConsent()
		// Opens the more-options menu and clicks its first entry. The list is looked for in the
		// activity first, then in the latest popup window, whose content is either the list or a
		// group with the list as its first child.
		fun forgot() {
			click(login, R.id.moreOptions)
			Host.step()
			val list = Host.views(ListView::class.java, login).lastOrNull()
					?: shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.let { v ->
						if (v is ListView) v else (v as android.view.ViewGroup).getChildAt(0) as ListView }
			list.performItemClick(list.getChildAt(0), 0, 0)
		}
		type(login, "a@b", null)
		forgot()
		// "a@b" is refused with enter_email and not sent as a reset.
		assertTrue(snackShows(str(R.string.enter_email)))
		type(login, "demo@example.com", null)
		forgot()
		assertTrue(snackShows(str(R.string.password_forgot_email)))
		// The reset mails a new password to the known address.
		assertTrue(StubServer.mails("demo@example.com").last().startsWith("Ihr neues Passwort: "))
		// Account picker: only device accounts with '@'.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS)
		// Two accounts are added but the picker must list one row, and clicking it copies that
		// account's name into the email field.
		val accounts = shadowOf(AccountManager.get(login))
		accounts.addAccount(Account("ich@example.com", "com.google"))
		accounts.addAccount(Account("Telefon", "com.example"))
		click(login, R.id.account_search)
		assertTrue(Host.runUntil(3000) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
		val picker = (ShadowDialog.getLatestDialog() as AlertDialog).listView
		assertEquals(1, picker.adapter.count)
		picker.performItemClick(picker.getChildAt(0), 0, 0)
		assertEquals("ich@example.com", login.findViewById<EditText>(R.id.email).text.toString())
	}

	@Test
	fun skipLoginThenHeaderLeadsToLoginAndDrawerLogsOut() {
		val login = AppFlow.startWithConsent()
		click(login, R.id.signup_later)
		var html5 = Host.reach(Html5Activity::class.java)!!
		val header = html5.findViewById<NavigationView>(R.id.navigation).getHeaderView(0)
		assertTrue(Host.runUntil(3000) { header.findViewById<TextView>(R.id.header_email).text == str(R.string.login) })
		header.performClick()
		html5 = AppFlow.logIn(Host.reach(LoginActivity::class.java)!!)
		val menu = html5.findViewById<NavigationView>(R.id.navigation).menu
		assertTrue(Host.runUntil(3000) { menu.findItem(R.id.nav_account).title == str(R.string.logout) })
		menu.performIdentifierAction(R.id.nav_account, 0)
		Host.reach(LoginActivity::class.java)!!
		assertTrue(Host.runUntil(3000) { storedUser() == null })
	}
}
