/*
 * Builds the "about the app" preference screen and connects it to AboutTheAppSettingsViewModel in
 * both directions. Clicks on preferences are forwarded to view-model methods, and view-model
 * streams drive toasts, dialogs, clipboard copies and preference summaries. Setup order matters:
 * preferences are inflated, looked up by key, given listeners, subscribed to, and only then is the
 * view model's onCreate called. All subscriptions are bound to lifecycleScope and collected in one
 * disposables container, which is cleared when the fragment is destroyed.
 */
package com.syladex.fc.app_settings.fragments

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference

import com.syladex.fc.R
import com.syladex.fc.agreements.AgreementType
import com.syladex.fc.agreements.AgreementTypeStringProvider
import com.syladex.fc.agreements.AndroidAgreementTypeStringProvider
import com.syladex.fc.app_settings.viewmodels.AboutTheAppSettingsViewModel
import com.syladex.fc.controls.buttons.RoundedCheckbox
import com.syladex.fc.dialogs.SyladexCustomLayoutDialog
import com.syladex.fc.dialogs.SyladexPopupListDialog
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.helpers.InfoDialogHelper
import com.syladex.fc.mvp.base.PreferenceBaseFragment
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.presentation.controls.CustomButtonPreference
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter
import com.syladex.fc.presentation.viewadapter.strings.providers.StringAdapterProvider

/**
 * Holds no screen state of its own beyond view references; every user action goes through
 * _viewModel and every displayed change arrives from its streams.
 */
class AboutTheAppSettingsFragment : PreferenceBaseFragment() {
    private lateinit var _preferenceDeviceInformation: CustomButtonPreference
    private lateinit var _preferenceAcceptedAgreements: Preference
    private lateinit var _preferenceTermsOfUse: Preference
    private lateinit var _preferencePrivacyPolicy:Preference
    private lateinit var _preferenceLicenses:Preference
    private lateinit var _preferenceAppVersion:Preference

    /**
     * Resolved lazily on first access, so _viewModelProvider from the base fragment is not touched
     * during construction.
     */
    private val _viewModel: AboutTheAppSettingsViewModel by lazy {
        _viewModelProvider.aboutTheAppSettingsViewModel
    }
    /**
     * Collects every subscription made in attachObservers so that onDestroy can release them
     * together.
     */
    private val _disposables = ClosableDisposables.factory.create()
    /**
     * Lazy because _localizer comes from the base fragment and is read only when an agreement name
     * is first needed.
     */
    private val _agreementTypeStringProvider: AgreementTypeStringProvider by lazy {
        AndroidAgreementTypeStringProvider(_localizer)
    }

    private fun assignControls() {
        // Each lookup uses !!, so a key missing from settings_about_the_app throws at once; this
        // must run after setPreferencesFromResource has inflated the screen.
        _preferenceDeviceInformation = findPreference("preferenceAppInformation")!!
        _preferenceAcceptedAgreements = findPreference("preferenceAcceptedAgreements")!!
        _preferenceTermsOfUse = findPreference("preferenceTermsOfUse")!!
        _preferencePrivacyPolicy = findPreference("preferencePrivacyPolicy")!!
        _preferenceLicenses = findPreference("preferenceLicenses")!!
        _preferenceAppVersion = findPreference("preferenceAppVersion")!!
    }

    /**
     * Returning true from each click listener marks the click as handled.
     */
    private fun assignListeners() {
        _preferenceDeviceInformation.setOnPreferenceClickListener {
            _viewModel.onAppInformationPressed()
            true
        }
        // The app-information row has an embedded button as well as the row itself, and both paths
        // call the same view-model method.
        _preferenceDeviceInformation.setButtonListener {
            _viewModel.onAppInformationPressed()
        }

        _preferenceAcceptedAgreements.setOnPreferenceClickListener {
            _viewModel.onAcceptAgreementsPressed()
            true
        }

        _preferenceTermsOfUse.setOnPreferenceClickListener {
            _viewModel.onTermsOfUsePressed()
            true
        }

        _preferencePrivacyPolicy.setOnPreferenceClickListener {
            _viewModel.onPrivacyPolicyPressed()
            true
        }
        _preferenceLicenses.setOnPreferenceClickListener {
            _viewModel.onLicensesPressed()
            true
        }
        _preferenceAppVersion.setOnPreferenceClickListener {
            _viewModel.onAppVersionPressed()
            true
        }
    }

