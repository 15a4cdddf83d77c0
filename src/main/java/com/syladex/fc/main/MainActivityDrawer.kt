/*
 * Runs the main activity's navigation drawer: the drawer toggle's callbacks refresh the header
 * statistics, premium row, VK icon and synchronization status as the drawer opens, and taps on
 * menu items are routed to activity or view-model actions. Taps on the premium and synchronization
 * rows only set an AtomicBoolean flag and close the drawer; a separate close listener then runs
 * the matching action and clears the flag. The constructor looks up views in the activity, so the
 * layout must already be inflated. onInit must be called once to attach listeners, and syncState,
 * onConfigurationChanged and onDestroy pass lifecycle events to the toggle.
 */
package com.syladex.fc.main

import U2.Localizer
import app.util2.Logger
import android.content.res.Configuration
import android.text.format.DateUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.controls.interfaces.DrawingListenerWrapper
import com.syladex.fc.data.DataBaseList
import com.syladex.fc.helpers.ActivityHelper
import com.syladex.fc.helpers.LikeUsHelper
import com.syladex.fc.helpers.data_format.DateFormatHelper
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.main.viewmodels.MainViewModel
import com.syladex.fc.mvp.providers.general.GeneralProvider
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.userstatistic.sqlite.IUserStatistic
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItemView
import com.syladex.fc.userstatistic.sqlite.enums.STATUS
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class MainActivityDrawer(
    private val _mainActivity: MainActivity,
    private val _mainViewModel: MainViewModel,
    private val _log: Logger
) {

    /**
     * Set by the row click listeners and read in drawingListener once the drawer has closed, so
     * the sync or purchase screen starts only after the closing animation; synchronization is
     * checked first.
     */
    private val isGoogleSynchronizationWasPressed: AtomicBoolean = AtomicBoolean(false)
    private val isGetPremiumWasPressed: AtomicBoolean = AtomicBoolean(false)

    private val navigationView: NavigationView
    private val navigationViewBottom: NavigationView
    private val navigationFaqView: NavigationView
    private val drawerLayout: DrawerLayout
    private val drawerToggle: ActionBarDrawerToggle



    init {
        drawerLayout = _mainActivity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The toggle links the action bar home button to the drawer, and onMenuItemSelected asks
        // it first whether an item was the home button.
        drawerToggle = object : ActionBarDrawerToggle(
            _mainActivity, drawerLayout, R.string.drawer_open,
            R.string.drawer_close
        ) {

            override fun onDrawerClosed(drawerView: View) {
                // Called when a drawer has settled in a completely closed state.
                super.onDrawerClosed(drawerView)
                _mainActivity.supportInvalidateOptionsMenu() // creates call to
                // onPrepareOptionsMenu()
            }

            // On a full open, this refreshes the item visibility, the premium row and the VK icon,
            // and asks the view model for the synchronization status.
            override fun onDrawerOpened(drawerView: View) {
                // Called when a drawer has settled in a completely open state.
                super.onDrawerOpened(drawerView)
                _mainActivity.supportInvalidateOptionsMenu() // creates call to
                // onPrepareOptionsMenu()
                updateSlidingMenuItems()
                getPremiumMenuItemUpdate()

                // Request update status
                _mainViewModel.onSynchronizationMenuItemInfoUpdate()
                updateNavigationDrawer()
            }

            override fun onDrawerStateChanged(newState: Int) {
                super.onDrawerStateChanged(newState)
                // STATE_SETTLING while the drawer is not yet reported open means it is animating,
                // so the header statistics are refreshed before it finishes opening.
                if (newState == DrawerLayout.STATE_SETTLING) {
                    if (drawerLayout.isDrawerOpen(Gravity.START) == false) {
                        _mainActivity.supportInvalidateOptionsMenu() // creates
                        // call to
                        // onPrepareOptionsMenu()
                        updateDrawerMenu()
                    }
                }
            }

        }

        navigationView = _mainActivity.findViewById<NavigationView>(R.id.nav_view)
        navigationFaqView = _mainActivity.findViewById<NavigationView>(R.id.nav_view_faq_item)
        navigationViewBottom = _mainActivity.findViewById<NavigationView>(R.id.nav_view_bottom)

    }

    private val _application: MainApplication
        get() = _mainActivity.applicationContext as MainApplication

    private val _generalProvider: GeneralProvider
        get() = _application.getGeneralProvider()

    private val _database: DataBaseList
        get() = _generalProvider.getDataProviders().getSources().getDataBaseList()

    private val _dateFormatHelper: DateFormatHelper
        get() = _generalProvider.getHelpersProvider().getDateFormatHelper()

    private val _localizer: Localizer
        get() = _generalProvider.getServicesProvider().getLocalizer()

    /**
     * The getter builds a new wrapper on each access, so the two init methods each register their
     * own instance. Clearing the flag before the action runs keeps a single press from firing in
     * both listeners.
     */
    private val drawingListener: DrawingListenerWrapper
        get() = object : DrawingListenerWrapper() {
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

    /**
     * Detaches only the toggle that onInit added.
     */
    fun onDestroy() {
        drawerLayout.removeDrawerListener(drawerToggle)
    }

    fun syncState() {
        drawerToggle.syncState()
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        drawerToggle.onConfigurationChanged(newConfig)
    }

    private fun closeDrawable() {
        drawerLayout.closeDrawer(Gravity.START, true)
    }

    /**
     * Hides the sheets-import item on init and on every open; the menu is fetched through a fresh
     * view lookup.
     */
    private fun updateSlidingMenuItems() {
        val navigationView = _mainActivity.findViewById<View>(R.id.nav_view) as NavigationView
        val navMenu = navigationView.getMenu()

        val importSheetsMenuItem = navMenu.findItem(R.id.base_import_sheets_menu_item)

        importSheetsMenuItem?.let { it.setVisible(false) }
    }

    private fun initGetPremiumMenuItem() {
        val layout = _mainActivity.findViewById<ConstraintLayout>(R.id.constraintlayout_get_premium)

        drawerLayout.addDrawerListener(drawingListener)

        layout?.let {
            layout.setOnClickListener(View.OnClickListener {
                isGetPremiumWasPressed.set(true)
                closeDrawable()
            })
        }
    }

    private fun initSynchronizationMenuItem() {
        val layout = _mainActivity.findViewById<ConstraintLayout>(R.id.constraintlayout_synchronization)

        drawerLayout.addDrawerListener(drawingListener)

        layout?.let {
            layout.setOnClickListener(View.OnClickListener {
                isGoogleSynchronizationWasPressed.set(true)
                closeDrawable()
            })
        }
    }

    /**
     * The row is shown to users without premium, and always in debug mode. For example, a premium
     * user with debug off gets GONE.
     */
    private fun getPremiumMenuItemUpdate() {
        var isItemVisible = !_mainViewModel.isPremiumVersion()
        // If it is debug mode - do not hide the item
        isItemVisible = if (PreferenceParams.getInstance().debugMode) true else isItemVisible

        val layout =
            _mainActivity.findViewById<ConstraintLayout>(R.id.constraintlayout_get_premium) ?: return

        if (isItemVisible) {
            layout.visibility = View.VISIBLE
        } else {
            layout.visibility = View.GONE
        }
    }

    private fun updateDrawerMenu() {
        try {
            // Returns when the view has no header. Any exception while reading statistics is
            // logged, so it does not escape the drawer callback.
            if (navigationView == null ||
                navigationView.getMenu() == null ||
                navigationView.headerCount <= 0
            ) {
                return
            }

            val parentLayout: View = navigationView.getHeaderView(0) ?: return
            updateHeaderInformation(parentLayout)

        } catch (e: Exception) {
            _log.error("MainActivityDrawer::updateDrawerMenu", e)
        }

    }

    /**
     * Fills the header with total time and touched-word counts from the statistics entry that has
     * the largest key, and makes both header rows open the statistics screen.
     */
    private fun updateHeaderInformation(parentLayout: View) {
        val textViewTime = parentLayout.findViewById<TextView>(R.id.textview_time)
        val textViewTouchedWords = parentLayout.findViewById<TextView>(R.id.textview_touched_words)
        val linearLayout1 = parentLayout.findViewById<LinearLayout>(R.id.linearlayout_time_today)
        val linearLayout2 = parentLayout.findViewById<LinearLayout>(R.id.linearlayout_touched_words)

        // One shared listener serves both rows and is set again on each refresh, replacing the
        // earlier one.
        val onClickListener = View.OnClickListener {
            _mainActivity.showStatistic()
        }

        linearLayout1?.setOnClickListener(onClickListener)
        linearLayout2?.setOnClickListener(onClickListener)

        val entireDataBase: IEntireDataBase? = _database.getEntireDataBase()
        val userStatistic: IUserStatistic? = entireDataBase?.getUserStatistic()
        val mergedItems: Map<Long, IUserStatisticItemView>? = userStatistic?.getMergedItems()

        // Without statistics, the method returns before any text is set, so the header keeps what
        // it showed before.
        if (mergedItems == null || mergedItems.keys.isEmpty()) return

        // The largest key is taken as the most recent entry. For keys {100, 250, 180}, the item
        // under 250 is used.
        val lastKey: Long = Collections.max(mergedItems.keys)
        val lastItem: IUserStatisticItemView? = mergedItems[lastKey]
        if (lastItem == null) return

        val totalTime = lastItem.getElapsedTimeInMillis(TIME_TYPE.TOTAL, null)
        // The milliseconds are reduced to seconds for formatElapsedTime. For example, 3,725,000 ms
        // becomes 3725 s, which shows as "1:02:05".
        val totalTimeString = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(totalTime));

        textViewTime?.setText(totalTimeString)

        val learnedWordsCount = lastItem.getRecordsFor(STATUS.LEARNED, null).count()
        val learningWordsCount = lastItem.getRecordsFor(STATUS.LEARNING, null).count()
        val repeatedWordsCount = lastItem.getRecordsFor(STATUS.REPEATED, null).count()
        // Learned, learning and repeated records are summed. For example, 3 + 5 + 2 gives 10,
        // which is passed twice: once to pick the plural form and once as the format argument.
        val totalCount: Int = learnedWordsCount + learningWordsCount + repeatedWordsCount

        textViewTouchedWords?.let {
            textViewTouchedWords.text = _localizer.getQuantityString(
                R.plurals.navigation_view_header_touched_words,
                totalCount, totalCount
            )
        }
    }

    /**
     * The translation visibility helper decides the VK icon's visibility each time the drawer
     * opens.
     */
    private fun updateNavigationDrawer() {
        val imageView = _mainActivity.findViewById<ImageView>(R.id.ivVK)

        imageView?.let {
            if (_generalProvider.getDomainProvider().getServices()
                    .getTranslationVisibilityHelper().isShowVkIcon()) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Order used: fill the header, register both close listeners, hide the import item, wire the
     * social and share icons and the three menus, and add the toggle last. Then the header is
     * refreshed again.
     */
    fun onInit() {
        updateDrawerMenu();

        // get premium item initialization
        initGetPremiumMenuItem();

        // synchronization item initialization
        initSynchronizationMenuItem();

        updateSlidingMenuItems();

        _mainActivity.findViewById<ImageView>(R.id.ivVK)?.setOnClickListener(View.OnClickListener { view ->
            _mainViewModel.onJoinUsInVk()
        })

        _mainActivity.findViewById<ImageView>(R.id.ivFB)?.setOnClickListener(View.OnClickListener { view ->
            _mainViewModel.onJoinUsInFB()
        })

        _mainActivity.findViewById<ImageView>(R.id.ivInstagram)?.setOnClickListener(View.OnClickListener {
            _mainViewModel.onJoinUsInInstagram()
        })

        val imageViewShareTheApp = _mainActivity.findViewById<ImageView>(R.id.imageViewShareTheApp)
        imageViewShareTheApp?.setOnClickListener(View.OnClickListener {
            _mainActivity.tellFriends();
        })

        // All three navigation views share one handler that runs the action and closes the drawer.
        // Returning true marks the tapped item as selected.
        navigationView.setNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener { menuItem ->
            onMenuItemSelected(menuItem)
            closeDrawable()
            true
        })

        navigationFaqView.setNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener { menuItem ->
            onMenuItemSelected(menuItem)
            closeDrawable()
            true
        })

        navigationViewBottom.setNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener { menuItem ->
            onMenuItemSelected(menuItem)
            closeDrawable()
            true
        })

        // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(drawerToggle)
        updateDrawerMenu()
    }

    fun onMenuItemSelected(item: MenuItem): Boolean {
        // The toggle is checked first so the home button opens or closes the drawer. Any other id
        // falls through to the table below.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true
        }

        when (item.itemId) {
            R.id.add_template_categories_menu_item -> {
                _mainActivity.runNewDefaultCategoriesCreation()
                return true
            }
            R.id.delete_language_pair_menu_item -> {
                ActivityHelper.showDeleteLanguagePairDialog(_mainActivity)
                return true
            }
            R.id.settings_menu_item -> {
                _mainActivity.runSettings()
                return true
            }
            // Both import paths restore and apply the language settings before the view model
            // starts the import.
            R.id.base_import_menu_item -> {
                _mainActivity.recoverLanguages()
                _mainActivity.updateLangSettings()
                _mainViewModel.onStartImport()
                return true
            }
            R.id.base_import_sheets_menu_item -> {
                _mainActivity.recoverLanguages()
                _mainActivity.updateLangSettings()
                _mainViewModel.onStartGoogleSheetImport(false)
                return true
            }
            R.id.base_export_menu_item -> {
                ActivityHelper.showLongPressDialog(_mainActivity)
                return true
            }
            R.id.menu_item_statistic -> {
                _mainActivity.showStatistic()
                return true
            }
            R.id.item_theme -> {
                _mainActivity.showThemeFragment()
                return true
            }
            R.id.feedback_menu_item -> {
                LikeUsHelper.runFeedback(_mainActivity)
                return true
            }
            R.id.telegram_menu_item -> {
                _mainActivity.runTelegram()
                return true
            }
            R.id.whatsapp_menu_item -> {
                _mainActivity.runWhatsApp()
                return true
            }
            R.id.faq_menu_item -> {
                _mainActivity.showFAQ()
                return true
            }
        }
        // Unknown ids return false so the caller can handle them itself.
        return false
    }

    /**
     * The label is shown only when info asks for it and a backup date exists; otherwise it is
     * hidden. The text view may be missing, so every use is null-safe.
     */
    fun updateSynchronizationDescriptionItem(info: MainViewModel.SynchronizationDescriptionInfo) {
        val synchronizationDescription =
            _mainActivity.findViewById<TextView>(R.id.textview_synchronization_description)

        if (info.show && info.lastBackupDate != null) {
            val dateString: String = _dateFormatHelper.getLastBackupString(info.lastBackupDate.time);
            val labelText = _localizer.getString(R.string.date_diff_label, dateString)
            synchronizationDescription?.visibility = View.VISIBLE
            synchronizationDescription?.text = labelText
        } else {
            synchronizationDescription?.visibility = View.GONE
        }
    }

}
