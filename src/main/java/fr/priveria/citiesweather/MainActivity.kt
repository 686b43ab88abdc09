/*
 * MainActivity hosts one fragment container, a left navigation drawer, a right-hand favourites
 * drawer and the options menu. The favourites drawer header holds two grids, favourite cities and
 * related apps, plus ad banners. Menu clicks, drawer clicks, back presses and settings results all
 * end in showFragment. showFragment hides the list/detail toggles, posts a delayed fragment
 * replace, picks the skyline background and schedules a banner refresh. refreshFavesPrevisions
 * fetches a forecast for each favourite into previsionsByCity, which FavesAdapter reads when it
 * binds cells. The menu items are only captured in onPrepareOptionsMenu, so updateModeItems has no
 * effect before the menu is prepared.
 */
package fr.priveria.citiesweather

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.SearchManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.SearchView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.google.android.gms.gcm.GcmNetworkManager
import com.google.android.gms.gcm.OneoffTask
import com.google.android.material.navigation.NavigationView
import com.ixsadex.android.R
import com.ixsadex.android.datas.WebserviceUrlBuilder
import com.ixsadex.android.datas.bean.PrevisionAutoJour
import com.ixsadex.android.datas.bean.PrevisionJour
import com.ixsadex.android.datas.bean.Previsions
import com.ixsadex.android.datas.parser.PrevisionsParser
import com.ixsadex.android.datas.parser.meteovilles.PrevisionsAutoParser
import com.ixsadex.android.datas.volley.XMLGenericRequest

import weather.app.cities.ui.fragment.TitledFragment
import weather.app.cities.ui.fragment.EmptyFragment
import weather.app.cities.ui.fragment.home.HomeFragment
import weather.app.cities.ui.fragment.home.LegacyHomeFragment
import weather.app.cities.ui.fragment.home.FavesFragment
import weather.app.cities.ui.fragment.about.AboutFragment
import weather.app.cities.ui.fragment.media.AnimsFragment
import weather.app.cities.ui.fragment.media.GraphsFragment
import weather.app.cities.ui.fragment.media.WebcamsFragment
import weather.app.cities.ui.fragment.bulletin.BulletinFragment
import weather.app.cities.ui.fragment.maps.MapsFragment
import weather.app.cities.ui.fragment.photos.PicsFragment
import weather.app.cities.ui.fragment.photos.PhotoFragment
import weather.app.cities.ui.fragment.observations.ObsFragment
import weather.app.cities.ui.fragment.observations.ObsDetailFragment
import weather.app.cities.ui.fragment.dashboard.DashboardFragment
import weather.app.cities.ui.base.BaseActivity
import weather.app.cities.ui.adapter.CountedAdapter
import weather.app.cities.ui.viewmodel.FavesViewModel
import weather.app.cities.EditModeListener
import weather.app.cities.FaveSwipeCallback
import weather.app.cities.MainAdListener
import weather.app.cities.NavAdListener
import weather.app.cities.NavAdCloseListener
import weather.app.cities.SplashRunnable
import weather.app.common.android.ui.utils.SplashAds
import weather.app.common.android.ui.utils.SplashTimeout
import weather.app.common.android.ui.utils.ConfirmDialog
import weather.app.common.android.ui.utils.AnimationListener

import fr.priveria.citiesweather.helpers.app.CityHelper
import fr.priveria.citiesweather.helpers.app.PictoHelper
import fr.priveria.citiesweather.helpers.app.StringHelper
import fr.priveria.citiesweather.helpers.config.FavesHelper
import fr.priveria.citiesweather.helpers.config.SettingsHelper
import fr.priveria.citiesweather.helpers.network.PhotosHelper
import fr.priveria.citiesweather.helpers.network.StationHelper
import fr.priveria.citiesweather.services.RequestTaskService
import fr.priveria.citiesweather.ui.activity.SearchResultsActivity
import fr.priveria.citiesweather.ui.activity.SettingsActivity

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.item_app.view.*
import kotlinx.android.synthetic.main.item_favorite.view.*

import org.koin.androidx.viewmodel.ext.android.viewModel

import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlin.math.min

