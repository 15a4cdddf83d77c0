/*
 * Shows the about-the-app preference screen, sends every row tap to AboutTheAppSettingsViewModel
 * and draws what that view model publishes back. onCreatePreferences inflates the rows.
 * onViewCreated binds them, adds click listeners, subscribes to the view model's streams and only
 * then calls its onCreate. onStart, onStop and onDestroy are passed on after the base class runs.
 * Published values become row summaries, toasts, policy pages opened through policyHelper, a list
 * of accepted agreements and a two-checkbox dialog whose result goes back through
 * updateHiddenSettings. When opening a policy page throws, the fragment tells the view model,
 * which can answer with an error toast.
 */
package com.syladex.fc.presentation.features.app_settings.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import com.syladex.fc.R
import com.syladex.fc.app.base.PreferenceBaseFragment
import com.syladex.fc.infrastructure.managers.agreements.AndroidAgreementTypeStringProvider
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.infrastructure.managers.agreements.interfaces.AgreementTypeStringProvider
import com.syladex.fc.presentation.controls.buttons.RoundedCheckbox
import com.syladex.fc.presentation.core.helpers.InfoDialogHelper
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupListDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.features.app_settings.viewmodels.AboutTheAppSettingsViewModel
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter
import com.syladex.fc.presentation.viewadapter.strings.providers.StringAdapterProvider
import app.util2.getResourceValue

class AboutTheAppSettingsFragment : PreferenceBaseFragment() {
    // controls
    private lateinit var _preferenceDeviceInformation: Preference
    /**
     * Like the other preference fields, this is set only in assignControls. Reading it before
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var _preferenceSupportId: Preference
    private lateinit var _preferenceAcceptedAgreements: Preference
    private lateinit var _preferenceTermsOfUse: Preference
    private lateinit var _preferencePrivacyPolicy: Preference
    private lateinit var _preferenceLegalNotice: Preference
    private lateinit var _preferenceLicenses: Preference
    private lateinit var _preferenceAppVersion: Preference

    // references to view model
    private val _viewModel: AboutTheAppSettingsViewModel by lazy {
        // Resolved from _viewModelProvider on first use. Normally that first use is in
        // attachObservers, because the click lambdas only capture the property and do not read it.
        _viewModelProvider.aboutTheAppSettingsViewModel
    }

    private val _agreementTypeStringProvider: AgreementTypeStringProvider by lazy {
        // Wraps _localizer. Only showAcceptedAgreementsDialog uses it, to turn each AgreementType
        // into display text.
        AndroidAgreementTypeStringProvider(_localizer)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Every key that assignControls looks up must exist in this XML resource.
        setPreferencesFromResource(R.xml.settings_about_the_app, rootKey)
    }

    override fun onDestroy() {
        super.onDestroy()
        _viewModel.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Controls are bound first because both the listeners and the observer callbacks write to
        // the lateinit preference fields. The view model's onCreate runs last, after every
        // subscription is in place.
        assignControls()
        assignListeners()
        attachObservers()
        _viewModel.onCreate()
    }

    override fun onStart() {
        super.onStart()
        _viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        _viewModel.onStop()
    }

    private fun assignControls() {
        // The !! operator throws NullPointerException when a key is missing from
        // settings_about_the_app. The key "preferenceAppInformation" backs the device-information
        // field.
        _preferenceDeviceInformation = findPreference("preferenceAppInformation")!!
        _preferenceSupportId = findPreference("preferenceSupportId")!!
        _preferenceAcceptedAgreements = findPreference("preferenceAcceptedAgreements")!!
        _preferenceTermsOfUse = findPreference("preferenceTermsOfUse")!!
        _preferencePrivacyPolicy = findPreference("preferencePrivacyPolicy")!!
        _preferenceLegalNotice = findPreference("preferenceLegalNotice")!!
        _preferenceLicenses = findPreference("preferenceLicenses")!!
        _preferenceAppVersion = findPreference("preferenceAppVersion")!!
    }

    private fun assignListeners() {
        // Each listener only forwards the tap to the view model and returns true, so the click
        // counts as handled.
        _preferenceDeviceInformation.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            _viewModel.onAppInformationPressed()
            true
        }

        _preferenceSupportId.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            _viewModel.onSupportIdPressed()
            true
        }

        _preferenceAcceptedAgreements.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            _viewModel.onAcceptAgreementsPressed()
            true
        }

        _preferenceTermsOfUse.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            _viewModel.onTermsOfUsePressed()
            true
        }

        _preferencePrivacyPolicy.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            _viewModel.onPrivacyPolicyPressed()
            true
        }

        _preferenceLegalNotice.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            _viewModel.onLegalNoticePressed()
            true
        }

        _preferenceLicenses.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            _viewModel.onLicensesPressed()
            true
        }

        _preferenceAppVersion.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            _viewModel.onAppVersionPressed()
            true
        }
    }

    private fun attachObservers() {
        subscribe(_viewModel.showToast, this::showToast)
        // An empty list opens no dialog, so the user never sees a popup with no rows.
        subscribe(_viewModel.showAcceptedAgreementsDialogSignal) { acceptedAgreements ->
            if (acceptedAgreements.isNotEmpty()) {
                showAcceptedAgreementsDialog(acceptedAgreements)
            }
        }
        subscribe(_viewModel.acceptedAgreements, this::updateAcceptedAgreements)
        subscribe(_viewModel.termsOfUseSignal, this::showTermsOfUse)
        subscribe(_viewModel.privacyPolicySignal, this::showPrivacyPolicy)
        subscribe(_viewModel.legalNoticeSignal, this::showLegalNotice)
        subscribe(_viewModel.appInformation, this::updateAppInformation)
        subscribe(_viewModel.supportId, this::updateSupportId)
        subscribe(_viewModel.showHiddenSettingsDialog, this::showHiddenSettingsDialog)
    }

    private fun updateSupportId(supportId: String?) {
        // A null ID hides the row and leaves its old summary in place. A non-null ID shows the row
        // and puts the ID in its summary.
        _preferenceSupportId.isVisible = supportId != null
        supportId?.let {
            _preferenceSupportId.summary = supportId
        }
    }

    private fun updateAppInformation(appInformation: String) {
        _preferenceDeviceInformation.summary = appInformation
    }

    /**
     * Signal handler: false is ignored. Any Exception from policyHelper goes to
     * onLegalNoticeError. The same pattern covers privacy policy and terms of use.
     */
    private fun showLegalNotice(doShow: Boolean) {
        if (!doShow) {
            return
        }

        try {
            dependencies.infrastructure.helpers.policyHelper.showLegalNotice()
        } catch (exception: Exception) {
            _viewModel.onLegalNoticeError()
        }
    }