    private fun attachObservers() {
        // Passing lifecycleScope ties delivery of each stream to the fragment's lifecycle.
        _disposables.add(_viewModel.showToast.subscribe(::showToast, lifecycleScope))
        _disposables.add(_viewModel.copyAppInformationIntoClipboard.subscribe(::copyAppInformationIntoClipboard, lifecycleScope))
        _disposables.add(_viewModel.showAcceptedAgreementsDialogSignal.subscribe(
            {
                // An empty agreement list is ignored, so no dialog with zero rows is shown.
                if (it.isNotEmpty()) {
                    showAcceptedAgreementsDialog(it)
                }
            },
            lifecycleScope)
        )
        _disposables.add(_viewModel.acceptedAgreements.subscribe(::updateAcceptedAgreements, lifecycleScope))

        // These signals carry a Boolean, and only true opens the document; false emissions do
        // nothing.
        _disposables.add(_viewModel.termsOfUseSignal.subscribe({ if (it) showTermsOfUse() }, lifecycleScope))
        _disposables.add(_viewModel.privacyPolicySignal.subscribe({ if (it) showPrivacyPolicy() }, lifecycleScope))
        _disposables.add(_viewModel.appInformation.subscribe(::updateAppInformation, lifecycleScope))
        _disposables.add(_viewModel.showHiddenSettingsDialog.subscribe(::showHiddenSettingsDialog, lifecycleScope))
    }

    private fun copyAppInformationIntoClipboard(information: String) {
        val clipboard = _application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is null, so the clipboard holds only the plain-text information string.
        val clip = ClipData.newPlainText(null, information)
        clipboard.setPrimaryClip(clip)
    }

    /**
     * Row order in the popup matches acceptedAgreements, so the selected itemId indexes straight
     * back into it. For example, with two agreements, tapping the second row gives itemId 1 and
     * opens the terms dialog for acceptedAgreements[1].
     */
    private fun showAcceptedAgreementsDialog(acceptedAgreements: List<AgreementType>) {
        val list = acceptedAgreements
            .map { _agreementTypeStringProvider.getReadableName(it).toString() }
            .toList()
        val adapter = StringAdapter(requireActivity(), R.layout.item_accepted_agreement_string, StringAdapterProvider(list))
        SyladexPopupListDialog.Builder(requireActivity(), adapter)
            .setModal(false)
            .setWidthRestrictionCoeff(U2.b.R(requireActivity(), R.dimen.popupImageGalleryDialogSize).float)
            .showCancelButton(false)
            .setResultListener {
                // Only an OK result reacts; any other result type closes the popup without further
                // action.
                when (it.type) {
                    DialogResultType.OK -> {
                        val type = acceptedAgreements[it.itemId]
                        InfoDialogHelper.showDialogTermOfUsage(requireActivity(), type, null)
                    }
                }
            }
            .show()
    }

    private fun showHiddenSettingsDialog(hiddenSettings: AboutTheAppSettingsViewModel.HiddenSettings) {
        // Declared lateinit because the result listener below captures them before build() creates
        // the dialog views they are read from.
        lateinit var checkedBoxEnableMultitran: RoundedCheckbox
        lateinit var checkedBoxEnableYandex: RoundedCheckbox

        val dialog = SyladexCustomLayoutDialog.Builder(requireActivity())
            .layout(R.layout.dialog_hidden_settings)
            .lightFont(false)
            .restrictWidth(U2.b.R(requireActivity(), R.dimen.popupInfoDialogSize).float)
            .addClickableView(R.id.btPositive)
            .setResultListener(object : SyladexCustomLayoutDialog.OnDialogClickListener {
                override fun onClick(dialog: Dialog, resultCode: Int) {
                    val enableMultitran: Boolean
                    val enableYandex: Boolean
                    // Checkbox states are read only for the positive button; any other result code
                    // sends both flags as false to the view model.
                    if (resultCode == R.id.btPositive) {
                        enableMultitran = checkedBoxEnableMultitran.isChecked
                        enableYandex = checkedBoxEnableYandex.isChecked
                    } else {
                        enableMultitran = false
                        enableYandex = false
                    }
                    _viewModel.updateHiddenSettings(
                        AboutTheAppSettingsViewModel.HiddenSettings(
                            enableMultitran = enableMultitran,
                            enableYandex = enableYandex
                        )
                    )
                }
            })
            .build()

        // The views are looked up after build() and before show(), so the checkboxes open with the
        // current hidden settings.
        checkedBoxEnableMultitran = dialog.findViewById(R.id.checkbox_enable_multitran)
        checkedBoxEnableMultitran.isChecked = hiddenSettings.enableMultitran

        checkedBoxEnableYandex = dialog.findViewById(R.id.checkbox_enable_yandex)
        checkedBoxEnableYandex.isChecked = hiddenSettings.enableYandex

        dialog.show()
    }

