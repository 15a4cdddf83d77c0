/*
 * Hosts the settings screens by stacking preference fragments in one container. onCreate makes
 * sure the database source is loaded, inflates the layout, then wires the toolbar, back handling
 * and view-model observers before calling initializeDatabase. When onAfterDatabaseCreation runs,
 * the main settings fragment is added if the container is still empty. After that, each
 * changeFragment signal from the view model pushes another fragment onto the back stack, tagged
 * with its FragmentType name. Every back-stack change reads that tag back to choose the toolbar
 * title. Back presses pop one fragment at a time and close the activity once the stack is empty.
 */
package com.syladex.fc.presentation.features.app_settings.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import com.syladex.fc.R
import com.syladex.fc.app.base.PreferenceBaseFragment
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.presentation.core.screens.AbstractThemeActivityAppCompat
import com.syladex.fc.presentation.enums.FragmentType
import com.syladex.fc.presentation.features.app_settings.fragments.AboutTheAppSettingsFragment
import com.syladex.fc.presentation.features.app_settings.fragments.BackupSettingsFragment
import com.syladex.fc.presentation.features.app_settings.fragments.GameSettingsFragment
import com.syladex.fc.presentation.features.app_settings.fragments.LicensesSettingsFragment
import com.syladex.fc.presentation.features.app_settings.fragments.MainSettingsFragment
import com.syladex.fc.presentation.features.app_settings.fragments.PrivacySettingsFragment
import com.syladex.fc.presentation.features.app_settings.fragments.SpacedRepetitionSettingsFragment
import com.syladex.fc.presentation.features.app_settings.fragments.SpeechSettingsFragment
import com.syladex.fc.presentation.features.app_settings.fragments.SynchronizationSettingsFragment
import com.syladex.fc.presentation.features.app_settings.fragments.WordsAppearanceSettingsFragment
import com.syladex.fc.presentation.features.app_settings.viewmodels.AppSettingsViewModel

class AppSettingsActivity : AbstractThemeActivityAppCompat() {

    /**
     * Resolved on first use, which is attachObservers during onCreate, from the viewModelsProvider
     * of this activity.
     */
    private val viewModel: AppSettingsViewModel by lazy { getViewModelFrom(this) }

    /**
     * Toolbar title resource for each fragment type; getFragmentName falls back to menu_settings
     * for any type missing here.
     */
    private val _fragmentNames: Map<FragmentType, Int> = mapOf(
        FragmentType.MAIN to R.string.menu_settings,
        FragmentType.WORDS_APPEARANCE to R.string.preference_word_appearance,
        FragmentType.SPACED_REPETITION to R.string.preference_leitner,
        FragmentType.GAME_SETTINGS to R.string.pref_games_settings,
        FragmentType.CLOUD_SYNCHRONIZATION to R.string.preference_cloud_sync_group_name,
        FragmentType.PRONUNCIATION_SETTINGS to R.string.preference_speech_settings_group_name,
        FragmentType.BACKUP_RESTORE to R.string.preference_backup_group_name,
        FragmentType.ABOUT_THE_APP to R.string.preference_about_the_app_group_name,
        FragmentType.PRIVACY to R.string.preference_privacy_group_name,
        FragmentType.LICENSES_GENERAL to R.string.settings_menu_licenses
    )

    //-------------------------------------------------------------------------------------------

    companion object {
        private fun getViewModelFrom(activity: AppSettingsActivity): AppSettingsViewModel {
            return activity.viewModelsProvider.appSettingsViewModel
        }

        // The close only happens inside runIfActed, so whether it runs depends on the state
        // carried by the data.
        fun AppSettingsActivity.handleDataAction(data: ActionState.Data) {
            data.runIfActed { closeActivity() }
        }

        // The payload handed to the block is the FragmentType to show next.
        fun AppSettingsActivity.handleExtendedAction(data: ExtendedActionState.Data<FragmentType>) {
            data.runIfActed { changeFragmentFor(it) }
        }

        private fun AppSettingsActivity.closeActivity() {
            this.close()
        }

        fun AppSettingsActivity.changeFragmentFor(fragmentType: FragmentType) {
            this.changeFragment(fragmentType)
        }

        private fun AppSettingsActivity.updateToolbarTitle() {
            // With fragments added rather than replaced, this returns the topmost one left in the
            // container; an empty container or an untagged fragment falls back to MAIN.
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            val fragmentType = fragment?.tag ?: FragmentType.MAIN.name
            // valueOf throws for a tag that is not a FragmentType name; the catch logs it and
            // shows the generic settings title instead.
            try {
                setToolbarTitle(getFragmentName(FragmentType.valueOf(fragmentType)))
            } catch (exc: Exception) {
                log.error(exc.message, exc)
                setToolbarTitle(localizer.getText(R.string.menu_settings))
            }
        }
    }
    //-------------------------------------------------------------------------------------------

    private fun assignControls() {
        this.initToolbar()
    }

