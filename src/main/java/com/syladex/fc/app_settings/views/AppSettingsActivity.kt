/*
 * Hosts the settings screens in one fragment container, and a view model decides which screen
 * shows and when the activity closes. onCreate inflates the layout and sets up the toolbar. It
 * sends back presses to the view model, subscribes to the view model's closeSignal and
 * changeFragment streams, and then calls the view model's onCreate. Each changeFragment value sets
 * the toolbar title from a type-to-string table and then replaces or pops the fragment back stack.
 * A true closeSignal finishes the activity. The subscriptions sit in one disposable container,
 * which is cleared in onDestroy after the view model's onDestroy.
 */
package com.syladex.fc.app_settings.views

import android.content.Intent
import android.os.Bundle

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.syladex.fc.R
import com.syladex.fc.app_settings.fragments.AboutTheAppSettingsFragment
import com.syladex.fc.app_settings.fragments.BackupSettingsFragment
import com.syladex.fc.app_settings.fragments.GameSettingsFragment
import com.syladex.fc.app_settings.fragments.LicensesSettingsFragment
import com.syladex.fc.app_settings.fragments.MainSettingsFragment
import com.syladex.fc.app_settings.fragments.SpacedRepetitionSettingsFragment
import com.syladex.fc.app_settings.fragments.SpeechSettingsFragment
import com.syladex.fc.app_settings.fragments.SynchronizationSettingsFragment
import com.syladex.fc.app_settings.fragments.WordsAppearanceSettingsFragment
import com.syladex.fc.app_settings.models.AppSettingsModel
import com.syladex.fc.app_settings.viewmodels.AppSettingsViewModel
import com.syladex.fc.main.AbstractThemeActivityAppCompat
import com.syladex.fc.mvp.base.PreferenceBaseFragment
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables

class AppSettingsActivity : AbstractThemeActivityAppCompat() {

    /**
     * Resolved from viewModelsProvider on first use, which is in attachObservers, after
     * setContentView has run.
     */
    private val _viewModel: AppSettingsViewModel by lazy {
        viewModelsProvider.appSettingsViewModel
    }

    /**
     * Toolbar title resource for each fragment type; a type missing from this map falls back to
     * menu_settings in getFragmentName.
     */
    private val _fragmentNames = mapOf(
        AppSettingsModel.FragmentType.MAIN to R.string.menu_settings,
        AppSettingsModel.FragmentType.WORDS_APPEARANCE to R.string.preference_word_appearance,
        AppSettingsModel.FragmentType.SPACED_REPETITION to R.string.preference_leitner,
        AppSettingsModel.FragmentType.GAME_SETTINGS to R.string.menu_game_settings,
        AppSettingsModel.FragmentType.CLOUD_SYNCHRONIZATION to R.string.preference_cloud_sync_group_name,
        AppSettingsModel.FragmentType.PRONUNCIATION_SETTINGS to R.string.preference_speech_settings_group_name,
        AppSettingsModel.FragmentType.BACKUP_RESTORE to R.string.preference_backup_group_name,
        AppSettingsModel.FragmentType.ABOUT_THE_APP to R.string.preference_about_the_app_group_name,
        AppSettingsModel.FragmentType.LICENSES_GENERAL to R.string.settings_menu_licenses,
    )



    private fun assignControls() {
        initToolbar()
    }

    /**
     * Holds both subscriptions made in attachObservers so onDestroy can clear them together.
     */
    private val _disposables = ClosableDisposables.factory.create()