    private fun showPrivacyPolicy(doShow: Boolean) {
        if (!doShow) {
            return
        }

        try {
            dependencies.infrastructure.helpers.policyHelper.showPrivacyPolicy()
        } catch (exception: Exception) {
            _viewModel.onPrivacyPolicyError()
        }
    }

    private fun showTermsOfUse(doShow: Boolean) {
        if (!doShow) {
            return
        }

        try {
            dependencies.infrastructure.helpers.policyHelper.showTermsOfUse()
        } catch (exception: Exception) {
            _viewModel.onTermsOfUseError()
        }
    }

    /**
     * NONE shows nothing. Both "copied" types map to SUCCESS and every other type to ERROR. For
     * example, LEGAL_NOTICE_ERROR gives ERROR severity with the dialog_no_internet text. A type
     * missing from the second when gets a null message, so no toast appears.
     */
    private fun showToast(toastType: AboutTheAppSettingsViewModel.ToastType) {
        if (toastType == AboutTheAppSettingsViewModel.ToastType.NONE) {
            return
        }

        val severity = when (toastType) {
            AboutTheAppSettingsViewModel.ToastType.APP_INFORMATION_COPIED -> SeverityType.SUCCESS
            AboutTheAppSettingsViewModel.ToastType.SUPPORT_ID_COPIED -> SeverityType.SUCCESS
            else -> SeverityType.ERROR
        }

        val messageRes = when (toastType) {
            AboutTheAppSettingsViewModel.ToastType.APP_INFORMATION_COPIED -> R.string.toast_copied_into_clipboard
            AboutTheAppSettingsViewModel.ToastType.SUPPORT_ID_COPIED -> R.string.toast_copied_into_clipboard
            AboutTheAppSettingsViewModel.ToastType.PRIVACY_POLICY_ERROR -> R.string.dialog_no_internet
            AboutTheAppSettingsViewModel.ToastType.TERM_OF_USE_ERROR -> R.string.dialog_no_internet
            AboutTheAppSettingsViewModel.ToastType.LEGAL_NOTICE_ERROR -> R.string.dialog_no_internet
            else -> null
        }

        messageRes?.let {
            SyladexToast.makeText(
                requireActivity(),
                _localizer.getString(it),
                0,
                severity,
            ).show()
        }
    }

