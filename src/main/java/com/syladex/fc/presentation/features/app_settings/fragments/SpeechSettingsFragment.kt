/*
 * Shows the speech (text-to-speech) settings screen from a preference XML resource and connects it
 * to SpeechSettingsViewModel in both directions. Clicks on the four preferences go to view model
 * methods. The view model's observable streams come back to update the engine summary, open the
 * engine choice popup, start a speaker check, show error toasts, the pronunciation dialog and a
 * warning dialog. onViewCreated must look up the preferences before it sets listeners or
 * observers, because both use the lateinit fields. Lifecycle callbacks are passed on to the view
 * model after the framework's own handling.
 */
package com.syladex.fc.presentation.features.app_settings.fragments

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.preference.Preference
import app.util2.getResourceValue
import com.syladex.fc.R
import com.syladex.fc.app.base.PreferenceBaseFragment
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupListDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.app_settings.dialogs.views.TtsPronunciationDialog
import com.syladex.fc.presentation.features.app_settings.viewmodels.SpeechSettingsViewModel
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter
import com.syladex.fc.presentation.viewadapter.strings.providers.StringAdapterProvider
import tts.data.TtsEngineInfo

class SpeechSettingsFragment : PreferenceBaseFragment() {

    /**
     * Resolved from the base class's provider on first access, which in practice is
     * attachObservers during onViewCreated.
     */
    private val viewModel: SpeechSettingsViewModel by lazy { _viewModelProvider.speechSettingsViewModel }

    /**
     * These four are filled only by assignControls; reading any of them before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var ttsPreference: Preference
    private lateinit var ttsOpenSettings: Preference
    private lateinit var ttsPronunciationSettings: Preference
    private lateinit var ttsOpenVoiceSettings: Preference

    private fun assignControls() {
        // The non-null assertions make a missing key in R.xml.pronunciation_settings fail here at
        // once, rather than on a later click or update.
        ttsPreference = findPreference(PREF_TTS_PACKAGE_KEY)!!
        ttsOpenSettings = findPreference(PREF_TTS_OPEN_KEY)!!
        ttsPronunciationSettings = findPreference(PREF_TTS_PRONUNCIATION_KEY)!!
        ttsOpenVoiceSettings = findPreference(PREF_TTS_VOICE_KEY)!!
    }

    private fun assignListeners() {
        ttsPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener(::onTtsPackageClicked)
        ttsOpenSettings.onPreferenceClickListener = Preference.OnPreferenceClickListener(::onTtsOpenClicked)
        ttsPronunciationSettings.onPreferenceClickListener = Preference.OnPreferenceClickListener(::onPronunciationSettingsClicked)
        ttsOpenVoiceSettings.onPreferenceClickListener = Preference.OnPreferenceClickListener(::onTtsVoicesClicked)
    }

    /**
     * Each stream is paired with the handler that turns its value into a UI change; the view model
     * drives all dialogs and toasts through these, never the click handlers directly.
     */
    private fun attachObservers() {
        subscribe(viewModel.ttsPackages, ::onTtsPackagesChanged)
        subscribe(viewModel.checkTtsSignal, ::onCheckTtsSignal)
        subscribe(viewModel.selectTtsPackageSignal, ::onTtsSelectionRequested)
        subscribe(viewModel.pronunciationDialog, ::onPronunciationVisible)
        subscribe(viewModel.showToast, ::onToastRequested)
        subscribe(viewModel.showSamsungTtsWarningDialog, ::onSamsungWarningRequested)
    }

    private fun checkTts(ttsPackage: TtsEngineInfo) {
        // The engine is identified to the TTS manager only by its package name, converted from a
        // CharSequence to a String.
        dependencies.infrastructure.managers.ttsManager.initSpeaker(ttsPackage.packageName.toString())
    }

    private fun updateTtsPackages(ttsPackageInformation: SpeechSettingsViewModel.TtsPackageInformation?) {
        // Visibility and summary are reset to the "not available" default first, so null
        // information, or information matching no branch below, still shows that text.
        ttsPreference.isVisible = true
        ttsPreference.summary = _localizer.getString(R.string.tts_not_available)
        ttsPackageInformation?.let { ttsPackage ->
            when {
                ttsPackage.noTtsAvailable -> {
                    ttsPreference.summary = _localizer.getString(R.string.tts_not_available)
                }

                ttsPackage.currentIsEmpty -> {
                    ttsPreference.summary = _localizer.getString(R.string.tts_not_selected)
                }

                ttsPackage.currentTtsPackage != null -> {
                    ttsPreference.summary = ttsPackage.currentTtsPackage!!.label
                    if (ttsPackage.availableTtsPackages.count() == 0) {
                        ttsPreference.isVisible = ttsPackage.availableTtsPackages.isEmpty()
                    }
                }
            }
        }
    }

