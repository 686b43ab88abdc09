/*
 * Settings screen that shows an up button and the settings title in its toolbar, then places a
 * DashboardSettingsFragment in frag_container. onResume records a screen view named
 * "Settings-Dashboard" on each return to the foreground.
 */
package fr.priveria.citiesweather.ui.activity

import androidx.appcompat.widget.Toolbar
import app.weather.ui.screens.activity.BaseActivity
import app.weather.ui.screens.fragment.settings.DashboardSettingsFragment
import com.ixsadex.android.R

class DashboardSettingsActivity : BaseActivity() {

	override fun initViews() {

		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)

		val actionBar = supportActionBar
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true)
			actionBar.title = intent.getStringExtra("targetCityName")
			actionBar.title = getString(R.string.menu_settings)
		}
		supportFragmentManager.beginTransaction().replace(R.id.frag_container, DashboardSettingsFragment()).commit()
	}

	override fun getLayoutId(): Int {
		return R.layout.activity_settings
	}

	override fun onResume() {
		super.onResume()
		trackScreen("Settings-Dashboard")
	}
}
