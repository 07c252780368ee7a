/*
 * Runs the login screen, where a user logs in with email and password or a Google account, signs
 * up through a dialog, picks an email from device accounts or asks for a password reset. Every
 * login attempt goes through doLogin, which checks the fields on the main thread through
 * uiHandler, runs UserViewModel.doLogin on a new thread and passes the LoginResult to
 * loginWithResult. loginWithResult stores the user and either opens Html5Activity or shows the
 * error. A Google sign-in first fills displayName and avatar. If the server does not know that
 * email, it saves the ID token in currentToken and opens the signup dialog through doSignup.
 */
package com.eltaza.schoenerfernsehen3

import android.Manifest
import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.view.autofill.AutofillManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.database.factory.UserFactory
import com.eltaza.schoenerfernsehen3.database.repository.UserRepository
import com.eltaza.schoenerfernsehen3.database.viewmodel.UserViewModel
import com.eltaza.schoenerfernsehen3.events.SnackEvent
import com.eltaza.schoenerfernsehen3.http.LoginResult
import com.eltaza.schoenerfernsehen3.utils.LogUtils
import com.eltaza.schoenerfernsehen3.utils.PrefUtils
import com.eltaza.schoenerfernsehen3.utils.SnackbarController
import com.eltaza.schoenerfernsehen3.utils.Utils
import com.eltaza.schoenerfernsehen3.utils.helpers.SimpleTextWatcher
import dae.gdprconsent.ConsentHelper
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus

class LoginActivity : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener {

	private lateinit var userViewModel: UserViewModel

	/**
	 * Worker threads post all view changes through this main-looper handler, because login and
	 * signup calls run on plain Threads.
	 */
	val uiHandler = Handler( Looper.getMainLooper() )

	private val emailPattern: Pattern = Patterns.EMAIL_ADDRESS
	/**
	 * Set only by a successful Google sign-in in onActivityResult, so a password login stores the
	 * user with this empty value.
	 */
	private var displayName = ""
	private var avatar = ""
	/**
	 * Filled when a Google login falls through to signup; the signup dialog passes it back to
	 * doLogin and reports "GOOGLE_AUTH" to analytics when it is not blank.
	 */
	var currentToken = ""

	/**
	 * Built once in onCreate and shown by doSignup, so doSignup must not run before onCreate has
	 * finished.
	 */
	private lateinit var signupDialog: androidx.appcompat.app.AlertDialog

	private lateinit var signinClient : GoogleSignInClient

