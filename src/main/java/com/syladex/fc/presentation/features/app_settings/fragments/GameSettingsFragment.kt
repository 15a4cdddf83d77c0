/*
 * Shows the game settings screen from the settings_game preference XML and keeps it in step with
 * GameSettingsViewModel in both directions. When the view is created, preferences are looked up by
 * key, and each switch change or menu click is passed to the view model. The view model's streams
 * are then subscribed so that switch states and summaries follow its values. Two of those streams
 * open popup lists of keyboard types or window sizes, and a confirmed choice goes back to the view
 * model. Start, stop and destroy go to the view model after the base class handles them.
 */
package com.syladex.fc.presentation.features.app_settings.fragments

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import app.util2.getResourceValue
import com.syladex.fc.R
import com.syladex.fc.app.base.PreferenceBaseFragment
import com.syladex.fc.domain.enums.KeyboardType
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupListDialog
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.features.app_settings.viewmodels.GameSettingsViewModel
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter
import com.syladex.fc.presentation.viewadapter.strings.providers.StringAdapterProvider

class GameSettingsFragment : PreferenceBaseFragment() {
    /**
     * Resolved lazily from the base class provider on first access, so the same instance serves
     * the fragment for the rest of its life.
     */
    private val viewModel: GameSettingsViewModel by lazy { _viewModelProvider.gameSettingsViewModel }
    /**
     * Set in assignControls; reading any of these lateinit fields before then throws.
     */
    private lateinit var _preferenceWindowSize: Preference
    private lateinit var _preferenceKeyboard: Preference
    private lateinit var _preferenceRecallIt: SwitchPreference
    private lateinit var _preferenceTypeIt: SwitchPreference
    private lateinit var _preferenceSelectWordsRandomly: SwitchPreference
    private lateinit var _preferenceTypeItAskLearningLanguage: SwitchPreference
    private lateinit var _preferenceSayWordAutomatically: SwitchPreference
    private lateinit var _preferenceChangeWordAfterPronunciation: SwitchPreference
    private lateinit var _preferenceScreenOnWhileLearning: SwitchPreference

    /**
     * Only inflates the preference hierarchy; the lookups by key wait for onViewCreated.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_game, rootKey)
    }

    /**
     * Each key must exist in settings_game with a matching type: a missing key makes the !! throw,
     * and a wrong type makes the cast fail.
     */
    private fun assignControls() {
        _preferenceWindowSize = (findPreference("gameOptionWindowSize") as Preference?)!!
        _preferenceRecallIt = (findPreference("gameOptionCheckIt") as SwitchPreference?)!!
        _preferenceTypeIt = (findPreference("gameOptionTypeIt") as SwitchPreference?)!!
        _preferenceSelectWordsRandomly = (findPreference("gameOptionRandomWords") as SwitchPreference?)!!
        _preferenceTypeItAskLearningLanguage = (findPreference("GAME_TYPE_IT_ASK_LEARNING_LANGUAGE") as SwitchPreference?)!!
        _preferenceSayWordAutomatically = (findPreference("SAY_WORD_AUTOMATICALLY_IN_GAMES") as SwitchPreference?)!!
        _preferenceChangeWordAfterPronunciation = (findPreference("CHANGE_WORD_AFTER_PRONUNCIATION") as SwitchPreference?)!!
        _preferenceKeyboard = (findPreference("gameOptionKeyboardType") as Preference?)!!
        _preferenceScreenOnWhileLearning = (findPreference("SCREEN_ON_WHILE_LEARNING") as SwitchPreference?)!!
    }

