/*
 * Shows the game settings screen and keeps it in step with GameSettingsViewModel in both
 * directions. User actions flow one way: preference click and change listeners forward each action
 * to a view-model method. View-model streams flow back the other way: they are subscribed on
 * lifecycleScope and write switch states and summaries onto the preferences. Two streams instead
 * request popup menus, for window size and keyboard type, and the chosen item goes back to the
 * view model. The fragment's onCreate, onStart, onStop and onDestroy are relayed to the view
 * model, and every subscription is collected in _disposables so onDestroy can clear them together.
 */
package com.syladex.fc.app_settings.fragments

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceChangeListener
import androidx.preference.SwitchPreference
import com.syladex.fc.R
import com.syladex.fc.app_settings.viewmodels.GameSettingsViewModel
import com.syladex.fc.dialogs.SyladexPopupListDialog
import com.syladex.fc.domain.enums.KeyboardType
import com.syladex.fc.mvp.base.PreferenceBaseFragment
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter
import com.syladex.fc.presentation.viewadapter.strings.providers.StringAdapterProvider
import U2.b_2 as ResourceUtils

class GameSettingsFragment : PreferenceBaseFragment() {
    /**
     * Holds the handle returned by each subscribe call in attachObservers; onDestroy clears it
     * after telling the view model it is being destroyed.
     */
    private val _disposables = ClosableDisposables.factory.create()

    private lateinit var _preferenceWindowSize: Preference
    private lateinit var _preferenceRecallIt: SwitchPreference
    private lateinit var _preferenceTypeIt: SwitchPreference
    private lateinit var _preferenceSelectWordsRandomly: SwitchPreference
    private lateinit var _preferenceTypeItAskLearningLanguage: SwitchPreference
    private lateinit var _preferenceSayWordAutomatically: SwitchPreference
    private lateinit var _preferenceChangeWordAfterPronunciation: SwitchPreference
    private lateinit var _preferenceKeyboard: Preference
    private lateinit var _preferenceScreenOnWhileLearning: SwitchPreference

    /**
     * Built on first access through the inherited _viewModelProvider. The listener lambdas only
     * touch it when invoked, so the first real access is in attachObservers.
     */
    private val viewModel: GameSettingsViewModel by lazy { _viewModelProvider.getGameSettingsViewModel() }