    private fun showTtsSelectionDialog(ttsPackageInformation: SpeechSettingsViewModel.TtsPackageInformation?) {
        // toString returns only the label, so any text rendering of an item shows the engine name,
        // while packageKey stays available for the result.
        data class TtsItem(val item: String, val packageKey: String) {
            override fun toString(): String = item
        }

        ttsPackageInformation?.let { info ->
            var selectedItem = -1
            val items = ArrayList<TtsItem>()
            info.availableTtsPackages.forEachIndexed { index, item ->
                val ttsItem = TtsItem(item.label.toString(), item.packageName.toString())
                items.add(ttsItem)

                if (info.currentTtsPackage?.packageName == item.packageName) {
                    selectedItem = index
                }
            }

            val adapter = StringAdapter<TtsItem>(
                requireActivity(),
                R.layout.item_popup_tts_string,
                StringAdapterProvider(items),
                true
            )

            // The dimension is read as a float and passed as the popup's width restriction
            // coefficient.
            val resource = requireActivity().getResourceValue(R.dimen.popupGameModeDialogSize)
            val modeCount = resource.float
            // A negative index is passed on as -1, meaning no row is marked as selected.
            adapter.setSelectedItemId(if (selectedItem >= 0) selectedItem else -1)

            SyladexPopupListDialog.Builder(requireActivity(), adapter)
                .setModal(false)
                .setWidthRestrictionCoeff(modeCount)
                .showCancelButton(false)
                .setResultListener { res ->
                    if (res.type == DialogResultType.OK) {
                        // Only an OK result selects an engine; the chosen row is looked up in the
                        // adapter by the returned itemId, and only its package name reaches the
                        // view model.
                        viewModel.onTtsSelected(adapter.getItem(res.itemId)!!.packageKey)
                    }
                }.show()
        }
    }

    private fun showToast(toastType: SpeechSettingsViewModel.ToastType) {
        // NONE is ignored, and any other type without a mapped message resolves to null below, so
        // no toast appears for it.
        if (toastType != SpeechSettingsViewModel.ToastType.NONE) {
            val messageId = when (toastType) {
                SpeechSettingsViewModel.ToastType.NO_TTS_AVAILABLE -> R.string.tts_not_available
                SpeechSettingsViewModel.ToastType.NO_TTS_SELECTED -> R.string.tts_not_selected
                else -> null
            }

            // Each mapped message is shown as a short error-severity toast with localized text.
            messageId?.let { id ->
                SyladexToast.makeText(
                    requireActivity(),
                    _localizer.getString(id),
                    Toast.LENGTH_SHORT,
                    SeverityType.ERROR).show()
            }
        }
    }

    private fun showSamsungTtsWarning() {
        OneButtonDialog.Builder(requireActivity())
            .content(_localizer.getString(R.string.dialog_samsung_tts_warning))
            .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
            .setButtonText(_localizer.getString(R.string.dialog_ok_button))
            .setListener(object : OneButtonDialog.Listener {
                // Dismissal is not acted on, whatever the result or checkbox state, so the dialog
                // only informs the user.
                override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                }
            }).show()
    }

    private fun showPronunciationSettingsDialog() {
        // The constant supplies the fragment tag the dialog is shown under in the parent fragment
        // manager.
        TtsPronunciationDialog().show(parentFragmentManager, DIALOG_SYNCHRONIZATION_RECOVERY_TAG)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // This resource must define all four keys from the companion object, or assignControls
        // fails.
        setPreferencesFromResource(R.xml.pronunciation_settings, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: listeners and observers use the fields this call assigns, and
        // viewModel.onCreate runs last, once all observers are in place to receive what it emits.
        assignControls()
        assignListeners()
        attachObservers()
        viewModel.onCreate()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
    }

    private fun onCheckTtsSignal(ttsItem: TtsEngineInfo?) {
        // A null signal is ignored and no speaker initialization is attempted.
        ttsItem?.let { ttsPackage -> checkTts(ttsPackage) }
    }

    private fun onTtsSelectionRequested(
        ttsPackageInformation: SpeechSettingsViewModel.TtsPackageInformation?) {
        showTtsSelectionDialog(ttsPackageInformation)
    }

    private fun onTtsPackagesChanged(
        ttsPackageInformation: SpeechSettingsViewModel.TtsPackageInformation?) {
        updateTtsPackages(ttsPackageInformation)
    }

    private fun onPronunciationVisible(data: VisibleState.Data) {
        // The dialog opens only when the state reports visible; other states do nothing here.
        data.runIfVisible { showPronunciationSettingsDialog() }
    }

    private fun onToastRequested(toastType: SpeechSettingsViewModel.ToastType) {
        showToast(toastType)
    }

    /**
     * The state's content is not read, so every emission on this stream shows the warning dialog
     * again.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onSamsungWarningRequested(data: VisibleState.Data) {
        showSamsungTtsWarning()
    }

    /**
     * Each click handler returns true, telling the preference framework that the click was
     * handled.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onTtsPackageClicked(preference: Preference): Boolean {
        viewModel.onTtsPressed()
        return true
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onTtsOpenClicked(preference: Preference): Boolean {
        viewModel.onTtsOpenPressed()
        return true
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onPronunciationSettingsClicked(preference: Preference): Boolean {
        viewModel.onPronunciationSettingsPressed()
        return true
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onTtsVoicesClicked(preference: Preference): Boolean {
        viewModel.onTtsVoicesPressed()
        return true
    }

    /**
     * These keys must match the preference keys in the XML resource loaded by onCreatePreferences.
     */
    companion object {
        private const val PREF_TTS_PACKAGE_KEY = "gameOptionTTSPackage"
        private const val PREF_TTS_OPEN_KEY = "preferenceOpenTtsSettings"
        private const val PREF_TTS_PRONUNCIATION_KEY = "preferencePronunciationSettings"
        private const val PREF_TTS_VOICE_KEY = "preferenceOpenTtsVoicesSetting"
        private const val DIALOG_SYNCHRONIZATION_RECOVERY_TAG = "SynchronizationRecoveryDialog"
    }
}
