/*
 * Runs the main screen's navigation drawer: it wires click handlers for three NavigationViews, the
 * premium and synchronization rows and the social icons, and it refreshes header statistics and
 * item visibility as the drawer opens. Services are looked up through the MainApplication provider
 * on every access rather than cached. The premium and synchronization rows only set a flag and
 * close the drawer. A drawer-closed listener then clears that flag and starts the purchase dialog
 * or synchronization, so the action begins after the drawer has shut. The host activity calls
 * onInit once its layout exists, forwards onConfigurationChanged and syncState, and calls
 * onDestroy to detach the toggle.
 */
package com.syladex.fc.presentation.features.main.views

import android.content.res.Configuration
import android.text.format.DateUtils
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.util2.Localizer
import app.util2.Logger
import com.google.android.material.navigation.NavigationView
import com.syladex.fc.R
import com.syladex.fc.app.providers.CleanArchitectureProvider
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.domain.services.visibility.VisibilityControlsProvider
import com.syladex.fc.infrastructure.helpers.date_format.DateFormatHelper
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import androidx.drawerlayout.widget.DrawerLayout.SimpleDrawerListener
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper
import com.syladex.fc.presentation.features.main.screens.MainActivity
import com.syladex.fc.presentation.features.main.view_models.MainViewModel
import com.syladex.fc.userstatistic.sqlite.enums.STATUS
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class MainActivityDrawer(mainActivity: MainActivity, mainViewModel: MainViewModel, log: Logger) {

    private val _mainActivity = mainActivity
    private val _mainViewModel = mainViewModel
    private val _log = log

    /**
     * These flags are set by the row click handlers and cleared by the closed-listener before it
     * acts. A single press therefore starts at most one launch, even though two closed-listeners
     * are registered.
     */
    private val isGoogleSynchronizationWasPressed = AtomicBoolean(false)
    private val isGetPremiumWasPressed = AtomicBoolean(false)

    private val drawerLayout: DrawerLayout = mainActivity.findViewById(R.id.drawer_layout)
    /**
     * This toggle links the action bar indicator to the drawer. Each callback invalidates the
     * options menu so toolbar items can react to the drawer state.
     */
    private val drawerToggle: ActionBarDrawerToggle = object : ActionBarDrawerToggle(
        mainActivity,
        drawerLayout,
        R.string.drawer_open,
        R.string.drawer_close
    ) {
        override fun onDrawerClosed(view: View) {
            super.onDrawerClosed(view)
            _mainActivity.supportInvalidateOptionsMenu()
        }

        // On a full open, FAQ visibility, the premium row, the synchronization info in the view
        // model and the social icons are all refreshed.
        override fun onDrawerOpened(drawerView: View) {
            super.onDrawerOpened(drawerView)
            _mainActivity.supportInvalidateOptionsMenu()
            updateItemsVisibility()
            getPremiumMenuItemUpdate()
            _mainViewModel.onSynchronizationMenuItemInfoUpdate()
            updateNavigationDrawer()
        }

        override fun onDrawerStateChanged(newState: Int) {
            // This refresh runs only while the drawer settles and is not already fully open. The
            // header statistics and premium row are updated there so they look current while the
            // drawer slides in.
            if (newState == DrawerLayout.STATE_SETTLING) {
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    _mainActivity.supportInvalidateOptionsMenu()
                    updateDrawerMenu()
                    getPremiumMenuItemUpdate()
                }
            }
        }
    }
    private val navigationView: NavigationView = mainActivity.findViewById(R.id.nav_view)
    private val navigationFaqView: NavigationView = mainActivity.findViewById(R.id.nav_view_faq_item)
    private val navigationViewBottom: NavigationView = mainActivity.findViewById(R.id.nav_view_bottom)

    /**
     * All the getters below resolve through the application's provider on each read. They must not
     * be used before the activity is attached to its MainApplication.
     */
    private val application get() = _mainActivity.applicationContext as MainApplication
    private val localizer: Localizer
        get() = provider.infrastructure.cores.localizer
    private val dateFormatHelper: DateFormatHelper
        get() = provider.infrastructure.helpers.dateFormatHelper
    private val database: IEntireDataBase get() = provider.data.sources.dataBaseSource.dataBase
    private val preferences: PreferenceParams get() = provider.infrastructure.preferences.preferences
    private val provider: CleanArchitectureProvider get() = application.provider
    private val visibilityControlsProvider: VisibilityControlsProvider get() = provider.domain.services.visibilityControlsProvider

    private fun closeDrawable() {
        drawerLayout.closeDrawers()
    }

    private fun getDrawingListener(): SimpleDrawerListener {
        return object : SimpleDrawerListener() {
            /**
             * The synchronization flag is checked first. With two such listeners registered and
             * both flags set, the first listener runs synchronization and the second shows the
             * purchase dialog.
             */
            override fun onDrawerClosed(drawerView: View) {
                if (isGoogleSynchronizationWasPressed.get()) {
                    isGoogleSynchronizationWasPressed.set(false)
                    _mainActivity.runSynchronization()
                } else if (isGetPremiumWasPressed.get()) {
                    isGetPremiumWasPressed.set(false)
                    _mainActivity.showPurchaseDialog()
                }
            }
        }
    }

    private fun getPremiumMenuItemUpdate() {
        // isPremium is true when the view model reports no premium version, or when debug mode is
        // on; in that case the get-premium row is shown. A premium user outside debug mode has the
        // row hidden.
        val isPremium: Boolean = !_mainViewModel.isPremiumVersion || preferences.debugMode
        val item: ConstraintLayout? = _mainActivity.findViewById(R.id.constraintlayout_get_premium)
        if (item != null) {
            if (isPremium) {
                item.visibility = View.VISIBLE
            } else {
                item.visibility = View.GONE
            }
        }
    }

    /**
     * Only header view 0 is refreshed. Any exception from reading statistics is logged and
     * swallowed, so opening the drawer or running onInit does not crash on bad data.
     */
    private fun updateDrawerMenu() {
        try {
            if (navigationView != null
                && navigationView.menu != null
                && navigationView.headerCount > 0
            ) {
                val parentLayout = navigationView.getHeaderView(0)
                if (parentLayout != null) {
                    updateHeaderInformation(parentLayout)
                }
            }
            return
        } catch (ex: Exception) {
            _log.error("${MainActivityDrawer::class.java.simpleName}::updateDrawerMenu", ex)
        }
    }

    /**
     * Click listeners are attached before the early returns, so the header opens statistics even
     * when no statistic data exists.
     */
    private fun updateHeaderInformation(parentLayout: View) {
        val timeTextView: TextView? = parentLayout.findViewById(R.id.textview_time)
        val touchedWordsTextView: TextView? = parentLayout.findViewById(R.id.textview_touched_words)
        val timeTodayLayout: LinearLayout? = parentLayout.findViewById(R.id.linearlayout_time_today)
        val touchedWordsLayout: LinearLayout? = parentLayout.findViewById(R.id.linearlayout_touched_words)
        val statisticClickListener = View.OnClickListener { _mainActivity.showStatistic() }
        timeTodayLayout?.setOnClickListener(statisticClickListener)
        touchedWordsLayout?.setOnClickListener(statisticClickListener)
        // The method stops with the text views untouched when the database has no userStatistic or
        // no merged items.
        val userStatisticItems = database.userStatistic?.mergedItems ?: return
        if (userStatisticItems.keys.isEmpty())
            return
        // take the item with the greatest key
        val itemDate = Collections.max(userStatisticItems.keys)
        userStatisticItems.get(itemDate)?.let { userStatisticItem ->
            val timeMillis =
                userStatisticItem.getElapsedTimeInMillis(TIME_TYPE.TOTAL, null)
            // The non-null assertion throws on a null time. updateDrawerMenu catches that
            // exception. Example: 3,725,000 ms becomes 3,725 s, which formatElapsedTime renders as
            // "1:02:05".
            val formattedTime =
                DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(timeMillis!!))
            timeTextView?.text = formattedTime
            // Records from the three statuses are added together, so a record returned under more
            // than one status is counted once per status. The count is both the plural selector
            // and the format argument, giving for example the singular form for 1 and the plural
            // form for 5.
            val countWord = userStatisticItem.getRecordsFor(STATUS.LEARNED, null).size +
                    userStatisticItem.getRecordsFor(STATUS.LEARNING, null).size +
                    userStatisticItem.getRecordsFor(STATUS.REPEATED, null).size
            touchedWordsTextView?.text = localizer.getQuantityString(
                R.plurals.navigation_view_header_touched_words,
                countWord,
                countWord
            )
        }
    }

    /**
     * A local navigationFaqView shadows the field. The whole FAQ view and its separator are hidden
     * only when both the FAQ and PC creator flags are off. Otherwise each item is toggled on its
     * own and the view is shown.
     */
    private fun updateItemsVisibility() {
        val navigationFaqView = _mainActivity.findViewById<NavigationView>(R.id.nav_view_faq_item)
        val layoutFaqBottomSeparator = _mainActivity.findViewById<View>(R.id.layout_faq_bottom_separator)
        if (!visibilityControlsProvider.isShowFaq()
            && !visibilityControlsProvider.isShowPcCreator()
        ) {
            // The non-null assertion throws if the layout lacks nav_view_faq_item.
            navigationFaqView!!.visibility = View.GONE
            layoutFaqBottomSeparator?.visibility = View.GONE
        } else {
            val menuItemFaq = navigationFaqView.menu.findItem(R.id.faq_menu_item)
            val menuItemPcCreator = navigationFaqView.menu.findItem(R.id.pc_creator_menu_item)
            menuItemFaq?.isVisible = visibilityControlsProvider.isShowFaq()
            menuItemPcCreator?.isVisible = visibilityControlsProvider.isShowPcCreator()
            navigationFaqView.visibility = View.VISIBLE
            layoutFaqBottomSeparator?.visibility = View.VISIBLE
        }
    }

    /**
     * Each social icon is visible only when its provider flag is on. A missing view is skipped.
     */
    private fun updateNavigationDrawer() {
        val ivVKImageView: ImageView? = _mainActivity.findViewById(R.id.ivVK)
        val ivFBImageView: ImageView? = _mainActivity.findViewById(R.id.ivFB)
        val ivInstagramImageView: ImageView? = _mainActivity.findViewById(R.id.ivInstagram)
        val ivYouTubeImageView: ImageView? = _mainActivity.findViewById(R.id.ivYouTube)

        ivVKImageView?.visibility = if (provider.domain.services.visibilityControlsProvider.isShowVk())
            View.VISIBLE else View.GONE
        ivFBImageView?.visibility = if (provider.domain.services.visibilityControlsProvider.isShowFacebook())
            View.VISIBLE else View.GONE
        ivInstagramImageView?.visibility = if (provider.domain.services.visibilityControlsProvider.isShowInstagram())
            View.VISIBLE else View.GONE
        ivYouTubeImageView?.visibility = if (provider.domain.services.visibilityControlsProvider.isShowYouTube())
            View.VISIBLE else View.GONE
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        drawerToggle.onConfigurationChanged(newConfig)
    }

    /**
     * Only the toggle is removed; the closed-listeners added in initGetPremiumMenuItem and
     * initSynchronizationMenuItem stay attached.
     */
    fun onDestroy() {
        drawerLayout.removeDrawerListener(drawerToggle)
    }

    /**
     * Every call adds two closed-listeners and the toggle to the drawer layout, so a second call
     * would register them again. The header is refreshed both at the start and after the toggle is
     * attached.
     */
    fun onInit() {
        updateDrawerMenu()
        initGetPremiumMenuItem()
        initSynchronizationMenuItem()
        updateItemsVisibility()
        getPremiumMenuItemUpdate()

        val ivVKImageView: ImageView? = _mainActivity.findViewById(R.id.ivVK)
        ivVKImageView?.setOnClickListener {
            _mainViewModel.onJoinUsInVk()
        }

        val ivFBImageView: ImageView? = _mainActivity.findViewById(R.id.ivFB)
        ivFBImageView?.setOnClickListener {
            _mainViewModel.onJoinUsInFB()
        }

        val ivInstagramImageView: ImageView? = _mainActivity.findViewById(R.id.ivInstagram)
        ivInstagramImageView?.setOnClickListener {
            _mainViewModel.onJoinUsInInstagram()
        }

        val tellFriendsImageView: ImageView? = _mainActivity.findViewById(R.id.imageViewShareTheApp)
        tellFriendsImageView?.setOnClickListener {
            _mainActivity.tellFriends()
        }

        val ivYouTubeImageView: ImageView? = _mainActivity.findViewById(R.id.ivYouTube)
        ivYouTubeImageView?.setOnClickListener {
            _mainViewModel.onJoinUsInYouTube()
        }

        // Every item from all three navigation views goes through onMenuItemSelected and then
        // closes the drawer. The listener returns true, marking the item selected, even when
        // onMenuItemSelected did not recognise it.
        navigationView.setNavigationItemSelectedListener { item ->
            onMenuItemSelected(item)
            closeDrawable()
            true
        }

        navigationFaqView.setNavigationItemSelectedListener { item ->
            onMenuItemSelected(item)
            closeDrawable()
            true
        }

        navigationViewBottom.setNavigationItemSelectedListener { item ->
            onMenuItemSelected(item)
            closeDrawable()
            true
        }

        drawerLayout.addDrawerListener(drawerToggle)
        updateDrawerMenu()
    }

    private fun initGetPremiumMenuItem() {
        val item: ConstraintLayout? = _mainActivity.findViewById(R.id.constraintlayout_get_premium)
        // Adds one closed-listener; initSynchronizationMenuItem adds a second, identical one.
        drawerLayout.addDrawerListener(getDrawingListener())
        item?.setOnClickListener {
            isGetPremiumWasPressed.set(true)
            closeDrawable()
        }
    }

    private fun initSynchronizationMenuItem() {
        val item: ConstraintLayout? =
            _mainActivity.findViewById(R.id.constraintlayout_synchronization)
        drawerLayout.addDrawerListener(getDrawingListener())
        item?.setOnClickListener {
            isGoogleSynchronizationWasPressed.set(true)
            closeDrawable()
        }
    }

    /**
     * This is public so the activity can also pass toolbar items here. The toggle first consumes
     * the home item, opening or closing the drawer. Otherwise the item id chooses an activity,
     * helper or view-model action.
     */
    fun onMenuItemSelected(item: MenuItem): Boolean {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true
        }
        val id = item.itemId
        if (id == R.id.add_template_categories_menu_item) {
            _mainActivity.runNewDefaultCategoriesCreation()
            return true
        }
        if (id == R.id.delete_language_pair_menu_item) {
            ActivityHelper.showDeleteLanguagePairDialog(_mainActivity)
            return true
        }
        if (id == R.id.settings_menu_item) {
            _mainActivity.runSettings()
            return true
        }
        // For import, languages are recovered and language settings updated before the view model
        // is told to start the import.
        if (id == R.id.base_import_menu_item) {
            _mainActivity.recoverLanguages()
            _mainActivity.updateLangSettings()
            _mainViewModel.onStartImportPressed()
            return true
        }
        if (id == R.id.base_export_menu_item) {
            ActivityHelper.showLongPressDialog(_mainActivity)
            return true
        }
        if (id == R.id.menu_item_statistic) {
            _mainActivity.showStatistic()
            return true
        }
        if (id == R.id.item_theme) {
            _mainActivity.showThemeFragment()
            return true
        }
        if (id == R.id.contact_us_menu_item) {
            _mainViewModel.onContactUsPressed()
            return true
        }
        if (id == R.id.faq_menu_item) {
            _mainViewModel.onShowFaqPressed()
            return true
        }
        if (id == R.id.pc_creator_menu_item) {
            _mainViewModel.onPcCreatorPressed()
            return true
        }
        // Unknown ids return false so a caller can fall back to its own handling.
        return false
    }

    /**
     * Aligns the indicator with the drawer's current open or closed state, for example after the
     * activity restores its state.
     */
    fun syncState() {
        drawerToggle.syncState()
    }

    fun updateSynchronizationDescriptionItem(info: MainViewModel.SynchronizationDescriptionInfo) {
        val syncDescriptionTextView = _mainActivity.findViewById<TextView?>(R.id.textview_synchronization_description)
        // The description appears only when info asks for it and a last backup date is present.
        // The date's time value is formatted by DateFormatHelper and inserted into
        // date_diff_label. In every other case the text view is hidden.
        if (info.show && info.lastBackupDate != null) {
            val syncDescription = localizer.getString(R.string.date_diff_label,
                dateFormatHelper.getLastBackupString(info.lastBackupDate!!.time))

            syncDescriptionTextView?.visibility = View.VISIBLE
            syncDescriptionTextView?.text = syncDescription
        } else {
            syncDescriptionTextView?.visibility = View.GONE
        }
    }
}