    /**
     * The order matters. The XML must be inflated before findPreference can locate anything. The
     * lateinit fields must be assigned before listeners and observers use them, or Kotlin throws
     * UninitializedPropertyAccessException. Observers are attached before viewModel.onCreate runs.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_game, rootKey)
        assignControls()
        assignListeners()
        attachObservers()
        viewModel.onCreate()
    }

    private fun assignControls() {
        // Each lookup uses !!, so a key absent from R.xml.settings_game throws
        // NullPointerException here rather than failing later.
        _preferenceWindowSize = findPreference("gameOptionWindowSize")!!
        _preferenceRecallIt = findPreference("gameOptionCheckIt")!!
        _preferenceTypeIt = findPreference("gameOptionTypeIt")!!
        _preferenceSelectWordsRandomly =
            findPreference("gameOptionRandomWords")!!
        _preferenceTypeItAskLearningLanguage =
            findPreference("GAME_TYPE_IT_ASK_LEARNING_LANGUAGE")!!
        _preferenceSayWordAutomatically =
            findPreference("SAY_WORD_AUTOMATICALLY_IN_GAMES")!!
        _preferenceChangeWordAfterPronunciation =
            findPreference("CHANGE_WORD_AFTER_PRONUNCIATION")!!
        _preferenceKeyboard = findPreference("gameOptionKeyboardType")!!
        _preferenceScreenOnWhileLearning =
            findPreference("SCREEN_ON_WHILE_LEARNING")!!
    }

    private fun assignListeners() {
        // Returning true marks the click as handled; the view model decides what happens next,
        // such as emitting showWindowSizeMenu.
        _preferenceWindowSize.setOnPreferenceClickListener {
            viewModel.onWindowSizePressed()
            true
        }
        // The switch supplies its new state as a Boolean, hence the cast. Returning true lets the
        // switch accept the value. The observers' later isChecked writes do not call this
        // listener, so there is no feedback loop.
        _preferenceRecallIt.setOnPreferenceChangeListener(object : OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                viewModel.onRecallItChanged(newValue as Boolean)
                return true
            }

        })
        _preferenceTypeIt.setOnPreferenceChangeListener(object : OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                viewModel.onTypeItChanged(newValue as Boolean)
                return true
            }

        })
        _preferenceSelectWordsRandomly.setOnPreferenceChangeListener(object : OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                viewModel.onSelectWordRandomly(newValue as Boolean)
                return true
            }

        })
        _preferenceTypeItAskLearningLanguage.setOnPreferenceChangeListener(object : OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                viewModel.onTypeItAskLearningLanguage(newValue as Boolean)
                return true
            }

        })
        _preferenceSayWordAutomatically.setOnPreferenceChangeListener(object : OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                viewModel.onSayWordAutomatically(newValue as Boolean)
                return true
            }

        })
        _preferenceChangeWordAfterPronunciation.setOnPreferenceChangeListener(object : OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                viewModel.onChangedWordAfterPronunciation(newValue as Boolean)
                return true
            }

        })
        // Like the window-size entry, this only reports the press; the menu opens when
        // showKeyboardTypeMenu emits a non-null value.
        _preferenceKeyboard.setOnPreferenceClickListener {
            viewModel.onKeyboardTypePressed()
            true
        }
        _preferenceScreenOnWhileLearning.setOnPreferenceChangeListener(object : OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                viewModel.onScreenIsOnWhileLearning(newValue as Boolean)
                return true
            }

        })
    }

    /**
     * Every subscription runs on lifecycleScope. Its handle goes into _disposables so that
     * onDestroy can release all of them together.
     */
    private fun attachObservers() {
        _disposables.add(viewModel.windowSize.subscribe(this::updateWindowSize, lifecycleScope))
        // The menu stream can carry null, and only a non-null value opens the dialog.
        _disposables.add(viewModel.showWindowSizeMenu.subscribe({ if (it != null) showWindowSizeMenu(it) }, lifecycleScope))
        _disposables.add(viewModel.recallIt.subscribe(this::updateRecallIt, lifecycleScope))
        _disposables.add(viewModel.typeIt.subscribe(this::updateTypeIt, lifecycleScope))
        _disposables.add(viewModel.selectWordRandomly.subscribe(this::updateSelectWordRandom, lifecycleScope))
        _disposables.add(
            viewModel.typeItAskLearningLanguage.subscribe(
                this::updateTypeItAskLearningLanguage,
                lifecycleScope
            )
        )
        _disposables.add(viewModel.sayWordAutomatically.subscribe(this::updateSayWordAutomatically, lifecycleScope))
        _disposables.add(
            viewModel.changedWordAfterPronunciation.subscribe(
                this::updateChangeWordAfterPronunciation,
                lifecycleScope
            )
        )
        _disposables.add(
            viewModel.screenIsOnWhileLearning.subscribe(this::updateScreenIsOnWhileLearning, lifecycleScope)
        )
        _disposables.add(viewModel.keyboardType.subscribe(this::updateKeyboardType, lifecycleScope))
        _disposables.add(
            viewModel.showKeyboardTypeMenu.subscribe(
                { if (it != null) showKeyboardTypeMenu(it) },
                lifecycleScope
            )
        )
    }

    /**
     * The when is used as an expression without else, so adding a KeyboardType constant will not
     * compile until it gets a summary string here. The same text labels both the preference
     * summary and the popup items.
     */
    private fun getKeyboardTypeSummary(keyboardType: KeyboardType): String {
        val keyboardTypeSummary = StringBuilder()
        keyboardTypeSummary.append(
            when (keyboardType) {
                KeyboardType.SYLADEX -> _localizer.d(R.string.pref_game_params_keyboard_syladex)
                KeyboardType.ANDROID -> _localizer.d(R.string.pref_game_params_keyboard_android)
            }
        )
        return keyboardTypeSummary.toString()
    }

    /**
     * The string is parsed with toInt, so non-numeric text throws NumberFormatException. For
     * example, "5" passes 5 to _localizer.e together with the window-size format resource.
     */
    private fun getWindowSizeSummary(windowSize: String): String {
        return _localizer.e(R.string.pref_game_params_window_size_x, windowSize.toInt())
    }

    /**
     * These update methods are the observer targets. They only set a switch's checked state or a
     * preference's summary, and never call back into the view model.
     */
    private fun updateChangeWordAfterPronunciation(flag: Boolean) {
        _preferenceChangeWordAfterPronunciation.isChecked = flag
    }

    private fun updateKeyboardType(keyboardType: KeyboardType) {
        _preferenceKeyboard.setSummary(getKeyboardTypeSummary(keyboardType))
    }
    private fun updateRecallIt(flag: Boolean) {
        _preferenceRecallIt.isChecked = flag
    }
    private fun updateSayWordAutomatically(flag: Boolean) {
        _preferenceSayWordAutomatically.isChecked = flag
    }
    private fun updateScreenIsOnWhileLearning(flag: Boolean) {
        _preferenceScreenOnWhileLearning.isChecked = flag
    }
    private fun updateSelectWordRandom(flag: Boolean) {
        _preferenceSelectWordsRandomly.isChecked = flag
    }
    private fun updateTypeIt(flag: Boolean) {
        _preferenceTypeIt.isChecked = flag
    }
    private fun updateTypeItAskLearningLanguage(flag: Boolean) {
        _preferenceTypeItAskLearningLanguage.isChecked = flag
    }
    private fun updateWindowSize(windowSize: Int) {
        _preferenceWindowSize.setSummary(getWindowSizeSummary(windowSize.toString()))
    }