import tv.recatch.adsmanager.common.GenericAdBanner
import tv.recatch.adsmanager.view.GenericBannerView

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the request code used to start SettingsActivity; onActivityResult only reacts to
     * results carrying this code.
     */
    companion object {
        const val DEFAULT_REQUEST_CODE = 0
    }

    /**
     * Layout resource handed to BaseActivity for this screen.
     */
    override fun getLayoutId() = R.layout.activity_main

    /**
     * Id of the city whose skyline is shown. onCreate sets it from R.string.code_ws and
     * setCityBackground replaces it. FavesAdapter marks the grid cell whose id equals it as
     * selected.
     */
    var selectedCityId: String? = null

    /**
     * Left-drawer item that is checked again after each navigation. Items that only open a drawer,
     * a web page or settings never overwrite it.
     */
    var selectedNavItemId = 0
    /**
     * Created in setupDrawer and null before that, which is why every use goes through a safe
     * call.
     */
    var favesAdapter: FavesAdapter? = null

    /**
     * When true, tapping a favourite asks to delete it instead of opening it, and the delete
     * marker is shown on removable cells. Nothing in this class sets it.
     */
    var editMode = false

    /**
     * These five menu references are captured in onPrepareOptionsMenu and stay null until the menu
     * has been prepared.
     */
    var listModeItem: MenuItem? = null
    var detailModeItem: MenuItem? = null
    var locationItem: MenuItem? = null
    var favesItem: MenuItem? = null
    var searchItem: MenuItem? = null

    /**
     * Height of the master background view. It is measured lazily in updateBackgroundCurve and
     * only kept once it reads non-zero, so a view that is not laid out yet is measured again on
     * the next call.
     */
    var masterBackgroundHeight = 0

    /**
     * Forecast cache keyed by city id. refreshFavesPrevisions fills it and
     * FavesAdapter.onBindViewHolder reads it. Entries are only added or replaced here.
     */
    val previsionsByCity = HashMap<String, Previsions>()

    /**
     * Supplied by Koin's viewModel delegate; setupDrawer calls request() on it once the drawer is
     * built.
     */
    val viewModel: FavesViewModel by viewModel()

    /**
     * Compares the key with each dashboard resource string in turn and shows the matching
     * fragment. Graph and animation fragments receive that key's resource id. Any key that matches
     * none of them falls back to DashboardFragment; for example, a key equal to
     * dashboard_key_bulletin opens BulletinFragment.
     */
    fun showDashboardItem(key: String) {
        showFragment(
            when (key) {
                getString(R.string.dashboard_key_webcam) -> GraphsFragment.newInstance(R.string.dashboard_key_webcam)
                getString(R.string.dashboard_key_suivi_pluies) -> GraphsFragment.newInstance(R.string.dashboard_key_suivi_pluies)
                getString(R.string.dashboard_key_temperatures) -> GraphsFragment.newInstance(R.string.dashboard_key_temperatures)
                getString(R.string.dashboard_key_previsions_france) -> MapsFragment()
                getString(R.string.dashboard_key_previsions_pluies_france) -> AnimsFragment.newInstance(R.string.dashboard_key_previsions_pluies_france)
                getString(R.string.dashboard_key_suivi_pluies_france) -> AnimsFragment.newInstance(R.string.dashboard_key_suivi_pluies_france)
                getString(R.string.dashboard_key_suivi_nuages_france) -> AnimsFragment.newInstance(R.string.dashboard_key_suivi_nuages_france)
                getString(R.string.dashboard_key_suivi_orages_france) -> AnimsFragment.newInstance(R.string.dashboard_key_suivi_orages_france)
                getString(R.string.dashboard_key_temperatures_france) -> AnimsFragment.newInstance(R.string.dashboard_key_temperatures_france)
                getString(R.string.dashboard_key_bulletin) -> BulletinFragment()
                getString(R.string.dashboard_key_photos) -> PicsFragment()
                else -> DashboardFragment()
            })
    }

    /**
     * Wires the toolbar to the left drawer and hides menu entries by app variant. It then builds
     * the favourites grid and the related-apps grid inside the header of faves_view, configures
     * the banners, and finally asks the view model to load.
     */
    override fun setupDrawer() {
        setSupportActionBar(toolbar)

        val toggle = ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)

        // Variant switches: the submenu only appears when isChamrousseApp is true, and the prevs,
        // list and graphes entries are hidden in the generic app. The bulletin is also hidden when
        // isEnglishApp is true.
        nav_view.menu.findItem(R.id.submenu_chamrousse).isVisible = CityHelper.isChamrousseApp(this)
        nav_view.menu.findItem(R.id.nav_prevs).isVisible = !CityHelper.isGenericApp(this)
        nav_view.menu.findItem(R.id.nav_list).isVisible = !CityHelper.isGenericApp(this)
        nav_view.menu.findItem(R.id.nav_graphes).isVisible = !CityHelper.isGenericApp(this)
        // Hide bulletin in English app
        nav_view.menu.findItem(R.id.nav_bulletin).isVisible = !CityHelper.isEnglishApp(this)
        // Starts with the forecast entry checked, which matches the home-type fragment that
        // onCreate shows first.
        selectedNavItemId = R.id.nav_prevs
        nav_view.setCheckedItem(selectedNavItemId)

        // Header view 0 of faves_view holds the edit-mode button, both grids, both counters and
        // the drawer banner. Each of them is looked up from there.
        faves_view.getHeaderView(0).findViewById<ImageView>(R.id.faves_edit_modes)?.setOnClickListener(
                EditModeListener(faves_view.getHeaderView(0).findViewById(R.id.faves_edit_modes), this))

        // The favourites grid uses two columns with fixed-size items.
        val recyclerFaves: RecyclerView = faves_view.getHeaderView(0).findViewById(R.id.recycler_faves)
        recyclerFaves.setHasFixedSize(true)
        recyclerFaves.layoutManager = GridLayoutManager(this, 2)

        // The same divider drawable is added once horizontally and once vertically, which draws
        // lines between both columns and rows. If the drawable is missing, no decoration is added.
        getDrawable(R.drawable.recycler_divider)?.let {
            val horizontalDecoration = DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL)
            horizontalDecoration.setDrawable(it)
            recyclerFaves.addItemDecoration(horizontalDecoration)
        }

        getDrawable(R.drawable.recycler_divider)?.let {
            val verticalDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            verticalDecoration.setDrawable(it)
            recyclerFaves.addItemDecoration(verticalDecoration)
        }

        // The adapter's init block loads the stored favourites right away, so the grid is filled
        // as soon as it is attached.
        favesAdapter = FavesAdapter()

        recyclerFaves.adapter = favesAdapter
        val swipeCallback = FaveSwipeCallback(this, 15, 0, 15, 0)
        val itemTouchHelper = ItemTouchHelper(swipeCallback)
        // The ItemTouchHelper lets FaveSwipeCallback handle swipes on the favourites grid cells.
        itemTouchHelper.attachToRecyclerView(recyclerFaves)

        // Add expert apps recycler
        val recyclerExperts: RecyclerView = faves_view.getHeaderView(0).findViewById(R.id.recycler_experts)
        recyclerExperts.setHasFixedSize(true)
        // The related-apps grid uses three columns.
        recyclerExperts.layoutManager = GridLayoutManager(this, 3)

        // The three string arrays are parallel: index i in each describes the same app. The item
        // count comes from apps_keys, and the adapter reads titles and codes with getOrNull, so
        // shorter arrays yield null instead of throwing.
        val expApps = resources.getStringArray(R.array.apps_titles)
        val expTags = resources.getStringArray(R.array.apps_keys)
        val expCodes = resources.getStringArray(R.array.apps_codes)
        recyclerExperts.adapter = ExpertsAdapter(
                appKeys = expTags,
                appTitles = expApps,
                appCodes = expCodes)


        val navAdView: GenericBannerView? = faves_view.getHeaderView(0).findViewById(R.id.nav_ad_view)

        // The drawer banner is only set up when ads are enabled in settings; otherwise it is
        // removed from layout with GONE.
        if (SettingsHelper.adsEnabled(this)) {
            navAdView?.apply {
                f(GenericAdBanner.a())
                e(NavAdListener(this))
                k("waterfallBloc", this@MainActivity)
            }
        } else {
            navAdView?.visibility = View.GONE
        }

        // The main banner gets a MainAdListener whether or not ads are enabled.
        main_ad_view.e(MainAdListener(this))

        // Set up the drawer ad banner listener
        faves_view.getHeaderView(0).findViewById<GenericBannerView>(R.id.nav_ad_view).apply {
            // This block runs after the branch above and regardless of the ads setting, on the
            // same drawer banner view.
            f(GenericAdBanner.a())
            e(NavAdCloseListener(this))
        }
        viewModel.request()
    }

    /**
     * The first fragment is only chosen when there is no saved state; after recreation the
     * fragment manager restores the previous one. The generic app opens the first stored
     * favourite, or EmptyFragment when there are none. Other variants open the legacy or new home
     * according to settings.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedCityId = getString(R.string.code_ws)
        if (savedInstanceState == null) {
            val fragment = if (CityHelper.isGenericApp(this)) {
                val faves = FavesHelper.getFaves(this)
                if (faves.isNotEmpty()) {
                    // Which favourite counts as first depends on the iteration order of the map
                    // returned by FavesHelper.getFaves.
                    val firstFave = faves.entries.first()
                    FavesFragment.newInstance(firstFave.key, firstFave.value)
                } else {
                    EmptyFragment()
                }
            } else {
                if (SettingsHelper.isLegacyHome(this)) {
                    LegacyHomeFragment()
                } else {
                    HomeFragment()
                }
            }
            showFragment(fragment)
        }
        if (savedInstanceState == null) {
            // Colours the app name from its start through the first '-' inclusive. For "Abc-Def",
            // indexOf gives 3 and begLength is 4, so "Abc-" turns orange. With no '-', indexOf is
            // -1 and begLength is 0, so the span is empty and nothing is coloured.
            val appName = getString(R.string.app_displayName)
            val spanned: Spannable = SpannableString(appName)
            val begLength = spanned.indexOf('-') + 1
            spanned.setSpan(ForegroundColorSpan(getColor(R.color.orange)), 0, begLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            app_name.text = spanned

            // Hiding views if needed, shows the splashscreen
            drawer_layout?.visibility = View.INVISIBLE
            // The splash covers the screen while the drawer is invisible. A SplashRunnable is
            // posted on the main looper for one second later, and hideSplashScreen later swaps the
            // two views back.
            splash_view?.visibility = View.VISIBLE

            Handler(Looper.getMainLooper()).postDelayed(SplashRunnable(this), TimeUnit.SECONDS.toMillis(1L))
            trackScreen("Splash")
        }

        // Schedule a background task to sync data
        val gcmNetworkManager = GcmNetworkManager.getInstance(this)
        // Builds a one-off Google Play services task that runs RequestTaskService under the tag
        // SYNC_DATA within an execution window of 0 to 2 seconds. It is scheduled on every
        // onCreate, including recreation with saved state.
        val task = OneoffTask.Builder()
                .setService(RequestTaskService::class.java)
                .setTag("SYNC_DATA")
                .setExecutionWindow(0L, 2L)
                .setRequiredNetwork(0)
                .build()

        gcmNetworkManager.schedule(task)

        // Start the splash ads timeout
        val splashTimeout = SplashTimeout(WeakReference(this))
        // SplashTimeout holds the activity through a WeakReference, so the pending 5-second
        // callback does not keep it alive. It is stored in SplashAds.timeoutRunnable so onStop can
        // remove it from SplashAds.handler.
        SplashAds.timeoutRunnable = splashTimeout
        SplashAds.handler.postDelayed(splashTimeout, 5000L)
    }

    /**
     * Whenever a TitledFragment attaches, its title goes on the toolbar; other fragments leave the
     * previous title in place.
     */
    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is TitledFragment) {
            toolbar?.title = fragment.getTitle()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Clear the menu before inflating
        menu.clear()

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)

        // Binds the SearchView to the searchable configuration of SearchResultsActivity, so
        // submitted queries are delivered to that activity.
        menu.findItem(R.id.action_search)?.let {
            val searchView = it.actionView as SearchView
            val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
            searchView.setSearchableInfo(searchManager.getSearchableInfo(ComponentName(this, SearchResultsActivity::class.java)))
        }
        return true
    }

    // Handle item selection
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Settings returns true at once without doing anything. List and detail only change mode
        // on home-type fragments, but the banner is refreshed either way. All other handled items
        // still fall through to super.
        when (item.itemId) {
            R.id.action_settings -> return true
            R.id.action_mode_list -> {
                when (val fragment = currentFragment()) {
                    is HomeFragment -> {
                        fragment.showList()
                        // Passing true means the list is now on screen, so the list toggle is
                        // hidden and the detail toggle is shown to switch back.
                        updateModeItems(true)
                    }
                    is LegacyHomeFragment -> {
                        fragment.showList()
                        updateModeItems(true)
                    }
                    is FavesFragment -> {
                        fragment.showList()
                        updateModeItems(true)
                    }
                }
                updateBannerAd()
            }
            R.id.action_mode_detail -> {
                when (val fragment = currentFragment()) {
                    is HomeFragment -> {
                        fragment.showDetail()
                        updateModeItems(false)
                    }
                    is LegacyHomeFragment -> {
                        fragment.showDetail()
                        updateModeItems(false)
                    }
                    is FavesFragment -> {
                        fragment.showDetail()
                        updateModeItems(false)
                    }
                }
                updateBannerAd()
            }
            R.id.action_mode_location -> {
                showLocationPicker()
            }
            R.id.action_faves -> {
                // Favourites live in the END-side drawer; the navigation menu is on the START
                // side.
                drawer_layout?.openDrawer(GravityCompat.END)
            }
            R.id.action_photo -> {
                showFragment(PhotoFragment())
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Re-captures the menu items on every preparation and resets them to list visible, detail
     * hidden. Any menu invalidation therefore puts the toggles back into their detail-mode state.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        listModeItem = menu?.findItem(R.id.action_mode_list)
        detailModeItem = menu?.findItem(R.id.action_mode_detail)
        locationItem = menu?.findItem(R.id.action_mode_location)
        favesItem = menu?.findItem(R.id.action_faves)
        searchItem = menu?.findItem(R.id.action_search)

        listModeItem?.isVisible = true
        detailModeItem?.isVisible = false

        // While search is expanded, the list and detail toggles and the faves item are hidden and
        // the location item is shown. On collapse, the toggles get back the visibility saved at
        // expand, the faves item returns and the location item is always hidden.
        menu?.findItem(R.id.action_search)?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {

            private var listModeWasVisible: Boolean = false
            private var detailModeWasVisible: Boolean = false

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                favesItem?.isVisible = true
                locationItem?.isVisible = false

                listModeItem?.isVisible = listModeWasVisible
                detailModeItem?.isVisible = detailModeWasVisible
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Save view states
                listModeWasVisible = listModeItem?.isVisible ?: false
                detailModeWasVisible = detailModeItem?.isVisible ?: false

                // Hide mode items
                listModeItem?.isVisible = false
                detailModeItem?.isVisible = false

                locationItem?.isVisible = true
                favesItem?.isVisible = false
                return true
            }
        })
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Cancels pending graph and photo updates when the screen stops, and removes the splash-ads
     * timeout so it cannot fire while the activity is stopped.
     */
    override fun onStop() {
        super.onStop()
        StationHelper.cancelUpdateGraphes(this)
        PhotosHelper.cancelUpdatePics(this)

        SplashAds.handler.removeCallbacks(SplashAds.timeoutRunnable)
    }

    /**
     * An open left drawer is closed first; the right-hand favourites drawer is not checked here.
     * Next, sub-screens step back to their parent: a photo goes to the photo list and an
     * observation detail goes to the observation list. Any other non-home fragment returns to the
     * home for this variant. On a home-type fragment, or with no fragment, default back handling
     * runs.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            if (currentFragment() != null &&
                    currentFragment() !is HomeFragment &&
                    currentFragment() !is LegacyHomeFragment &&
                    currentFragment() !is FavesFragment) {
                if (currentFragment() is PhotoFragment) {
                    showFragment(PicsFragment())
                    return
                }
                if (currentFragment() is ObsDetailFragment) {
                    showFragment(ObsFragment())
                    return
                }

                // The generic app returns to a FavesFragment built without the city arguments that
                // newInstance would supply.
                val fragment = if (CityHelper.isGenericApp(this)) {
                    FavesFragment()
                } else if (SettingsHelper.isLegacyHome(this)) {
                    LegacyHomeFragment()
                } else {
                    HomeFragment()
                }
                showFragment(fragment)
                // The toggle state is reset to detail mode, matching a freshly created home
                // fragment.
                updateModeItems(false)

            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        // Refreshes favourite forecasts three seconds after each resume, using a Handler bound to
        // the thread that runs onPostResume.
        Handler().postDelayed({
            refreshFavesPrevisions()
        }, TimeUnit.SECONDS.toMillis(3L))
    }

    override fun onResume() {
        super.onResume()
        main_ad_view?.let {
            if (u.a.a.a.d) {
                u.a.a.a.d("GenericBannerView AdsManager working in AdFree mode")
            } else {
                it.g?.n()
            }
        }
        // Reloads ids and names from FavesHelper so the grid matches the stored favourites after
        // returning to this screen.
        favesAdapter?.reloadFaves()
    }

    override fun onPause() {
        // The main banner is released on pause and released again in onDestroy.
        main_ad_view?.release()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Mark the instance as saved
        outState.putBoolean("savedstate", true)
    }

    override fun onDestroy() {
        main_ad_view?.release()
        super.onDestroy()
    }

    /**
     * Dispatches left-drawer clicks. Most entries replace the fragment directly. Prevs and list
     * switch mode in place when a home-type fragment is already shown. Otherwise they create a
     * home fragment, with the list flag as an argument when the list was chosen.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here
        when (item.itemId) {
            // About
            R.id.nav_about -> showFragment(AboutFragment())

            // Main fragments
            R.id.nav_expert, R.id.nav_faves -> drawer_layout?.openDrawer(GravityCompat.END)
            R.id.nav_list, R.id.nav_prevs -> {
                when (val fragment = currentFragment()) {
                    is HomeFragment -> {
                        if (item.itemId == R.id.nav_prevs) {
                            fragment.showDetail()
                            updateModeItems(false)
                        } else {
                            fragment.showList()
                            // Of the in-place switches, only the HomeFragment list branch
                            // refreshes the banner here.
                            updateBannerAd()
                            updateModeItems(true)
                        }
                    }
                    is LegacyHomeFragment -> {
                        if (item.itemId == R.id.nav_prevs) {
                            fragment.showDetail()
                            updateModeItems(false)
                        } else {
                            fragment.showList()
                            updateModeItems(true)
                        }
                    }
                    is FavesFragment -> {
                        if (item.itemId == R.id.nav_prevs) {
                            fragment.showDetail()
                            updateModeItems(false)
                        } else {
                            fragment.showList()
                            updateModeItems(true)
                        }
                    }
                    else -> {
                        // Off the home screens, a new home fragment is created for the legacy or
                        // new variant. The generic-app check is not made in this branch.
                        if (item.itemId == R.id.nav_prevs) {
                            showFragment(if (SettingsHelper.isLegacyHome(this)) {
                                             LegacyHomeFragment()
                                         } else {
                                             HomeFragment()
                                         })
                            updateModeItems(false)
                        } else {
                            // The new fragment is not attached yet, so showList cannot be called
                            // on it; the "object_list" argument passes the request along instead.
                            showFragment(
                                if (SettingsHelper.isLegacyHome(this)) {
                                    LegacyHomeFragment().also {
                                        it.arguments = Bundle().also {
                                            it.putBoolean("object_list", true)
                                        }
                                    }
                                } else {
                                    HomeFragment().also {
                                        it.arguments = Bundle().also {
                                            it.putBoolean("object_list", true)
                                        }
                                    }
                                }
                            )
                            updateModeItems(true)
                        }
                    }
                }
            }
            R.id.nav_graphes -> showFragment(GraphsFragment())
            R.id.nav_pics -> showFragment(PicsFragment())
            R.id.nav_webcams -> showFragment(WebcamsFragment())
            R.id.nav_obs -> showFragment(ObsFragment())
            R.id.nav_anims -> showFragment(AnimsFragment())
            R.id.nav_bulletin -> showFragment(BulletinFragment())
            R.id.nav_maps -> showFragment(MapsFragment())
            R.id.nav_settings -> startActivityForResult(Intent(this, SettingsActivity::class.java), DEFAULT_REQUEST_CODE)

            // Activity for Chroniques / Almanach / Actualités
            R.id.nav_chronicles, R.id.nav_almanach, R.id.nav_actu -> {
                // Each page records its screen name through trackScreen before its URL is taken
                // from StringHelper.
                val url = when (item.itemId) {
                    R.id.nav_chronicles -> {
                        trackScreen("Chroniques")
                        StringHelper.getUrlChronicles(this)
                    }
                    R.id.nav_almanach -> {
                        trackScreen("Almanach")
                        StringHelper.getUrlAlmanach(this)
                    }
                    R.id.nav_actu -> {
                        trackScreen("Actualité")
                        StringHelper.getUrlActus(this)
                    }

                    // Default is homepage
                    else -> StringHelper.getUrlSite(this)
                }

                // Opens the page in a Custom Tab whose toolbar uses the app's primary colour.
                val builder = CustomTabsIntent.Builder()
                builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))

                val customTabsIntent = builder.build()
                customTabsIntent.intent.data = Uri.parse(url)

                startActivity(customTabsIntent.intent)
            }

            // Open Chamrousse ski resort pages
            R.id.nav_pistes, R.id.nav_telesiege -> {
                val url = when (item.itemId) {
                    // Both ski-resort entries open fixed URLs from string resources in a Custom
                    // Tab.
                    R.id.nav_pistes -> getString(R.string.url_cham_ouvertures)
                    R.id.nav_telesiege -> getString(R.string.url_cham_remontees)
                    else -> null
                }
                val builder = CustomTabsIntent.Builder()
                builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))

                val customTabsIntent = builder.build()
                customTabsIntent.intent.data = Uri.parse(url)
                startActivity(customTabsIntent.intent)
            }

            // Handles custom faves
            else -> {
                // Entries in group 1 are favourites added to the menu at runtime: the item id, as
                // a string, is the city code and the title is the city name. Entries in other
                // groups do nothing here, but still become the checked item below.
                if (item.groupId == 1) {
                    showFragment(FavesFragment.newInstance(item.itemId.toString(), item.title.toString()))
                    updateModeItems(false)
                }
            }
        }

        // Keep selected nav view item
        if (!arrayOf(R.id.nav_faves, R.id.nav_expert, R.id.nav_almanach,
                R.id.nav_chronicles, R.id.nav_actu, R.id.nav_settings).contains(item.itemId)) {
            selectedNavItemId = item.itemId
        }
        nav_view.setCheckedItem(selectedNavItemId)

        // The left drawer always closes, and returning true marks the click as handled so the item
        // can show as checked.
        drawer_layout?.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Queues one XML request per stored favourite. Expertised ids use the previsions URL with
     * PrevisionsParser; other ids use the full URL with PrevisionsAutoParser. Each response
     * replaces the cache entry and redraws the grid only when its ISO date differs from the cached
     * one. For example, a second response carrying the same date as the cached forecast causes no
     * redraw.
     */
    fun refreshFavesPrevisions() {
        FavesHelper.getFaves(this).forEach {
            val cityId = it.key
            val listener = object : XMLGenericRequest.CustomListener<Previsions>() {
                override fun onResponse(response: Previsions?) {
                    // Null responses leave the cache unchanged. With no cached entry yet, the
                    // null-safe comparison sees null against a date and stores the response.
                    if (response != null) {
                        val previsions = previsionsByCity[cityId]
                        if (previsions?.getDateIso() != response.getDateIso()) {
                            previsionsByCity[cityId] = response
                            favesAdapter?.notifyDataSetChanged()
                        }
                    }
                }

                override fun onResponseUpdate(response: Previsions?) {
                    // Update callbacks go through the same date check as first responses.
                    onResponse(response)
                }
            }

            val errorListener = Response.ErrorListener { error ->
                screenName
                error.message
            }

            val request = if (CityHelper.isExpertisedId(cityId)) {
                XMLGenericRequest(
                    WebserviceUrlBuilder.getInstance(this).getPrevisionsUrl(cityId),
                    PrevisionsParser(),
                    listener,
                    errorListener)
            } else {
                XMLGenericRequest(
                    WebserviceUrlBuilder.getInstance(this).getPrevisionsFullUrl(cityId),
                    PrevisionsAutoParser(),
                    listener,
                    errorListener)
            }
            // Hands the request to BaseActivity's addRequest.
            addRequest(request)
        }
    }

    /**
     * Adapter for the related-apps grid, backed by the three parallel arrays. Each cell's position
     * is stored as its view tag so the holder's listeners can index back into the arrays.
     */
    inner class ExpertsAdapter(
        private val appKeys: Array<String>,
        private val appTitles: Array<String>,
        private val appCodes: Array<String>) : CountedAdapter() {

        inner class ExpertViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {
            /**
             * A click toggles the app's code as a favourite. When adding, the name is the app's
             * title, or the code capitalised if there is no title, and forecasts are refreshed at
             * once. It then redraws this grid so the fave badge updates, and reloads the
             * favourites grid.
             */
            override fun onClick(view: View?) {
                view?.tag?.let {
                    val pos: Int = it as Int
                    val appCode = appCodes.getOrNull(pos)
                    appCode?.let { code ->
                        if (FavesHelper.isFave(this@MainActivity, code)) {
                            FavesHelper.removeItem(this@MainActivity, code)
                        } else {
                            FavesHelper.appendItem(this@MainActivity, code, appTitles.getOrNull(pos) ?: code.capitalize())
                            refreshFavesPrevisions()
                        }
                        notifyDataSetChanged()
                        favesAdapter?.reloadFaves()
                    }
                }
            }

            /**
             * A long press opens the app when its package is installed. Otherwise it starts an
             * ACTION_VIEW intent for the package's store page. Returning true consumes the long
             * press so no click follows.
             */
            override fun onLongClick(view: View?): Boolean {
                view?.tag?.let {
                    val pos: Int = it as Int
                    val appKey = appKeys.getOrNull(pos)
                    appKey?.let { key ->
                        val installed = try {
                            // getPackageInfo throws NameNotFoundException for an absent package;
                            // the same check decides the cell's alpha in onBindViewHolder.
                            packageManager.getPackageInfo(key, PackageManager.GET_ACTIVITIES)
                            true
                        } catch (e: PackageManager.NameNotFoundException) {
                            false
                        }
                        if (installed) {
                            this@MainActivity.startActivity(this@MainActivity.packageManager.getLaunchIntentForPackage(key))
                        } else {
                            this@MainActivity.let {
                                val intent = Intent(Intent.ACTION_VIEW).apply {
                                    data = Uri.parse("market://details?id=${key}")
                                }
                                it.startActivity(intent)
                            }
                        }
                    }
                }
                return true
            }

            init {
                view.setOnClickListener(this)
                view.setOnLongClickListener(this)
            }
        }

        /**
         * The cell count follows apps_keys only.
         */
        override fun getItemCount() = appKeys.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ExpertViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false))
        }

        /**
         * Binds one app cell. The icon is looked up by resource name icon_<code> in this package,
         * and the label is the title on a second line. The cell's position goes in its tag for the
         * click handlers.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
            // Get view holder and current app infos
            val viewHolder = holder as ExpertViewHolder
            val appKey = appKeys.getOrNull(pos)
            val appTitle = appTitles.getOrNull(pos)
            val appCode = appCodes.getOrNull(pos)

            viewHolder.itemView.tag = pos
            viewHolder.itemView.app_exp_name.text = "Météo\n$appTitle"
            viewHolder.itemView.app_exp_icon.setImageResource(
                resources.getIdentifier("icon_$appCode", "drawable", packageName))

            // Check if app is installed
            appKey?.let {
                val installed = try {
                    packageManager.getPackageInfo(it, PackageManager.GET_ACTIVITIES)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
                // An installed app is drawn at half opacity with the install label visible. An app
                // that is not installed is drawn at full opacity with that label hidden.
                if (installed) {
                    viewHolder.itemView.app_exp_icon.alpha = 0.5F
                    viewHolder.itemView.app_exp_name.alpha = 0.5F
                    viewHolder.itemView.app_exp_install.alpha = 0.5F
                    viewHolder.itemView.app_exp_install.visibility = View.VISIBLE
                } else {
                    viewHolder.itemView.app_exp_icon.alpha = 1F
                    viewHolder.itemView.app_exp_name.alpha = 1F
                    viewHolder.itemView.app_exp_install.alpha = 1F
                    viewHolder.itemView.app_exp_install.visibility = View.GONE
                }
            }

            // The fave badge follows FavesHelper.isFave for this app's code; with no code, the
            // badge keeps whatever a recycled view had.
            appCode?.let {
                viewHolder.itemView.app_exp_fave.visibility =
                    if (FavesHelper.isFave(this@MainActivity, it)) View.VISIBLE else View.GONE
            }
        }

        /**
         * Writes FavesHelper.getExpertFavesCount into the header counter. The init block calls it
         * once at construction.
         */
        override fun updateCount() {
            faves_view.getHeaderView(0).findViewById<TextView>(R.id.faves_experts_count).text =
                FavesHelper.getExpertFavesCount(this@MainActivity).toString()
        }

        init {
            updateCount()
        }
    }

    /**
     * Adapter for the favourites grid. It copies stored ids and names into two parallel lists and
     * adds one trailing "add" cell. For example, three favourites give an item count of 4, with
     * position 3 using view type 1 and the add layout.
     */
    inner class FavesAdapter : CountedAdapter() {

        open inner class FaveViewHolder(view: View) : RecyclerView.ViewHolder(view),
                View.OnClickListener, View.OnLongClickListener {
            /**
             * A long press on a favourite asks to delete it. The view tag holds the city id.
             * Unlike a click, this path does not check edit mode or whether the id is an app base
             * id.
             */
            override fun onLongClick(view: View?): Boolean {
                (view?.tag as? String)?.let {
                    FavesHelper.getFaves(this@MainActivity)[it]?.let { fave ->
                        runOnUiThread(ConfirmDialog(this@MainActivity,
                                                    this@MainActivity.getString(R.string.delete_fave_title, fave),
                                                    getString(R.string.delete_fave_text, fave),
                                                    DeleteFaveLongClickListener(it, this@FaveViewHolder),
                                                    cancelListener = DialogInterface.OnClickListener { dialogInterface, _ ->
                                                        dialogInterface.dismiss()
                                                    }))
                    }
                }
                return true
            }

            /**
             * The add cell is bound with a null tag because getOrNull finds no id past the end.
             * Clicking it opens search and closes the favourites drawer. In edit mode a favourite
             * asks for deletion unless it is an app base id; otherwise the city is opened.
             */
            override fun onClick(view: View?) {
                view?.let { clickedView ->
                    if (clickedView.tag == null) {
                        searchItem?.let {
                            it.expandActionView()
                            drawer_layout.closeDrawer(GravityCompat.END)
                        }
                    } else {
                        (clickedView.tag as? String)?.let {
                            FavesHelper.getFaves(this@MainActivity)[it]?.let { fave ->
                                if (editMode) {
                                    if (!CityHelper.isAppBaseId(this@MainActivity, it)) {
                                        runOnUiThread(ConfirmDialog(this@MainActivity,
                                                                    this@MainActivity.getString(R.string.delete_fave_title, fave),
                                                                    getString(R.string.delete_fave_text, fave),
                                                                    DeleteFaveClickListener(it, this@FaveViewHolder, clickedView),
                                                                    cancelListener = DialogInterface.OnClickListener { dialogInterface, _ ->
                                                                        dialogInterface.dismiss()
                                                                    }))
                                    }
                                } else {
                                    // Expertised cities open in a home fragment: the legacy one
                                    // through newInstance, or the new one with a targetCity
                                    // argument. Other cities open FavesFragment with their stored
                                    // name.
                                    setCityBackground(it)
                                    if (CityHelper.isExpertisedId(it)) {
                                        if (SettingsHelper.isLegacyHome(this@MainActivity)) {
                                            showFragment(LegacyHomeFragment.newInstance(it))
                                        } else {
                                            val fragment = HomeFragment()
                                            // A freshly built fragment has no arguments yet, so a
                                            // new Bundle is created to carry targetCity.
                                            val currentArgs = fragment.arguments ?: Bundle()
                                            fragment.arguments = currentArgs.also { args ->
                                                args.putString("targetCity", it)
                                            }
                                            showFragment(fragment)
                                        }
                                    } else {
                                        showFragment(FavesFragment.newInstance(it, fave))
                                    }
                                    // After opening a city, the toggles go to detail mode, Prevs
                                    // is checked, the favourites drawer closes and the grid is
                                    // redrawn so the selection highlight moves to the new
                                    // selectedCityId.
                                    updateModeItems(false)
                                    selectedNavItemId = R.id.nav_prevs
                                    nav_view.setCheckedItem(selectedNavItemId)
                                    drawer_layout.closeDrawer(GravityCompat.END)
                                    notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }

            /**
             * After confirmation, removes the favourite and reloads this grid. It also redraws the
             * related-apps grid, whose fave badges depend on the same stored favourites. The
             * long-press listener below does the same work.
             */
            private inner class DeleteFaveClickListener(val code: String, val viewHolder: FaveViewHolder, val clickView: View) :
                    DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                    code.let { faveId ->
                        FavesHelper.removeItem(this@MainActivity, faveId)
                        favesAdapter?.reloadFaves()
                        faves_view?.getHeaderView(0)?.findViewById<RecyclerView>(R.id.recycler_experts)?.adapter?.notifyDataSetChanged()
                    }
                    dialogInterface?.dismiss()
                }
            }

            private inner class DeleteFaveLongClickListener(private val code: String, private val viewHolder: FaveViewHolder) :
                    DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                    code.let { faveId ->
                        FavesHelper.removeItem(this@MainActivity, faveId)
                        favesAdapter?.reloadFaves()
                        faves_view?.getHeaderView(0)?.findViewById<RecyclerView>(R.id.recycler_experts)?.adapter?.notifyDataSetChanged()
                    }
                    dialogInterface?.dismiss()
                }
            }

            init {
                view.setOnClickListener(this)
                view.setOnLongClickListener(this)
            }
        }

        /**
         * Uses a separate class so view type 1 gets its own layout, while sharing the click
         * handling that treats a null tag as "add".
         */
        inner class FaveAddViewHolder(view: View) : FaveViewHolder(view)

        /**
         * Any position at or past the number of favourites is the add cell.
         */
        override fun getItemViewType(position: Int) = if (position >= faveIds.size) 1 else 0

        override fun getItemCount() = faveIds.size + 1

        /**
         * These lists are declared before the init block further down, so they are already
         * initialised when init calls reloadFaves.
         */
        private val faveNames = arrayListOf<String>()
        private val faveIds = arrayListOf<String>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> FaveViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_favorite, parent, false))
                else -> FaveAddViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_favorite_add, parent, false))
            }
        }

        /**
         * Forecast content is only bound once the cache holds an entry for the cell's id, and only
         * the first day of that forecast is used. Without a cached forecast, the title and delete
         * marker are not set either.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
            // Get view holder and current fave infos
            val viewHolder = holder as FaveViewHolder
            val id = faveIds.getOrNull(pos)
            val name = faveNames.getOrNull(pos)
            val previsions = previsionsByCity[id.orEmpty()]

            previsions?.let { value ->
                val dayPrevision = value.getPrevisions().getOrNull(0)
                dayPrevision?.let {
                    // Expert forecasts show the morning and afternoon highs with their pictos, the
                    // city's own skyline and visible expert markers. Automatic forecasts show the
                    // day's low and high with AM and PM pictos, the generic city skyline and
                    // hidden expert markers.
                    when (it) {
                        is PrevisionJour -> {
                            (viewHolder.itemView.tv_expert as TextView).apply {
                                visibility = View.VISIBLE
                            }
                            viewHolder.itemView.fave_tempMatin?.text = "${it.getTempMaxMatin()}°"
                            viewHolder.itemView.fave_tempAprem?.text = "${it.getTempMaxApresMidi()}°"
                            viewHolder.itemView.fave_pictoMatin?.setImageResource(
                                PictoHelper.getResPicto(this@MainActivity, it.getPictoMatin()))
                            viewHolder.itemView.fave_pictoAprem?.setImageResource(
                                PictoHelper.getResPicto(this@MainActivity, it.getPictoApresMidi()))
                            // Text colour and pastille background are both chosen by PictoHelper
                            // from the same temperature value.
                            viewHolder.itemView.fave_tempMatin?.setTextColor(
                                viewHolder.itemView.context.getColor(PictoHelper.getTextColorTemperature(it.getTempMaxMatin())))
                            viewHolder.itemView.fave_tempAprem?.setTextColor(
                                viewHolder.itemView.context.getColor(PictoHelper.getTextColorTemperature(it.getTempMaxApresMidi())))
                            PictoHelper.setBackgroundCompat(
                                viewHolder.itemView.fave_tempMatin,
                                PictoHelper.getPastilleColor(viewHolder.itemView.context, it.getTempMaxMatin()))
                            PictoHelper.setBackgroundCompat(
                                viewHolder.itemView.fave_tempAprem,
                                PictoHelper.getPastilleColor(viewHolder.itemView.context, it.getTempMaxApresMidi()))

                            // Set the city skyline background
                            viewHolder.itemView.fave_skyline.setImageResource(
                                resources.getIdentifier("skyline_$id", "drawable", packageName))
                            viewHolder.itemView.picto_expert.visibility = View.VISIBLE
                        }
                        is PrevisionAutoJour -> {
                            viewHolder.itemView.tv_expert?.visibility = View.INVISIBLE
                            viewHolder.itemView.fave_tempMatin?.text = "${it.getTempMin()}°"
                            viewHolder.itemView.fave_tempAprem?.text = "${it.getTempMax()}°"
                            viewHolder.itemView.fave_pictoMatin?.setImageResource(PictoHelper.getResPicto(this@MainActivity, it.getPictoAM()))
                            viewHolder.itemView.fave_pictoAprem?.setImageResource(PictoHelper.getResPicto(this@MainActivity, it.getPictoPM()))
                            viewHolder.itemView.fave_tempMatin?.setTextColor(viewHolder.itemView.context.getColor(PictoHelper.getTextColorTemperature(it.getTempMin())))
                            viewHolder.itemView.fave_tempAprem?.setTextColor(viewHolder.itemView.context.getColor(PictoHelper.getTextColorTemperature(it.getTempMax())))
                            PictoHelper.setBackgroundCompat(viewHolder.itemView.fave_tempMatin, PictoHelper.getPastilleColor(viewHolder.itemView.context, it.getTempMin()))
                            PictoHelper.setBackgroundCompat(viewHolder.itemView.fave_tempAprem, PictoHelper.getPastilleColor(viewHolder.itemView.context, it.getTempMax()))

                            // Set the generic cities skyline background
                            viewHolder.itemView.fave_skyline.setImageResource(
                                resources.getIdentifier("skyline_villes", "drawable", packageName))

                            viewHolder.itemView.picto_expert.visibility = View.INVISIBLE
                        }
                    }
                }
                // The stored favourite name wins over the city name in the forecast. The delete
                // marker shows only in edit mode, and only for ids that are not app base ids.
                viewHolder.itemView.fave_title.text = name ?: value.getVille()
                viewHolder.itemView.picto_delete?.visibility =
                    if (editMode && id?.let { CityHelper.isAppBaseId(this@MainActivity, it) } != true) View.VISIBLE else View.GONE
            }

            // The selection state and tag are set on every cell, the add cell included, so a
            // recycled view never keeps a stale id.
            viewHolder.itemView.isSelected = selectedCityId == id
            viewHolder.itemView.tag = id
        }

        /**
         * Writes the stored favourites count into the header counter.
         */
        override fun updateCount() {
            faves_view.getHeaderView(0).findViewById<TextView>(R.id.faves_count).text =
                FavesHelper.getFavesCount(this@MainActivity).toString()
        }

        /**
         * Ids and names come from two separate getFaves calls. Names line up with ids by index,
         * which relies on both calls returning the same iteration order.
         */
        fun reloadFaves() {
            faveIds.clear()
            faveIds.addAll(FavesHelper.getFaves(this@MainActivity).keys)
            faveNames.clear()
            faveNames.addAll(FavesHelper.getFaves(this@MainActivity).values)
            notifyDataSetChanged()
        }

        init {
            reloadFaves()
        }
    }

    /**
     * True means the list is on screen, so the detail toggle is shown to switch back and the list
     * toggle is hidden.
     */
    fun updateModeItems(modeList: Boolean) {
        listModeItem?.isVisible = !modeList
        detailModeItem?.isVisible = modeList
    }

    /**
     * Hides both toggles, so callers that want one shown call updateModeItems after this. It also
     * drops a Spinner left at toolbar index 0 by a previous screen. The replace runs 300 ms later
     * and is skipped if the state is saved by then, which silently drops that navigation. The
     * banner refresh at 500 ms follows the same rule.
     */
    fun showFragment(frag: Fragment) {
        listModeItem?.isVisible = false
        detailModeItem?.isVisible = false

        if (toolbar.getChildAt(0) is Spinner) {
            toolbar.removeViewAt(0)
        }

        // Execute fragment transaction
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isStateSaved) {
                supportFragmentManager.beginTransaction().apply {
                    replace(R.id.frag_container, frag, fragmentTag)
                }.commit()
            }
        }, 300L)

        // Home-type fragments keep the background curve and the current skyline. Any other
        // fragment, or an empty selectedCityId, resets the skyline to the app's default city code.
        val showBackgroundCurve = frag is HomeFragment ||
                                  frag is LegacyHomeFragment ||
                                  frag is FavesFragment

        if (!showBackgroundCurve || TextUtils.isEmpty(selectedCityId)) {
            // Default skyline
            setCityBackground(getString(R.string.code_ws))
        }

        updateBackgroundCurve(showBackgroundCurve)

        Handler(Looper.getMainLooper()).postDelayed({
            if (!isStateSaved) {
                updateBannerAd()
            }
        }, 500L)
    }

    /**
     * Shows or hides the curve container at once. After 300 ms it sets translationY to -min(0,
     * height - actionBarSize). With a height of 200 px and a 168 px bar, min(0, 32) is 0, so there
     * is no shift. With a height of 100 px, min(0, -68) is -68, so the view moves down 68 px.
     */
    fun updateBackgroundCurve(showCurve: Boolean) {
        if (showCurve) {
            findViewById<LinearLayout>(R.id.bg_curve_container).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.bg_curve_container).visibility = View.GONE
        }

        // Shift the master background with a delay
        Handler(Looper.getMainLooper()).postDelayed({
            if (masterBackgroundHeight == 0) {
                masterBackgroundHeight = findViewById<View>(R.id.master_background_layout)?.height ?: 0
            }

            findViewById<View>(R.id.master_background_layout)?.let {
                it.translationY = -min(0F,
                                       masterBackgroundHeight.toFloat() - obtainStyledAttributes(intArrayOf(R.attr.actionBarSize)).run {
                    getDimensionPixelSize(0, 0).also {
                        recycle()
                    }
                })
            }
        }, 300L)
    }

    /**
     * Stores the id first so the grid highlight follows it. Expertised ids get the drawable named
     * skyline_<id>, and any other id gets the shared skyline_villes drawable.
     */
    fun setCityBackground(cityId: String) {
        selectedCityId = cityId

        if (CityHelper.isExpertisedId(cityId)) {
            bg_skyline?.let {
                it.setImageResource(resources.getIdentifier(
                        "skyline_${selectedCityId}", "drawable", packageName))
            }
        } else {
            bg_skyline?.let {
                it.setImageResource(resources.getIdentifier(
                        "skyline_villes", "drawable", packageName))
            }
        }
    }

    /**
     * Calls initActivity on the application when it is a MeteoApplication. With animation, the
     * splash and drawer cross-fade over 800 ms: at the fade's start the drawer is made visible at
     * alpha 0, and at its end the splash becomes invisible. Without animation, the two views are
     * swapped at once.
     */
    fun hideSplashScreen(animateHide: Boolean) {
        (application as? MeteoApplication)?.let {
            it.initActivity(this, false,
                    Runnable {
                        screenName
                    })
        }

        if (animateHide) {
            val duration = 800L
            AnimatorSet().setDuration(duration).apply {
                val splashAnimator = ObjectAnimator.ofFloat(splash_view, "alpha", 1f, 0f).also {
                    it.addListener(object : AnimationListener() {
                        override fun onAnimationEnd(animation: Animator) {
                            splash_view?.visibility = View.INVISIBLE
                        }
                    })
                }
                val drawerAnimator = ObjectAnimator.ofFloat(drawer_layout, "alpha", 0f, 1f).also {
                    // The drawer is shown when the splash fade starts
                    splashAnimator.addListener(object : AnimationListener() {
                        override fun onAnimationStart(animation: Animator) {
                            drawer_layout?.alpha = 0f
                            drawer_layout?.visibility = View.VISIBLE
                        }
                    })
                }

                play(splashAnimator).with(drawerAnimator)
            }.start()
        } else {
            splash_view?.visibility = View.INVISIBLE
            drawer_layout?.visibility = View.VISIBLE
        }
    }

    fun updateBannerAd() {
        // With ads enabled, the main banner is called with the waterfallBanner key, but only if it
        // is a GenericBannerView. With ads disabled, the whole banner container is hidden.
        if (SettingsHelper.adsEnabled(this)) {
            main_ad_view?.let {
                (it as? GenericBannerView)?.k("waterfallBanner", this@MainActivity)
            }
        } else {
            bannerContainer?.visibility = View.GONE
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent reaching this existing activity hides the splash at once, without the fade.
        hideSplashScreen(animateHide = false)
    }

    /**
     * Only results for DEFAULT_REQUEST_CODE with result code 101 are handled. The home fragment is
     * swapped when the legacy-home setting no longer matches the home type on screen. Other
     * fragments, and other codes, are left as they are.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Returning from the settings screen
            DEFAULT_REQUEST_CODE -> {
                if (resultCode == 101) {
                    currentFragment().let {
                        when (it) {
                            is LegacyHomeFragment -> {
                                // Switch to the new home when legacy mode is off
                                if (!SettingsHelper.isLegacyHome(this)) {
                                    showFragment(if (SettingsHelper.isLegacyHome(this)) {
                                                     LegacyHomeFragment()
                                                 } else {
                                                     HomeFragment()
                                                 })
                                }
                            }
                            is HomeFragment -> {
                                // Switch to the legacy home when legacy mode is on
                                if (SettingsHelper.isLegacyHome(this)) {
                                    showFragment(if (SettingsHelper.isLegacyHome(this)) {
                                                     LegacyHomeFragment()
                                                 } else {
                                                     HomeFragment()
                                                 })
                                }
                            }
                            else -> {
                                // Do nothing
                            }
                        }
                    }
                }
            }
        }
    }
}
