/*
 * Photo screen that titles the toolbar with the targetCityName extra and hosts a PhotosFragment,
 * passing it the integer "position" extra (0 when absent) as its argument. It reuses the
 * activity_detail layout for its frag_container.
 */
package fr.priveria.citiesweather.ui.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.weather.ui.screens.activity.BaseActivity
import app.weather.ui.screens.fragment.photos.PhotosFragment
import com.ixsadex.android.R

class PhotosActivity : BaseActivity() {

	override fun initViews() {

		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)

		val actionBar = supportActionBar
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true)
			actionBar.title = intent.getStringExtra("targetCityName")
		}

		supportFragmentManager.beginTransaction().replace(R.id.frag_container, PhotosFragment().apply {
			arguments = Bundle().apply {
				putInt("position", intent.getIntExtra("position", 0))
			}
		}, fragmentTag).commit()
	}

	override fun getLayoutId(): Int {
		return R.layout.activity_detail
	}
}
