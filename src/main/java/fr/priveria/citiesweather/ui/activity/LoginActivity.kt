package fr.priveria.citiesweather.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.weather.ui.screens.activity.BaseActivity
import app.weather.ui.screens.activity.LoginErrorListener
import app.weather.ui.screens.activity.LoginResponseListener
import com.android.volley.Request
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ixsadex.android.R
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.datas.bean.User
import com.ixsadex.android.datas.parser.UserParser
import com.ixsadex.android.datas.volley.XMLGenericRequest

/**
 * Collects an email and password, checks them locally, and sends a login request. It also links to
 * account creation.
 */
class LoginActivity : BaseActivity() {

	override fun initViews() {

		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)

		val actionBar = supportActionBar
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true)
			actionBar.title = intent.getStringExtra("targetCityName")
			// "Connexion" is the title that shows, replacing the city name set just above.
			actionBar.title = "Connexion"
		}

		// Setup the login form.
		findViewById<TextInputEditText>(R.id.password).setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(textView: TextView, id: Int, keyEvent: KeyEvent?): Boolean {
				// Submits on the custom login IME action or on Enter, which arrives as IME_NULL.
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					attemptLogin(this@LoginActivity)
					return true
				}
				return false
			}
		})

		// Kind 0 submits the form. Kind 1 opens the account creation page.
		findViewById<Button>(R.id.email_sign_in_button).setOnClickListener(ClickListener(0, this))
		findViewById<Button>(R.id.create_account_button).setOnClickListener(ClickListener(1, this))
	}

	override fun getLayoutId(): Int {
		return R.layout.activity_login
	}

	override fun onResume() {
		super.onResume()
		trackScreen("Login")
	}

	/**
	 * Shows the progress UI and hides the login form.
	 */
	private fun showProgress(show: Boolean) {
		// Both views fade over the platform's short animation duration.
		val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

		findViewById<ScrollView>(R.id.login_form).visibility = if (show) View.GONE else View.VISIBLE
		findViewById<ScrollView>(R.id.login_form).animate()
				.setDuration(shortAnimTime.toLong())
				.alpha((if (show) 0 else 1).toFloat())
				.setListener(object : AnimatorListenerAdapter() {
					override fun onAnimationEnd(animation: Animator) {
						// Visibility is set again when the fade ends, so the final state holds
						// even if the animation is cancelled.
						findViewById<ScrollView>(R.id.login_form).visibility = if (show) View.GONE else View.VISIBLE
					}
				})

		findViewById<ProgressBar>(R.id.login_progress).visibility = if (show) View.VISIBLE else View.GONE
		findViewById<ProgressBar>(R.id.login_progress).animate()
				.setDuration(shortAnimTime.toLong())
				.alpha((if (show) 1 else 0).toFloat())
				.setListener(object : AnimatorListenerAdapter() {
					override fun onAnimationEnd(animation: Animator) {
						findViewById<ProgressBar>(R.id.login_progress).visibility = if (show) View.VISIBLE else View.GONE
					}
				})
	}

	companion object {

		private const val defaultMode = 0

		/**
		 * Attempts to sign in the account specified by the login form.
		 * If there are form errors (missing fields, too short password), the
		 * errors are presented and no actual login attempt is made.
		 */
		private fun attemptLogin(activity: LoginActivity) {
			// Reset errors.
			activity.findViewById<TextInputLayout>(R.id.email_container).error = null
			activity.findViewById<TextInputLayout>(R.id.password_container).error = null

			// Store values at the time of the login attempt.
			val email = activity.findViewById<AutoCompleteTextView>(R.id.email).text.toString()
			val password = activity.findViewById<TextInputEditText>(R.id.password).text.toString()

			var cancel = false
			var focusView: View? = null

			// Check that an email was entered.
			if (TextUtils.isEmpty(email)) {
				activity.findViewById<TextInputLayout>(R.id.email_container).error = activity.getString(R.string.error_field_required)
				focusView = activity.findViewById(R.id.email)
				cancel = true
			}

			if (TextUtils.isEmpty(password)) {
				activity.findViewById<TextInputLayout>(R.id.password_container).error = activity.getString(R.string.error_field_required)
				// Password is checked after email, so when both fields fail, focus goes to the
				// password field.
				focusView = activity.findViewById(R.id.password)
				cancel = true
			} else if (!TextUtils.isEmpty(password) && !(password.length > 4)) {
				activity.findViewById<TextInputLayout>(R.id.password_container).error = activity.getString(R.string.error_invalid_password)
				focusView = activity.findViewById(R.id.password)
				cancel = true
			}

			if (cancel) {
				// There was an error; don't attempt login and focus the last
				// form field with an error.
				focusView?.requestFocus()
			} else {
				// Show a progress spinner, and send the request to
				// perform the user login attempt.
				activity.showProgress(true)

				// Do actual request
				val url = Uri.parse(WebserviceUrlBuilder.getInstance(activity).getPremiumUrl(email, password, ""))
				// Email and password are posted as the form body, under the URL's parameter names, and
				// stay out of the URL. UserParser reads the reply, which is handed to the response or
				// error listener. The form stays hidden until then.
				activity.addRequest(object : XMLGenericRequest<User>(url.buildUpon().clearQuery().build().toString(), UserParser(), LoginResponseListener(activity, email, password), LoginErrorListener(activity)) {
					override fun getMethod() = Request.Method.POST
					override fun getBody() = url.encodedQuery?.toByteArray()
				})
			}
		}
	}

	/**
	 * target must be a LoginActivity. Any other object makes onClick throw ClassCastException.
	 */
	private class ClickListener(val kind: Int, val target: Any) : View.OnClickListener {
		override fun onClick(v: View) {
			when (kind) {
				0 -> LoginActivity.attemptLogin(target as LoginActivity)

				1 -> {
					// Open the premium page in a Custom Tab
					val activity = target as LoginActivity
					val customTabsIntent = Intent(Intent.ACTION_VIEW)
					// Forcing the alpha byte to 0xff keeps the tab toolbar opaque whatever the
					// colour resource holds.
					val toolbarColor = ContextCompat.getColor(activity, R.color.colorPrimary) or 0xff000000.toInt()
					// Browsers treat the session extra as the Custom Tab marker. A null binder
					// opens a tab with no bound session.
					if (!customTabsIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
						val sessionExtras = Bundle()
						sessionExtras.putBinder("android.support.customtabs.extra.SESSION", null)
						customTabsIntent.putExtras(sessionExtras)
					}
					customTabsIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
					val colorExtras = Bundle()
					colorExtras.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor)
					customTabsIntent.putExtras(colorExtras)
					customTabsIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0)

					customTabsIntent.data = Uri.parse(activity.getString(R.string.url_premium))
					// Browsers without Custom Tab support ignore the extras and open the URL as a
					// plain VIEW intent.
					activity.startActivity(customTabsIntent, null)
					activity.trackScreen("Register")
				}
			}
		}
	}
}