	/**
	 * Runs on the login worker thread, so the repository write happens off the main thread and
	 * only the view changes are posted. A failure while building or storing the user is printed
	 * and swallowed, and the screen still reacts to result.isSuccess.
	 */
	fun loginWithResult(result: LoginResult) {
		LogUtils.log("USER", "V::Login result: '$result'")
		if( result.isSuccess ) {
			// Update the values
			try {
				val user = UserFactory.fromLogin(result)
				user.displayName = displayName
				user.avatar = avatar
				UserRepository.getInstance(this).updateUser(user)
			} catch( e: Throwable ) { e.printStackTrace() }
		}
		else UserRepository.getInstance(this).logout()

		// The login button was disabled by doLogin, so both outcomes re-enable it here and hide
		// the progress bar.
		uiHandler.post {
			findViewById<Button>(R.id.login).isEnabled = true
			findViewById<SmoothProgressBar>(R.id.progress).visibility = View.INVISIBLE

			if (result.isSuccess) {
				App.API_KEY = result.apiKey
				Snackbar.make(findViewById(R.id.snackbarPosition), R.string.user_login_success, Snackbar.LENGTH_SHORT).show()
				startActivity(Intent(this, Html5Activity::class.java))
				finish()
			} else {
				// After a failed login the stored "login.pass" preference is removed.
				PrefUtils.delete(this, "login.pass")
				if( result.message == "LOGIN_DENIED" ) {
					// For any message other than "LOGIN_DENIED", HTML tags are stripped before
					// display, e.g. "<b>Wrong</b> password" becomes "Wrong password".
					Snackbar.make(findViewById(R.id.snackbarPosition), R.string.password_wait, Snackbar.LENGTH_SHORT).show()
				} else Snackbar.make(findViewById(R.id.snackbarPosition), getString(R.string.user_login_failure) + " ~ " + result.message.replace("<[^>]*>".toRegex(), "" ), Snackbar.LENGTH_SHORT).show()
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// RC_SIGN_IN is 112 and is passed by the sign-in button's startActivityForResult; any
		// other request code, including the 0 used for the policy links, is ignored here.
		if (requestCode == RC_SIGN_IN) {
			// Pass result to Google OAuth2 and ask for the account (user+email) and tokenID
			GoogleSignIn.getSignedInAccountFromIntent(data).also { task ->
				if( task.isSuccessful ) {
					// The display name falls back to the email. The avatar falls back to a
					// generated identicon URL built from the MD5 of the lowercased email with size
					// 48, and the email field is filled before login so a later signup reads it.
					task.result?.let { account ->
						displayName = account.displayName ?: account.email!!
						avatar = account.photoUrl?.toString() ?: String.format(Locale.US, "https://www.gravatar.com/avatar/%s?s=%s&d=identicon", Utils.md5Hash(account.email!!.toLowerCase()), 48)
						// update the email field
						findViewById<EditText>(R.id.email).setText( account.email!! )
						// *************************************************************************************************
						// Attempt login with special tokenID
						// *************************************************************************************************
						doLogin( account.email!!, token = account.idToken!!, orSignup = { _, _, token ->
							currentToken = token
							doSignup()
						} )
					}
				}
			}
		}
	}

    override fun onCreate(savedInstanceState: Bundle?) {
	    super.onCreate(savedInstanceState)
	    // The view model must exist before any click handler can call doLogin, doSignup or
	    // doPasswordReset.
	    userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)

	    setContentView(R.layout.activity_login)
	    SnackbarController(lifecycle, findViewById(android.R.id.content))

	    // Configure Google Sign In
	    signinClient = GoogleSignIn.getClient( this,
		    GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
		    .requestIdToken( "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com" )
		    .requestEmail()
		    .build() )

		// Signing out right after building the client means every tap on the sign-in button starts
		// with no cached Google account.
		signinClient.signOut()

	    findViewById<SignInButton>(R.id.sign_in_button).setOnClickListener {
		    val signInIntent = signinClient.signInIntent
		    startActivityForResult( signInIntent, RC_SIGN_IN)
	    }

	    findViewById<EditText>(R.id.email).setText("")
	    findViewById<EditText>(R.id.email).addTextChangedListener(object : SimpleTextWatcher() {
			override fun afterTextChanged(s: Editable?) {
				// Each edit re-runs the email pattern check, so the field error follows the text
				// as it is typed.
				validateEmail()
			}
	    })

	    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			// Posting to the view waits until it is attached before asking the autofill service,
			// which exists only from Android O.
			findViewById<EditText>(R.id.email).post {
				// request autofill for the email field if an autofill service is enabled
				val autofillManager = this.getSystemService(AutofillManager::class.java)
				if (autofillManager.hasEnabledAutofillServices()) {
					autofillManager.requestAutofill(findViewById(R.id.email))
				}
			}
	    }

		findViewById<FloatingActionButton>(R.id.account_search).setOnClickListener {
			// Request code 111 must match the case in onRequestPermissionsResult, which calls
			// pollAccounts once the permission is granted.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
				// Permission is not granted
				ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.GET_ACCOUNTS), 111)
			} else {
				pollAccounts()
			}
		}

	    findViewById<Button>(R.id.login).setOnClickListener {
		    doLogin()
	    }

	    findViewById<Button>(R.id.signup).setOnClickListener {
			doSignup()
		}

	    // Skips login entirely and opens the main screen with no user stored.
	    findViewById<Button>(R.id.signup_later).setOnClickListener {
		    startActivity(Intent(this, Html5Activity::class.java))
			finish()
	    }

	    findViewById<ImageButton>(R.id.moreOptions).setOnClickListener { v ->
		    val popup = androidx.appcompat.widget.PopupMenu(this, v, 0)
		    popup.inflate(R.menu.popup_login)
		    popup.setOnMenuItemClickListener { menuItem: MenuItem ->
			    when (menuItem.itemId) {
				    R.id.forgot_password -> {
					    if (!findViewById<EditText>(R.id.email).text.toString().isBlank() &&
						    findViewById<EditText>(R.id.email).text.toString().length >= 6 &&
						    findViewById<EditText>(R.id.email).text.toString().contains("@")) {

						    userViewModel.doPasswordReset(findViewById<EditText>(R.id.email).text.toString()) { success: Boolean ->
							    if (success) {
								    Snackbar.make(
										    findViewById(R.id.snackbarPosition),
										    getString(R.string.password_forgot_email),
										    Snackbar.LENGTH_SHORT).show()
							    }
						    }
					    } else {
						    findViewById<EditText>(R.id.email).requestFocus()
						    Snackbar.make(
								    findViewById(R.id.snackbarPosition),
								    getString(R.string.enter_email),
								    Snackbar.LENGTH_LONG).show()
					    }
				    }
			    }
			    true
		    }
		    popup.show()
	    }

	    @SuppressLint("InflateParams")
	    val layout = layoutInflater.inflate(R.layout.dialog_signup, null, false)

	    layout.findViewById<Button>(R.id.privacy_policy).setOnClickListener {
		    Intent(Intent.ACTION_VIEW).apply {
			    data = Uri.parse("https://www.company.example/privacypolicy/")
			    startActivityForResult(this, 0)
		    }
	    }

	    layout.findViewById<Button>(R.id.terms).setOnClickListener {
		    Intent(Intent.ACTION_VIEW).apply {
			    data = Uri.parse("https://www.company.example/terms/")
			    startActivityForResult(this, 0)
		    }
	    }

	    // Both dialog buttons re-enable login and signup, because doSignup disables the signup
	    // button before showing the dialog.
	    signupDialog = androidx.appcompat.app.AlertDialog.Builder(this)
			.setTitle(R.string.signup)
			.setView(layout)
			.setPositiveButton(R.string.signup) { dialog, _ ->
				findViewById<Button>(R.id.login).setEnabled(true)
				findViewById<Button>(R.id.signup).setEnabled(true)
				// Now just do the action (not using the progressbar)
				if ((layout.findViewById<EditText>(R.id.password_confirm).text.isNullOrBlank() || findViewById<EditText>(R.id.password).text.toString() == layout.findViewById<EditText>(R.id.password_confirm).text.toString())) {

					// The callback chooses what to do by searching the server's message text. The
					// registration-mail and "account exists" messages both go on to doLogin with
					// the same credentials, while the two failure messages show server codes 508
					// and 509.
					Thread {
						userViewModel.doSignup(
							findViewById<EditText>(R.id.email).text.toString(),
							findViewById<EditText>(R.id.password).text.toString()) { message ->
							val success =
								if( message.contains("Sie Ihre Registrierung mit der E-Mail", ignoreCase = true) ) {
									doLogin(
										findViewById<EditText>(R.id.email).text.toString(),
										findViewById<EditText>(R.id.password).text.toString(),
										currentToken
									)
									// Even though a login follows, this branch reports success as
									// false. Only the existing-account branch below reports true.
									false
								} else if( message.contains("E-Mail konnte leider nicht verschickt werden", ignoreCase = true) ) {
									Snackbar.make(
										findViewById(R.id.snackbarPosition),
										getString(R.string.cannot_servers_short, "508"),
										Snackbar.LENGTH_LONG
									).show()
									false
								} else if( message.contains("Konto konnte leider nicht erstellt werden", ignoreCase = true) ) {
									Snackbar.make(
										findViewById(R.id.snackbarPosition),
										getString(R.string.cannot_servers_short, "509"),
										Snackbar.LENGTH_LONG
									).show()
									false
								} else if( message.contains("Konto existiert bereits", ignoreCase = true) ) {
									doLogin(
										findViewById<EditText>(R.id.email).text.toString(),
										findViewById<EditText>(R.id.password).text.toString(),
										currentToken
									)
									true
								} else false
							// Analytics are sent only with the stored consent, and the variant
							// depends on whether currentToken was set by a Google attempt.
							if( ConsentHelper.hasConsent("FIREBASE_STATISTICS_2") ) FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SIGN_UP, bundleOf(
								FirebaseAnalytics.Param.SUCCESS to success,
								FirebaseAnalytics.Param.ITEM_VARIANT to if( currentToken.isNotBlank() ) "GOOGLE_AUTH" else "PASSWORD"
							))
						}
					}.start()

					dialog.dismiss()
				} else Snackbar.make(findViewById(R.id.snackbarPosition), getString(R.string.password_no_match), Snackbar.LENGTH_SHORT).show()
			}
			.setNegativeButton(android.R.string.cancel) { dialog, _ ->
				findViewById<Button>(R.id.login).setEnabled(true)
				findViewById<Button>(R.id.signup).setEnabled(true)
				dialog.dismiss()
			}
			.create()
	}

	override fun onBackPressed() {
		// Result code 50 is set before finishing so the calling activity can tell that the user
		// backed out of login.
		setResult(50)
		finish()
		super.onBackPressed()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		when (requestCode) {
			111 -> {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					pollAccounts()
				}
			} else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		}
	}

	@SuppressLint("InlinedApi")
	fun pollAccounts() {
		val accounts = AccountManager.get(this@LoginActivity).accounts
		// The HashSet drops duplicate account names, and only names containing "@" are offered as
		// emails.
		var options = HashSet<CharSequence>()
		accounts?.forEach { if (it.name.contains("@")) options.add(it.name) }

		var emailArray = options.toTypedArray()
		uiHandler.post {
			// With no candidate emails, or when the activity is finishing, a SnackEvent is posted
			// on the EventBus instead of a dialog.
			if (emailArray.isNullOrEmpty() || isFinishing)  {
				EventBus.getDefault().post(SnackEvent(this, R.string.no_login))
			} else {
				AlertDialog.Builder(this).setTitle(R.string.account)
						.setSingleChoiceItems(emailArray, -1) { dialogInterface, i ->
							findViewById<EditText>(R.id.email).setText(emailArray[i])
							dialogInterface.dismiss()
						}
						.create()
						.show()
			}
			// Whether or not a dialog appeared, focus moves to the password field and the keyboard
			// is shown for it.
			findViewById<EditText>(R.id.password).requestFocus()
			val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			imm.showSoftInput(findViewById(R.id.password), 0)
		}
	}


	override fun onConnectionFailed(result: ConnectionResult) {
		LogUtils.log("USER", "E::GSO connection failed: ${result.errorMessage}")
	}

	companion object {
		private const val RC_SIGN_IN = 112
	}

	private fun validateEmail() {
		// The matcher is built from the current text on the caller's thread, and only the match
		// and the error update run on the main thread.
		val matcher: Matcher = emailPattern.matcher( findViewById<EditText>(R.id.email).text )
		uiHandler.post {
			if( matcher.matches() ) {
				// An empty error string clears the message under the email field.
				findViewById<TextInputLayout>(R.id.input_layout_email).error = ""
			} else {
				findViewById<TextInputLayout>(R.id.input_layout_email).error = getText(R.string.email_invalid)
			}
		}
	}

	private fun doSignup() {
		uiHandler.post {
			// first: let's validate the form
			findViewById<TextInputLayout>(R.id.input_layout_email).error = ""
			findViewById<TextInputLayout>(R.id.input_layout_password).error = ""
			findViewById<Button>(R.id.signup).setEnabled(false)
			// The dialog opens only when both email and password are filled, because the dialog
			// itself has only the confirmation field.
			if( findViewById<EditText>(R.id.email).text.toString().isNotBlank() && findViewById<EditText>(R.id.password).text.toString().isNotBlank() ) {
				if (!isFinishing) signupDialog.show()
			}
			else Snackbar.make(findViewById(R.id.snackbarPosition), getString(R.string.enter_email_password), Snackbar.LENGTH_LONG).show()
		}
	}


	/**
	 * Tests validity of given email address and password
	 *
	 * @param user email address
	 * @param pass password
	 * @param token Google ID token, empty for password login
	 * @param orSignup called instead of the login result when the email is unknown
	 */
	fun doLogin(
		user: String = findViewById<EditText>(R.id.email).text.toString().replace(" ", ""),
		pass: String = findViewById<EditText>(R.id.password).text.toString(),
		token: String = "",
		orSignup : ((String, String, String) -> Unit)? = null
	) {
		uiHandler.post {
			// basic validations
			findViewById<TextInputLayout>(R.id.input_layout_email).error = ""
			findViewById<TextInputLayout>(R.id.input_layout_password).error = ""

			findViewById<Button>(R.id.login).isEnabled = false

			// An empty email is flagged at once and the button is re-enabled, as is a blank
			// password with no token.
			if (TextUtils.isEmpty(user)) {
				findViewById<TextInputLayout>(R.id.input_layout_email).error = getText(R.string.email_invalid)
				findViewById<Button>(R.id.login).setEnabled(true)
				return@post
			}

			// A Google login passes an empty password, so a non-blank token is enough to continue.
			if( user.isNotBlank() && (pass.isNotBlank() || token.isNotBlank()) ) {
				LogUtils.log("USER", "V::Attempt login with '$user'")
				Thread {
					uiHandler.post {
						findViewById<SmoothProgressBar>(R.id.progress).visibility = View.VISIBLE
					}
					// Blocking call on this worker thread; the progress bar is posted first so it
					// appears while the call runs.
					val result = userViewModel.doLogin(user, pass, token)

					if( ConsentHelper.hasConsent("FIREBASE_STATISTICS_2") ) FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.LOGIN, bundleOf(
						FirebaseAnalytics.Param.SUCCESS to result.isSuccess,
						FirebaseAnalytics.Param.ITEM_VARIANT to if( token.isNotBlank() ) "GOOGLE_AUTH" else "PASSWORD"
					))

					// Only when a caller supplied orSignup and the server reports the email as not
					// found does control go to signup; loginWithResult is then skipped, so the
					// login button stays disabled and the progress bar stays visible.
					if( orSignup != null && result.message.contains("E-Mail nicht gefunden", ignoreCase = true) ) {
						orSignup( user, pass, token )
					} else loginWithResult(result)
				}.start()
			} else {
				// Reached when the email is blank but not empty, or when both the password and the
				// token are blank.
				findViewById<TextInputLayout>(R.id.input_layout_password).error = getText(R.string.enter_email_password)
				findViewById<Button>(R.id.login).setEnabled(true)
			}
		}
	}
}