    /**
     * Each listener tells the view model first, then returns true, so the preference framework
     * accepts the click or the new switch value.
     */
    private fun assignListeners() {
        _preferenceWindowSize.setOnPreferenceClickListener {
            viewModel.onWindowSizePressed()
            true
        }
        // A SwitchPreference delivers its new state as a Boolean, so this cast holds for every
        // switch here.
        _preferenceRecallIt.setOnPreferenceChangeListener { _, newValue ->
            viewModel.onRecallItChanged(newValue as Boolean)
            true
        }
        _preferenceTypeIt.setOnPreferenceChangeListener { _, newValue ->
            viewModel.onTypeItChanged(newValue as Boolean)
            true
        }
        _preferenceSelectWordsRandomly.setOnPreferenceChangeListener { _, newValue ->
            viewModel.onSelectWordRandomly(newValue as Boolean)
            true
        }
        _preferenceTypeItAskLearningLanguage.setOnPreferenceChangeListener { _, newValue ->
            viewModel.onTypeItAskLearningLanguage(newValue as Boolean)
            true
        }
        _preferenceSayWordAutomatically.setOnPreferenceChangeListener { _, newValue ->
            viewModel.onSayWordAutomatically(newValue as Boolean)
            true
        }
        _preferenceChangeWordAfterPronunciation.setOnPreferenceChangeListener { _, newValue ->
            viewModel.onChangedWordAfterPronunciation(newValue as Boolean)
            true
        }
        _preferenceKeyboard.setOnPreferenceClickListener {
            viewModel.onKeyboardTypePressed()
            true
        }
        _preferenceScreenOnWhileLearning.setOnPreferenceChangeListener { _, newValue ->
            viewModel.onScreenIsOnWhileLearning(newValue as Boolean)
            true
        }
    }

    /**
     * Each subscription routes one view model stream to a setter or menu below.
     */
    private fun attachObservers() {
        subscribe(viewModel.let { obj: GameSettingsViewModel -> obj.windowSize }) { updateWindowSize(it) }
        // This stream may carry null, which is ignored, so only a non-null request opens the
        // popup; the keyboard menu stream works the same way.
        subscribe(viewModel.let { obj: GameSettingsViewModel -> obj.showWindowSizeMenu }) { information ->
            information?.let { showWindowSizeMenu(it) }
        }
        subscribe(viewModel.let { obj: GameSettingsViewModel -> obj.recallIt }) { updateRecallIt(it) }
        subscribe(viewModel.let { obj: GameSettingsViewModel -> obj.typeIt }) { updateTypeIt(it) }
        subscribe(viewModel.let { obj: GameSettingsViewModel -> obj.selectWordRandomly }) { updateSelectWordRandom(it) }
        subscribe(viewModel.let { obj: GameSettingsViewModel -> obj.typeItAskLearningLanguage }) { updateTypeItAskLearningLanguage(it) }
        subscribe(viewModel.let { obj: GameSettingsViewModel -> obj.sayWordAutomatically }) { updateSayWordAutomatically(it) }
        subscribe(viewModel.let { obj: GameSettingsViewModel -> obj.changedWordAfterPronunciation }) { updateChangeWordAfterPronunciation(it) }
        subscribe(viewModel.let { obj: GameSettingsViewModel -> obj.screenIsOnWhileLearning }) { updateScreenIsOnWhileLearning(it) }
        subscribe(viewModel.let { obj: GameSettingsViewModel -> obj.keyboardType }) { keyboardType -> updateKeyboardType(keyboardType) }
        subscribe(viewModel.let { obj: GameSettingsViewModel -> obj.showKeyboardTypeMenu }) { information ->
            information?.let { showKeyboardTypeMenu(it) }
        }
    }

    /**
     * The when has no else branch, so adding a KeyboardType constant will not compile until it
     * gets a label here.
     */
    private fun getKeyboardTypeSummary(keyboardType: KeyboardType): String {
        val builder = StringBuilder()
        val label = when (keyboardType) {
            KeyboardType.SYLADEX -> _localizer.getString(R.string.pref_game_params_keyboard_syladex)
            KeyboardType.ANDROID -> _localizer.getString(R.string.pref_game_params_keyboard_android)
        }
        return builder.append(label).toString()
    }

    /**
     * Parses the text back to an Int for the format argument: 5 becomes "5" and then 5 again; text
     * that is not a number would throw NumberFormatException.
     */
    private fun getWindowSizeSummary(windowSize: String): String {
        return _localizer.getString(R.string.pref_game_params_window_size_x, Integer.parseInt(windowSize))
    }