    private fun showPrivacyPolicy() {
        // Any exception from the policy helper is caught here and reported to the view model
        // instead of escaping the signal handler.
        try {
            _application.generalProvider.helpersProvider.policyHelper.showPrivacyPolicy()
        } catch (e: Exception) {
            _viewModel.onPrivacyPolicyError()
        }
    }

    /**
     * Mirrors showPrivacyPolicy, reporting failures through onTermsOfUseError instead.
     */
    private fun showTermsOfUse() {
        try {
            _application.generalProvider.helpersProvider.policyHelper.showTermsOfUse()
        } catch (e: Exception) {
            _viewModel.onTermsOfUseError()
        }
    }

    /**
     * NONE shows nothing. APP_INFORMATION_COPIED shows the copied-to-clipboard text as SUCCESS,
     * while both policy errors show the no-internet text as ERROR. Any other type maps to a null
     * string id, so no toast is shown for it.
     */
    private fun showToast(toastType: AboutTheAppSettingsViewModel.ToastType) {
        if (toastType != AboutTheAppSettingsViewModel.ToastType.NONE) {
            val toastTypeCode = when (toastType) {
                AboutTheAppSettingsViewModel.ToastType.APP_INFORMATION_COPIED -> SeverityType.SUCCESS
                else -> SeverityType.ERROR
            }

            val stringId = when (toastType) {
                AboutTheAppSettingsViewModel.ToastType.APP_INFORMATION_COPIED -> R.string.toast_copied_into_clipboard
                AboutTheAppSettingsViewModel.ToastType.PRIVACY_POLICY_ERROR -> R.string.dialog_no_internet
                AboutTheAppSettingsViewModel.ToastType.TERM_OF_USE_ERROR -> R.string.dialog_no_internet
                else -> null
            }

            stringId?.let {
                SyladexToast.makeText(requireActivity(), U2.g.c().d(it), Toast.LENGTH_SHORT, toastTypeCode).show()
            }
        }
    }

    private fun updateAcceptedAgreements(acceptedAgreements: List<AgreementType>) {
        // The list size is passed twice, once to choose the plural form and once as its format
        // argument, together with a separate string resource for a count of zero. For three
        // agreements, both arguments are 3.
        val preferenceText:String = _localizer.j(
            R.plurals.number_accepted_agreements,
            R.string.number_accepted_agreements_zero,
            acceptedAgreements.size,
            acceptedAgreements.size
        )
        _preferenceAcceptedAgreements.summary = preferenceText
    }

    private fun updateAppInformation(appInformation: String) {
        // The app information text is shown directly as the summary of the preference that also
        // copies it.
        _preferenceDeviceInformation.summary = appInformation
    }

    /**
     * Observers are attached before _viewModel.onCreate, so values the view model emits during
     * onCreate already have subscribers.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_about_the_app, rootKey)
        assignControls()
        assignListeners()
        attachObservers()
        _viewModel.onCreate()
    }

    override fun onDestroy() {
        // The view model is told about destruction before the subscriptions are cleared, so its
        // emissions during onDestroy may still reach this fragment.
        super.onDestroy()
        _viewModel.onDestroy()
        _disposables.clear()
    }

    override fun onStart() {
        super.onStart()
        // Start and stop are forwarded after the framework callbacks complete, keeping the view
        // model in step with the fragment's visibility.
        _viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        _viewModel.onStop()
    }
}