    private fun assignListeners() {
        this.onBackPressedDispatcher
            .addCallback(this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        supportFragmentManager.apply {
                            // Example: with MAIN shown and SPEED settings pushed once, the count
                            // is 1, so the first back pops to MAIN; the count is then 0 because
                            // MAIN never went on the back stack, and the next back closes the
                            // activity.
                            if (this.backStackEntryCount > 0)
                                this.popBackStack()
                            else
                                this@AppSettingsActivity.closeActivity()
                        }
                    }
                })

        // Fires after both pushes and pops, so the title always follows the fragment on top.
        supportFragmentManager.addOnBackStackChangedListener { updateToolbarTitle() }
    }

    private fun attachObservers() {
        subscribe(viewModel.closeSignal) { handleDataAction(it) }
        subscribe(viewModel.changeFragment) { handleExtendedAction(it) }
    }

    //-------------------------------------------------------------------------------------------

    private fun changeFragment(fragmentType: FragmentType) {
        val tag = fragmentType.name
        // A tag with no matching fragment counts as not visible.
        val isVisible = supportFragmentManager.findFragmentByTag(tag)?.isVisible ?: false

        // MAIN is never pushed here, since onAfterDatabaseCreation adds it once without a
        // back-stack entry; a request for the fragment already on screen is ignored, so repeated
        // signals don't stack duplicates.
        if (fragmentType != FragmentType.MAIN && !isVisible) {
            // add keeps the earlier fragments in the container underneath, and popping this entry
            // reveals them again.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, getFragmentByType(fragmentType), tag)
                .addToBackStack(tag)
                .commit()
        }
    }

    private fun close() {
        finish()
    }

    private fun getFragmentByType(fragmentType: FragmentType): PreferenceBaseFragment {
        // The else branch covers MAIN and any type not listed above.
        return when (fragmentType) {
            FragmentType.WORDS_APPEARANCE -> WordsAppearanceSettingsFragment()
            FragmentType.SPACED_REPETITION -> SpacedRepetitionSettingsFragment()
            FragmentType.CLOUD_SYNCHRONIZATION -> SynchronizationSettingsFragment()
            FragmentType.PRONUNCIATION_SETTINGS -> SpeechSettingsFragment()
            FragmentType.BACKUP_RESTORE -> BackupSettingsFragment()
            FragmentType.GAME_SETTINGS -> GameSettingsFragment()
            FragmentType.ABOUT_THE_APP -> AboutTheAppSettingsFragment()
            FragmentType.PRIVACY -> PrivacySettingsFragment()
            FragmentType.LICENSES_GENERAL -> LicensesSettingsFragment()
            else -> MainSettingsFragment()
        }
    }

    private fun getFragmentName(fragmentType: FragmentType): CharSequence {
        val id = _fragmentNames[fragmentType] ?: R.string.menu_settings
        return localizer.getText(id)
    }

    //-------------------------------------------------------------------------------------------

    private fun initToolbar() {
        // Installs the layout toolbar as the action bar with the generic settings title;
        // updateToolbarTitle later overwrites the title on the same toolbar.
        this.setSupportActionBar(findViewById(R.id.main_toolbar))
        this.title = localizer.getText(R.string.menu_settings)

        val actionBar = supportActionBar
        // The up arrow enabled here is routed through onSupportNavigateUp into the back
        // dispatcher.
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setToolbarTitle(title: CharSequence){
        // The lookup is nullable, so a layout without this toolbar leaves the title unchanged
        // instead of failing.
        val toolbar = findViewById<Toolbar?>(R.id.main_toolbar)
        toolbar?.title = title
    }

    //-------------------------------------------------------------------------------------------

    public override fun onAfterDatabaseCreation() {
        super.onAfterDatabaseCreation()

        // After recreation the fragment manager restores the earlier fragments, so the main
        // fragment is added only into an empty manager to avoid a second copy.
        if (supportFragmentManager.fragments.isEmpty()) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container,
                    getFragmentByType(FragmentType.MAIN), FragmentType.MAIN.name)
                .commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The database source is loaded before super.onCreate, so the base class setup already
        // finds it loaded.
        val dataBaseSource = this.dataProviders.sources.dataBaseSource
        if (!dataBaseSource.isLoaded()) {
            dataBaseSource.load()
        }


        super.onCreate(savedInstanceState)

        // Any exception during setup is logged, and the app's launch intent is started with
        // CLEAR_TOP instead of leaving a half-built screen.
        try {
            setContentView(R.layout.material_settings)

            this.assignControls()
            this.assignListeners()
            this.attachObservers()
            this.viewModel.onCreate()

            this.initializeDatabase()
        } catch (exc: Exception) {
            val intent: Intent? =
                baseContext.packageManager.getLaunchIntentForPackage(baseContext.packageName)
            intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            log.error(exc.message, exc)
            startActivity(intent)
        }
    }

    public override fun onDestroy() {
        super.onDestroy()

        // Lets the view model release its work after the base class has run its own teardown.
        this.viewModel.onDestroy()

    }

    override fun onStop() {
        super.onStop()

    }

    override fun onSupportNavigateUp(): Boolean {
        // Sends the up arrow through the same back callback, so it pops a fragment or closes the
        // activity; returning true marks the navigation as handled.
        this.onBackPressedDispatcher.onBackPressed()
        return true
    }

    //-------------------------------------------------------------------------------------------
}
