/*
 * Runs the speech settings screen: it forwards each preference tap to SpeechSettingsViewModel and
 * renders what the view model emits back through observable streams. onCreatePreferences inflates
 * the XML, binds four preferences, wires their click listeners and subscribes to the streams, and
 * only then calls viewModel.onCreate, so values emitted at start already have a subscriber. The
 * emitted values drive the TTS summary, the package picker, error toasts, the pronunciation dialog
 * and a warning dialog. A package picked in the picker goes back through onTtsSelected.
 */
package com.syladex.fc.app_settings.fragments

import android.os.Bundle
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import com.syladex.fc.R
import com.syladex.fc.app_settings.dialogs.views.TtsPronunciationDialog
import com.syladex.fc.app_settings.viewmodels.SpeechSettingsViewModel
import com.syladex.fc.dialogs.SyladexPopupListDialog
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.dialogs.OneButtonDialog
import com.syladex.fc.mvp.base.PreferenceBaseFragment
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter
import com.syladex.fc.presentation.viewadapter.strings.providers.StringAdapterProvider

class SpeechSettingsFragment : PreferenceBaseFragment() {
    /**
     * Holds the subscriptions that attachObservers adds explicitly; onDestroy clears them.
     */
    private val disposables: ClosableDisposables = ClosableDisposables.factory.create()
    /**
     * Resolved lazily, so the provider is first read inside onCreatePreferences.
     */
    private val viewModel: SpeechSettingsViewModel by lazy {
        _viewModelProvider.speechSettingsViewModel
    }