    /**
     * Android plural rules in English do not pick a "zero" form for 0, so 0 uses the separate
     * zeroRes string. For example, an empty list shows number_accepted_agreements_zero. A list of
     * 3 calls getQuantityString(pluralRes, 3, 3): the first 3 picks the plural form and the second
     * fills the format argument.
     */
    private fun updateAcceptedAgreements(acceptedAgreements: List<AgreementType>) {
        fun getValue(
            quantity: Int,
            pluralRes: Int,
            zeroRes: Int,
        ): String {
            return when (quantity) {
                0 -> _localizer.getString(zeroRes)

                else -> {
                    _localizer.context.resources.getQuantityString(pluralRes, quantity, quantity)
                }
            }
        }

        // The plural resource is used only for counts of one or more.
        val pluralRes = R.plurals.number_accepted_agreements
        val zeroRes = R.string.number_accepted_agreements_zero

        val numberOfAcceptedAgreements: Int = acceptedAgreements.size

        val numberOfAcceptedAgreementsFormatted =
            getValue(
                numberOfAcceptedAgreements,
                pluralRes,
                zeroRes,
            )

        _preferenceAcceptedAgreements.summary = numberOfAcceptedAgreementsFormatted
    }

    private fun showAcceptedAgreementsDialog(acceptedAgreements: List<AgreementType>) {
        // The items keep the order of acceptedAgreements, so a tapped row's position can index
        // straight back into that list in the result listener.
        val items =
            acceptedAgreements
                .map {
                    _agreementTypeStringProvider.getReadableName(it).toString()
                }.toList()

        val agreementsAdapter =
            StringAdapter(
                requireActivity(),
                R.layout.item_accepted_agreement_string,
                StringAdapterProvider(items),
            )

        // The dialog is non-modal and has no cancel button. Its width is limited by the float from
        // popupImageGalleryDialogSize.
        SyladexPopupListDialog
            .Builder(requireActivity(), agreementsAdapter)
            .setModal(false)
            .setWidthRestrictionCoeff(requireActivity().getResourceValue(R.dimen.popupImageGalleryDialogSize).float)
            .showCancelButton(false)
            .setResultListener { result ->
                if (result.type == DialogResultType.OK) {
                    // Assumes result.itemId is the tapped row's position in items. An index
                    // outside acceptedAgreements would throw IndexOutOfBoundsException.
                    val selectedAgreement = acceptedAgreements[result.itemId]
                    InfoDialogHelper.showDialogTermOfUsage(requireActivity(), selectedAgreement, null)
                }
            }.show()
    }

    private fun showHiddenSettingsDialog(hiddenSettings: AboutTheAppSettingsViewModel.HiddenSettings) {
        // These lateinit locals are captured by the click listener before they are assigned. They
        // are set after build() and before show(), so they hold the checkbox views by the time
        // onClick can run.
        lateinit var checkedBoxEnableMultitran: View
        lateinit var checkedBoxEnableYandex: View

        val dialog =
            SyladexCustomLayoutDialog
                .Builder(requireActivity())
                .layout(R.layout.dialog_hidden_settings)
                .lightFont(false)
                .restrictWidth(requireActivity().getResourceValue(R.dimen.popupInfoDialogSize).float)
                .addClickableView(R.id.btPositive)
                .setResultListener(
                    object : SyladexCustomLayoutDialog.OnDialogClickListener {
                        override fun onClick(
                            dialog: Dialog,
                            resultCode: Int,
                        ) {
                            // Only btPositive reads the checkboxes. Any other result code produces
                            // false to false, and updateHiddenSettings is still called, so both
                            // flags are cleared.
                            val (multitranFlag, yandexFlag) =
                                when (resultCode) {
                                    R.id.btPositive -> {
                                        // The cast throws ClassCastException if
                                        // dialog_hidden_settings has a different view type under
                                        // this ID.
                                        val multitranFlag = (checkedBoxEnableMultitran as RoundedCheckbox).isChecked
                                        val yandexFlag = (checkedBoxEnableYandex as RoundedCheckbox).isChecked
                                        multitranFlag to yandexFlag
                                    }

                                    else -> false to false
                                }

                            // A new HiddenSettings is built from the two flags and sent back to
                            // the view model.
                            _viewModel.updateHiddenSettings(
                                AboutTheAppSettingsViewModel.HiddenSettings(
                                    enableMultitran = multitranFlag,
                                    enableYandex = yandexFlag,
                                ),
                            )
                        }
                    },
                ).build()

        // Checkboxes
        checkedBoxEnableMultitran = dialog.findViewById(R.id.checkbox_enable_multitran)
        (checkedBoxEnableMultitran as RoundedCheckbox).isChecked = hiddenSettings.enableMultitran

        // Both checkboxes are pre-checked from the incoming settings, so an untouched positive
        // click keeps the current values.
        checkedBoxEnableYandex = dialog.findViewById(R.id.checkbox_enable_yandex)
        (checkedBoxEnableYandex as RoundedCheckbox).isChecked = hiddenSettings.enableYandex

        // The dialog is shown only after both checkbox references are assigned, which is what the
        // captured lateinit locals need.
        dialog.show()
    }
}