    private fun assignListeners() {
        // Enabled from the start and tied to this activity's lifecycle, so system back never pops
        // fragments on its own; the view model answers through closeSignal or changeFragment.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                _viewModel.onBackButtonPressed()
            }

        })
    }

    /**
     * A false closeSignal value is ignored, and each subscription is given lifecycleScope and
     * stored in _disposables.
     */
    private fun attachObservers() {
        _disposables.add(_viewModel.closeSignal.subscribe(
            { value -> if (value) this.close() },
            lifecycleScope)
        )
        _disposables.add(_viewModel.changeFragment.subscribe(
            { fragmentType -> this.changeFragment(fragmentType) },
            lifecycleScope)
        )
    }

    /**
     * For a non-MAIN type, the new fragment replaces the container and is added to the back stack
     * under the type's name, unless a fragment with that tag already exists. For MAIN, one entry
     * is popped when fragments exist, and the first main screen is added when none exist. Example:
     * MAIN, then SPACED_REPETITION gives two stack entries, and SPACED_REPETITION again pops back
     * to main.
     */
    private fun changeFragment(fragmentType: AppSettingsModel.FragmentType) {
        setToolbarTitle(getFragmentName(fragmentType))
        if (fragmentType != AppSettingsModel.FragmentType.MAIN) {
            // Any type not listed in this when gets a MainSettingsFragment.
            val fragment: PreferenceBaseFragment = when(fragmentType) {
                AppSettingsModel.FragmentType.WORDS_APPEARANCE -> WordsAppearanceSettingsFragment()
                AppSettingsModel.FragmentType.SPACED_REPETITION -> SpacedRepetitionSettingsFragment()
                AppSettingsModel.FragmentType.CLOUD_SYNCHRONIZATION -> SynchronizationSettingsFragment()
                AppSettingsModel.FragmentType.PRONUNCIATION_SETTINGS -> SpeechSettingsFragment()
                AppSettingsModel.FragmentType.BACKUP_RESTORE -> BackupSettingsFragment()
                AppSettingsModel.FragmentType.GAME_SETTINGS -> GameSettingsFragment()
                AppSettingsModel.FragmentType.ABOUT_THE_APP -> AboutTheAppSettingsFragment()
                AppSettingsModel.FragmentType.LICENSES_GENERAL-> LicensesSettingsFragment()
                else -> MainSettingsFragment()
            }
            // When the tag is found, the fragment built above is discarded unused.
            if (supportFragmentManager.findFragmentByTag(fragmentType.name) == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment, fragmentType.name)
                    .addToBackStack(null)
                    .commit()
            } else {
                // The fragment is already shown: go back instead of adding it again
                supportFragmentManager.popBackStack()
            }

        } else {
            // With a fragment present, MAIN means going back one step rather than adding another
            // main screen.
            if (topFragment != null) {
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                }
            } else {
                // The tag "MAIN" equals FragmentType.MAIN.name, so lookups by type name also find
                // this fragment.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, MainSettingsFragment(), "MAIN")
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

    private fun close() {
        this.finish()
    }

    private fun getFragmentName(fragmentType: AppSettingsModel.FragmentType) : CharSequence {
        return localizer.getString(_fragmentNames[fragmentType] ?: R.string.menu_settings)
    }

    /**
     * The last fragment in the manager's list, or null when none is attached.
     */
    private val topFragment: Fragment?
        get() {
            val fragments = supportFragmentManager.fragments
            return if (fragments.isEmpty()) null else fragments[fragments.size - 1]
        }

    /**
     * The up arrow enabled here is routed through onSupportNavigateUp to the same back callback.
     */
    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.main_toolbar)
        setSupportActionBar(toolbar)
        title = localizer.getString(R.string.menu_settings)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setToolbarTitle(title: CharSequence) {
        val toolbar = findViewById<Toolbar>(R.id.main_toolbar)
        if (toolbar != null) {
            toolbar.title = title
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState stops the superclass from restoring saved
        // fragments, so the view model's onCreate decides the first screen.
        super.onCreate(null)
        try {
            setContentView(R.layout.material_settings)
            assignControls()
            assignListeners()
            attachObservers()
            _viewModel.onCreate()
            initializeDatabase()
        } catch (e: Exception) {
            // Relaunch the app from its launcher activity
            var restartIntent =
                baseContext.packageManager.getLaunchIntentForPackage(baseContext.packageName)
            if (restartIntent != null) {
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            log.error(e.message, e)
            startActivity(restartIntent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is told before the subscriptions are cleared.
        _viewModel.onDestroy()
        _disposables.clear()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation goes through the back callback registered in assignListeners, so the view
        // model handles it the same way as system back.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

}
