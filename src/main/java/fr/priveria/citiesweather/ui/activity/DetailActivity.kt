/*
 * Detail screen that picks one of three fragments from its launch extras and drives favourite and
 * list/detail toggles from the options menu. initViews reads targetCity and targetCityName: the
 * expert flag selects ExpertDetailFragment, a PrevisionAutoJour under "position" selects
 * DayDetailFragment, and anything else CityDetailFragment. Menu handlers change FavesHelper state
 * or listMode, then call invalidateOptionsMenu so onPrepareOptionsMenu re-reads both and shows
 * only the matching items.
 */
package fr.priveria.citiesweather.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.weather.ui.screens.activity.BaseActivity
import app.weather.ui.screens.fragment.detail.CityDetailFragment
import app.weather.ui.screens.fragment.detail.DayDetailFragment
import app.weather.ui.screens.fragment.detail.ExpertDetailFragment
import com.ixsadex.android.R
import com.ixsadex.android.datas.bean.PrevisionAutoJour
import fr.priveria.citiesweather.helpers.config.FavesHelper

class DetailActivity : BaseActivity() {

	/**
	 * Whether the list view is shown; onPrepareOptionsMenu uses it to offer only the opposite
	 * toggle. Starts false, so the list-mode item is offered first.
	 */
	private var listMode = false

	override fun getLayoutId(): Int {
		return R.layout.activity_detail
	}

	override fun initViews() {
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)

		val actionBar = supportActionBar
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true)
			actionBar.title = intent.getStringExtra("targetCityName")
		}

		val targetCity = intent.getStringExtra("targetCity")
		val targetName = intent.getStringExtra("targetCityName")

		if (intent.getBooleanExtra("targetCityExpert", false)) {
			supportFragmentManager.beginTransaction().replace(R.id.frag_container, ExpertDetailFragment.newInstance(targetCity), fragmentTag).commit()
		} else {
			// Day detail only when the extra is a PrevisionAutoJour; a missing extra or any other
			// type falls through to city detail.
			val position = intent.getSerializableExtra("position")
			if (position is PrevisionAutoJour) {
				supportFragmentManager.beginTransaction().replace(R.id.frag_container, DayDetailFragment().apply {
					arguments = Bundle().apply {
						putString("targetCity", targetCity)
						putString("targetCityName", targetName)
						putSerializable("object", position)
					}
				}, fragmentTag).commit()
			} else {
				supportFragmentManager.beginTransaction().replace(R.id.frag_container, CityDetailFragment.newInstance(targetCity, targetName), fragmentTag).commit()
			}
		}
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {

		menuInflater.inflate(R.menu.detail, menu)
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem?): Boolean {
		val id = item?.itemId
		return when {
			// Adds the city to favourites and refreshes the menu so unfave replaces fave.
			id == R.id.action_fave -> {
				val targetCity = intent.getStringExtra("targetCity")
				val targetCityName = intent.getStringExtra("targetCityName")
				FavesHelper.appendItem(this, targetCity, targetCityName)
				Toast.makeText(this, getString(R.string.favorite_add, targetCityName), Toast.LENGTH_SHORT).show()
				invalidateOptionsMenu()
				true
			}
			id == R.id.action_unfave -> {
				val targetCity = intent.getStringExtra("targetCity")
				val targetCityName = intent.getStringExtra("targetCityName")
				FavesHelper.removeItem(this, targetCity)
				Toast.makeText(this, getString(R.string.favorite_delete, targetCityName), Toast.LENGTH_SHORT).show()
				invalidateOptionsMenu()
				true
			}
			id == R.id.action_mode_list -> {
				// Only expert and city fragments react; with a DayDetailFragment shown nothing
				// changes, yet the item is still reported handled.
				val fragment = currentFragment()
				when (fragment) {
					is ExpertDetailFragment -> {
						listMode = true
						fragment.showListMode()
						invalidateOptionsMenu()
					}
					is CityDetailFragment -> {
						listMode = true
						fragment.showListMode()
						invalidateOptionsMenu()
					}
				}
				true
			}
			id == R.id.action_mode_detail -> {
				val fragment = currentFragment()
				when (fragment) {
					is ExpertDetailFragment -> {
						listMode = false
						fragment.showDetailMode()
						invalidateOptionsMenu()
					}
					is CityDetailFragment -> {
						listMode = false
						fragment.showDetailMode()
						invalidateOptionsMenu()
					}
				}
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	/**
	 * Runs again after each invalidateOptionsMenu. Fave and unfave are mutually exclusive
	 * according to FavesHelper, and exactly one mode item is visible; e.g. listMode true hides
	 * action_mode_list and shows action_mode_detail.
	 */
	override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
		val targetCity = intent.getStringExtra("targetCity")
		if (FavesHelper.isFave(this, targetCity)) {
			menu?.findItem(R.id.action_fave )?.isVisible = false
			menu?.findItem(R.id.action_unfave )?.isVisible = true
		} else {
			menu?.findItem(R.id.action_fave )?.isVisible = true
			menu?.findItem(R.id.action_unfave )?.isVisible = false
		}
		menu?.findItem(R.id.action_mode_list)?.isVisible = !listMode
		menu?.findItem(R.id.action_mode_detail)?.isVisible = listMode
		return super.onPrepareOptionsMenu(menu)
	}
}