    private fun showKeyboardTypeMenu(information: GameSettingsViewModel.KeyboardTypeInformation) {
        var selectedItemId = -1
        val items = ArrayList<KeyboardTypeItem>()
        for (i in information.possibleValues.indices) {
            val item = information.possibleValues[i]
            items.add(KeyboardTypeItem(getKeyboardTypeSummary(item), item))
            // Enum constants are singletons, so the identity check finds the current entry; with
            // [SYLADEX, ANDROID] and ANDROID current, selectedItemId becomes 1.
            if (information.currentKeyboard === item) {
                selectedItemId = i
            }
        }
        val adapter = StringAdapter(requireActivity(), R.layout.item_popup_sorting, StringAdapterProvider(items), true)
        // If the current value is not in the list, the first row is highlighted instead.
        adapter.setSelectedItemId(if (selectedItemId < 0) 0 else selectedItemId)
        val dialogBuilder = SyladexPopupListDialog.Builder(requireActivity(), adapter)
        // A non-modal popup with no cancel button, its width scaled by the popupDialogMenuSize
        // coefficient; any result other than OK changes nothing.
        dialogBuilder
            .setModal(false)
            .setWidthRestrictionCoeff(requireActivity().getResourceValue(R.dimen.popupDialogMenuSize).float)
            .showCancelButton(false)
            .setResultListener { result ->
                if (result.type == DialogResultType.OK) {
                    // The chosen row index is looked up in the same adapter and cast back to
                    // KeyboardTypeItem to recover the enum.
                    viewModel.onKeyboardType((adapter.getItem(result.itemId)!! as KeyboardTypeItem).keyboardType)
                }
            }
            .show()
    }

    private fun showWindowSizeMenu(information: GameSettingsViewModel.WindowSizeInformation) {
        var selectedItemId = -1
        val items = ArrayList<WindowSizeItem>()
        for (i in information.possibleValues.indices) {
            val item = information.possibleValues[i]
            items.add(WindowSizeItem(getWindowSizeSummary(item.toString()), item))
            // Compared by value: with [3, 5, 7] and current 5 the selection is index 1, while
            // current 4 matches nothing and row 0 is highlighted.
            if (information.currentValue == item) {
                selectedItemId = i
            }
        }
        val adapter = StringAdapter(requireActivity(), R.layout.item_popup_sorting, StringAdapterProvider(items), true)
        adapter.setSelectedItemId(if (selectedItemId < 0) 0 else selectedItemId)
        val dialogBuilder = SyladexPopupListDialog.Builder(requireActivity(), adapter)
        dialogBuilder
            .setModal(false)
            .setWidthRestrictionCoeff(requireActivity().getResourceValue(R.dimen.popupDialogMenuSize).float)
            .showCancelButton(false)
            .setResultListener { result ->
                if (result.type == DialogResultType.OK) {
                    // The row's Int size, not its label, is what goes to the view model.
                    viewModel.onWindowSizeUpdate((adapter.getItem(result.itemId)!! as WindowSizeItem).windowSize)
                }
            }
            .show()
    }

    /**
     * These setters push view model values into the widgets; setChecked does not call the change
     * listener, so the update does not echo back to the view model.
     */
    private fun updateChangeWordAfterPronunciation(isOn: Boolean) {
        _preferenceChangeWordAfterPronunciation!!.setChecked(isOn)
    }

    private fun updateKeyboardType(keyboardType: KeyboardType) {
        _preferenceKeyboard!!.setSummary(getKeyboardTypeSummary(keyboardType))
    }

    private fun updateRecallIt(feature: Boolean) {
        _preferenceRecallIt!!.setChecked(feature)
    }

    private fun updateSayWordAutomatically(isOn: Boolean) {
        _preferenceSayWordAutomatically!!.setChecked(isOn)
    }

    private fun updateScreenIsOnWhileLearning(isOn: Boolean) {
        _preferenceScreenOnWhileLearning!!.setChecked(isOn)
    }

    private fun updateSelectWordRandom(isOn: Boolean) {
        _preferenceSelectWordsRandomly!!.setChecked(isOn)
    }

    private fun updateTypeIt(feature: Boolean) {
        _preferenceTypeIt!!.setChecked(feature)
    }

    private fun updateTypeItAskLearningLanguage(isOn: Boolean) {
        _preferenceTypeItAskLearningLanguage!!.setChecked(isOn)
    }

    /**
     * The Int is turned into text only because getWindowSizeSummary takes text, and it parses it
     * straight back.
     */
    private fun updateWindowSize(windowSize: Int) {
        _preferenceWindowSize!!.setSummary(getWindowSizeSummary(windowSize.toString()))
    }

    /**
     * Each lifecycle callback runs the base class first, then forwards to the view model.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    /**
     * Controls must be assigned before the listeners and observers touch the lateinit fields, and
     * viewModel.onCreate runs last, once every listener and subscription is in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        assignControls()
        assignListeners()
        attachObservers()
        viewModel.onCreate()
    }
}