    /**
     * Builds one list item per possible keyboard type, labelled with the same summary text. It
     * highlights the current one, shows a non-modal popup without a cancel button, and reports
     * only an OK choice back.
     */
    private fun showKeyboardTypeMenu(information: GameSettingsViewModel.KeyboardTypeInformation) {
        // The item is declared locally because it is only needed to map a clicked adapter row back
        // to its KeyboardType.
        data class Item(
            val text: String,
            val keyboardType: KeyboardType
        )

        val keyboardTypes = arrayListOf<Item>()
        // Stays -1 if currentKeyboard is not among possibleValues. For example, with
        // possibleValues [SYLADEX, ANDROID] and current ANDROID it becomes 1.
        var currentSelectedKeyboardTypeIndex: Int = -1
        for ((index, keyboardType) in information.possibleValues.withIndex()) {
            keyboardTypes.add(Item(getKeyboardTypeSummary(keyboardType), keyboardType))
            if (information.currentKeyboard == keyboardType) {
                currentSelectedKeyboardTypeIndex = index
            }
        }

        val adapter =
            StringAdapter(
                requireActivity(),
                R.layout.item_popup_sorting,
                StringAdapterProvider(keyboardTypes),
                true
            )

        // The float read through ResourceUtils.R for popupDialogMenuSize becomes the dialog's
        // width restriction coefficient.
        val widthCoeff = ResourceUtils.R(
            requireActivity(),
            R.dimen.popupDialogMenuSize
        ).float
        // When no match was found, the first row is highlighted instead of passing -1.
        adapter.setSelectedItemId(if (currentSelectedKeyboardTypeIndex < 0) 0 else currentSelectedKeyboardTypeIndex)
        SyladexPopupListDialog.Builder(requireActivity(), adapter)
            .setModal(false)
            .setWidthRestrictionCoeff(widthCoeff)
            .showCancelButton(false)
            .setResultListener { result ->
                when (result.type) {
                    DialogResultType.OK -> {
                        // result.itemId indexes the adapter built from keyboardTypes, so the row
                        // casts back to the local Item. Results other than OK are ignored and
                        // change nothing.
                        val keyboardTypeItem = adapter.getItem(result.itemId) as Item
                        viewModel.onKeyboardType(keyboardTypeItem.keyboardType)
                    }
                    else -> {}
                }
            }
            .show()
    }


    /**
     * Mirrors showKeyboardTypeMenu for window sizes. Each possible value is converted with toInt,
     * labelled through getWindowSizeSummary, and matched against currentValue to decide which row
     * starts selected.
     */
    private fun showWindowSizeMenu(information: GameSettingsViewModel.WindowSizeInformation) {
        data class WindowSizeItem(
            val text: String,
            val windowSize: Int
        )

        val windowSizes = arrayListOf<WindowSizeItem>()
        // For example, possible values 3, 5 and 7 with currentValue 5 give index 1. A currentValue
        // outside the list leaves -1, so row 0 is highlighted below.
        var currentSelectedPossibleValue: Int = -1
        for ((index, windowSize) in information.possibleValues.withIndex()) {
            val intValue = windowSize.toInt()
            windowSizes.add(WindowSizeItem(getWindowSizeSummary(intValue.toString()), intValue))
            if (information.currentValue == intValue) {
                currentSelectedPossibleValue = index
            }
        }

        val adapter =
            StringAdapter(
                requireActivity(),
                R.layout.item_popup_sorting,
                StringAdapterProvider(windowSizes),
                true
            )

        val widthCoeff = ResourceUtils.R(
            requireActivity(),
            R.dimen.popupDialogMenuSize
        ).float
        adapter.setSelectedItemId(if (currentSelectedPossibleValue < 0) 0 else currentSelectedPossibleValue)
        SyladexPopupListDialog.Builder(requireActivity(), adapter)
            .setModal(false)
            .setWidthRestrictionCoeff(widthCoeff)
            .showCancelButton(false)
            .setResultListener { result ->
                when (result.type) {
                    DialogResultType.OK -> {
                        // The cast back to WindowSizeItem yields the integer size sent to
                        // onWindowSizeUpdate; any other result type is dropped.
                        val windowSizeValue = adapter.getItem(result.itemId) as WindowSizeItem
                        viewModel.onWindowSizeUpdate(windowSizeValue.windowSize)
                    }
                    else -> {}
                }
            }
            .show()
    }

    /**
     * The view model is told first, then every subscription made in attachObservers is released so
     * no callback reaches this destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
        _disposables.clear()
    }

    /**
     * onStart and onStop are forwarded unchanged so the view model can follow the fragment's
     * visible period.
     */
    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }
}