    /**
     * These four are assigned in assignControls; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ttsPreference: Preference
    private lateinit var ttsOpenSettings: Preference
    private lateinit var ttsPronunciationSettings: Preference
    private lateinit var ttsOpenVoiceSettings: Preference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pronunciation_settings, rootKey)

        // The order matters: listeners and observers use the bound preferences, and the view model
        // starts only after its streams are observed.
        assignControls()
        assignListeners()
        attachObservers()
        viewModel.onCreate()
    }

    private fun assignControls() {
        // The non-null assertions throw if a key is missing from pronunciation_settings, so the
        // keys here must match that XML.
        ttsPreference = findPreference("gameOptionTTSPackage")!!
        ttsOpenSettings = findPreference("preferenceOpenTtsSettings")!!
        ttsPronunciationSettings = findPreference("preferencePronunciationSettings")!!
        ttsOpenVoiceSettings = findPreference("preferenceOpenTtsVoicesSetting")!!
    }

    private fun assignListeners() {
        // Returning true marks each click as handled.
        ttsPreference.setOnPreferenceClickListener {
            viewModel.onTtsPressed()
            true
        }
        ttsOpenSettings.setOnPreferenceClickListener {
            viewModel.onTtsOpenPressed()
            true
        }
        ttsOpenVoiceSettings.setOnPreferenceClickListener {
            viewModel.onTtsVoicesPressed()
            true
        }
        ttsPronunciationSettings.setOnPreferenceClickListener {
            viewModel.onPronunciationSettingsPressed()
            true
        }
    }

    private fun attachObservers() {
        // These streams are tied to lifecycleScope and stored in disposables. The two subscribe
        // calls below go through the base fragment and are not cleared in this class's onDestroy.
        disposables.add(viewModel.ttsPackages.subscribe({ value ->
            updateTtsPackages(value)
        }, lifecycleScope))
        // A null value is ignored, so no check runs.
        disposables.add(viewModel.checkTtsSignal.subscribe({ value ->
            value?.let { checkTts(it) }
        }, lifecycleScope))
        disposables.add(viewModel.selectTtsPackageSignal.subscribe({ value ->
            showTtsSelectionDialog(value)
        }, lifecycleScope))
        subscribe(viewModel.pronunciationDialog) {
            it.runIfVisible {
                showPronunciationSettingsDialog()
            }
        }
        disposables.add(viewModel.showToast.subscribe({
            showToast(it)
        }, lifecycleScope))
        subscribe(viewModel.showSamsungTtsWarningDialog) {
            showSamsungTtsWarning()
        }
    }

    private fun checkTts(ttsPackage: R2.b) {
        _application.generalProvider.managersProvider.ttsManager.q(ttsPackage.b().toString())
    }

    private fun showPronunciationSettingsDialog() {
        TtsPronunciationDialog().show(parentFragmentManager, "SynchronizationRecoveryDialog")
    }

    private fun showSamsungTtsWarning() {
        // The dialog width is limited by the popupInfoDialogSize dimension.
        OneButtonDialog.Builder(requireActivity())
            .content(_localizer.d(R.string.dialog_samsung_tts_warning))
            .restrictWidth(U2.b.a.R(requireActivity(), R.dimen.popupInfoDialogSize).float).setButtonText(
                _localizer.d(R.string.dialog_ok_button)
            )
            .setListener(object : OneButtonDialog.Listener {
                // The warning only needs to be acknowledged
                override fun onDismiss(result: DialogResultType, isBoxChecked: Boolean) {
                }
            })
            .show()
    }

    private fun showToast(toastType: SpeechSettingsViewModel.ToastType) {
        // NONE means no toast, so the method returns before doing any lookup.
        if (toastType == SpeechSettingsViewModel.ToastType.NONE) {
            return
        }
        // Only the two error types map to a message. Any other type gives null, and nothing is
        // shown.
        @StringRes val messageRes: Int? =
            when (toastType) {
                SpeechSettingsViewModel.ToastType.NO_TTS_AVAILABLE -> R.string.tts_not_available
                SpeechSettingsViewModel.ToastType.NO_TTS_SELECTED -> R.string.tts_not_selected
                else -> null
            }
        messageRes?.let {
            SyladexToast.makeText(
                requireActivity(),
                U2.g.c().d(it),
                Toast.LENGTH_SHORT,
                SeverityType.ERROR
            )
                .show()
        }
    }

    private fun showTtsSelectionDialog(ttsPackageInformation: SpeechSettingsViewModel.TtsPackageInformation?) {
        // Pairs display text with the key sent back on selection. toString yields only item.
        data class TtsItem(
            val item: String,
            val packageKey: String,
        ) {
            override fun toString(): String {
                return item
            }
        }

        ttsPackageInformation?.let { information ->
            val data = ArrayList<TtsItem>()
            // currentId is the index of the current package in data. With packages [A, B, C] and B
            // current, it ends as 1. With no match it stays -1, and nothing is preselected.
            var currentId: Int = -1
            var counter = 0
            information.availableTtsPackages.forEach {
                data.add(
                    TtsItem(
                        item = it.a().toString(),
                        packageKey = it.b().toString()
                    )
                )
                // Entries match on b(). If several entries match, the last one wins.
                if (information.currentTtsPackage?.b() == it.b()) {
                    currentId = counter
                }
                counter++
            }
            val adapter = StringAdapter(
                requireActivity(),
                R.layout.item_popup_tts_string,
                StringAdapterProvider(data),
                true
            )
            val popupWidth = U2.b.a.R(requireActivity(), R.dimen.popupGameModeDialogSize).float
            adapter.selectedItemId = if (currentId >= 0) currentId else -1
            // The list is non-modal and has no cancel button. Only an OK result forwards the
            // packageKey of the item at result.itemId, and the assertion throws if the adapter has
            // no item there.
            SyladexPopupListDialog.Builder(requireActivity(), adapter)
                .setModal(false)
                .setWidthRestrictionCoeff(popupWidth)
                .showCancelButton(false)
                .setResultListener { result ->
                    if (result.type == DialogResultType.OK) {
                        viewModel.onTtsSelected(adapter.getItem(result.itemId)!!.packageKey)
                    }
                }
                .show()
        }
    }

    private fun updateTtsPackages(ttsPackageInformation: SpeechSettingsViewModel.TtsPackageInformation?) {
        // When summaryRes is set, its localized text replaces any summary set directly.
        @StringRes var summaryRes: Int? = null
        var isEnabled = true
        var summary: CharSequence? = null

        // These are the defaults. With null information, the preference stays enabled and reads as
        // not available.
        ttsPreference.isEnabled = true
        ttsPreference.summary = _localizer.d(R.string.tts_not_available)

        ttsPackageInformation?.let { values ->
            when {
                values.noTtsAvailable -> summaryRes = R.string.tts_not_available
                values.currentIsEmpty -> summaryRes = R.string.tts_not_selected
                values.currentTtsPackage != null -> {
                    summary = values.currentTtsPackage?.a()
                    // A current package with an empty list still shows its name, but the
                    // preference is disabled so the picker cannot open.
                    if (values.availableTtsPackages.isEmpty()) {
                        isEnabled = false
                    }
                }
            }

            summaryRes?.also {
                summary = _localizer.d(it)
            }
            summary?.also {
                ttsPreference.summary = it
            }
            ttsPreference.isEnabled = isEnabled
        }
    }

    /**
     * The view model is told first, then the subscriptions in disposables are closed.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
        disposables.clear()
    }

    /**
     * Resume and stop are passed to the view model unchanged.
     */
    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }
}
