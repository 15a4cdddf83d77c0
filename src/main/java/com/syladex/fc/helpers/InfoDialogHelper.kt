/*
 * Turns translation failures, agreement prompts and usage-limit notices into on-screen feedback.
 * Recoverable translation errors become short toasts, a missing translator key opens a key-entry
 * dialog fragment, and agreements and premium limits use popup dialogs. Every dependency is read
 * through getters from the application singleton, so the object keeps no state of its own, but the
 * application instance must exist before any call. showTranslationErrorDialog is the main entry
 * point: it picks a presentation by error code and then logs the error message whichever branch
 * ran.
 */
package com.syladex.fc.helpers

import K2.TranslationErrorCode

import U2.Localizer
import app.util2.Logger as Log
import U2.TranslationError
import U2.Utils

import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.syladex.fc.R
import com.syladex.fc.agreements.AgreementManager
import com.syladex.fc.agreements.AgreementType
import com.syladex.fc.agreements.AndroidAgreementTypeStringProvider
import com.syladex.fc.counters.AndroidTimersCounterStringProvider
import com.syladex.fc.counters.TimersCounterType
import com.syladex.fc.data_layer.repositories.ApiKeysRepository
import com.syladex.fc.dialogs.SyladexPopupDialog
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.domain.states.ApiKeysGlobalState
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.editing_dialog.NeedEnterDeepLApiKeyDialog
import com.syladex.fc.editing_dialog.NeedEnterYandexApiKeyDialog
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.wrappers.TranslationErrorCodeStringProvider

object InfoDialogHelper {
    private val _application: MainApplication
        get() = MainApplication.application!!
    private val _localizer: Localizer
        get() = _application.localizer
    private val _log: Log
        get() = _application.log
    private val _apiKeysRepository: ApiKeysRepository
        get() = _application.generalProvider.repositoriesProvider.apiKeysRepository
    private val _apiKeysGlobalState: ApiKeysGlobalState
        get() = _application.generalProvider.domainProvider.states.apiKeysGlobalState

    fun showTranslationErrorDialog(
        activity: FragmentActivity,
        translatorType: TranslatorType,
        translationError: TranslationError,
        what: String = ""
    ) {
        // Three codes get their own handling; any other code falls through to a toast built from
        // the code's localized description plus the raw message.
        when (translationError.code) {
            // The what argument is used only by this branch, where it is formatted into the
            // not-found toast text.
            TranslationErrorCode.ERR_CANNOT_FIND_TRANSLATION -> showDialogCanFindTranslation(activity, what)
            TranslationErrorCode.ERR_NO_INTERNET_CONNECTION -> showDialogNoInternetConnection(activity)
            TranslationErrorCode.ERR_KEY_NOT_SET -> showDialogNeedToAddTranslationApiKey(activity, translatorType)
            else -> showErrorDialog(activity, translationError)
        }
        // Runs after the user-facing feedback for every code, including the three codes with their
        // own handling.
        _log.error("cannot translate: ${translationError.message}")
    }

    /**
     * The listener decides the dialog's mode. With a listener, the user must tick an accept
     * checkbox and the agreement is recorded before the listener runs. Without one, the text is
     * shown read-only with a single OK button.
     */
    fun showDialogTermOfUsage(
        activity: FragmentActivity,
        agreementType: AgreementType,
        onAcceptListener: Runnable? = null
    ) {
        // The agreement text is required: the !! throws if the provider returns null for this
        // agreement type. Width is capped by a dimension resource resolved against the activity.
        SyladexPopupDialog.Builder(activity)
            .content(AndroidAgreementTypeStringProvider(_localizer).getAgreementText(agreementType)!!)
            .restrictWidth(
                Utils.getTypedValue(
                    activity,
                    R.dimen.popupImageGalleryDialogSize
                ).float
            )
            .smallFont(true)
            .let {
                if (onAcceptListener != null) {
                    it
                        .acceptCheckBox(_localizer.getString(R.string.accept_agreement_checkbox))
                        .positiveButtonText(_localizer.getString(R.string.dialog_button_continue))
                        .negativeButtonText(_localizer.getString(R.string.dialog_decline_button))
                        .onPositive { result ->
                            if (result.result == SyladexPopupDialog.DialogClickResultEnum.OK) {
                                // Recorded only on an OK result, and before the callback, so any
                                // code run by the listener comes after the acceptance is stored.
                                AgreementManager.getInstance().setAccepted(agreementType)
                                onAcceptListener.run()
                            }
                        }
                } else it.positiveButtonText(_localizer.getString(R.string.dialog_ok_button))
            }
            .show()
    }

    /**
     * Shows the restriction text for the counter type that hit its limit; the !! throws if no text
     * exists for that type. The explore button does nothing but run purchaseListener.
     */
    fun showDialogForReachingLimits(
        activity: FragmentActivity,
        type: TimersCounterType,
        purchaseListener: Runnable
    ) {
        UnlockPremiumFeatureDialog.Builder(activity)
            .content(AndroidTimersCounterStringProvider(_localizer).getRestrictionText(type)!!)
            .setExploreButtonText(
                _localizer.getString(R.string.dialog_explore_premium_features_button_text)
                )
            .restrictWidth(
                Utils.getTypedValue(
                    activity,
                    R.dimen.popupInfoDialogSize
                ).float
            )
            .supportAutoLink(true)
            .setExploreButtonListener { purchaseListener.run() }
            .build()
            .show()
    }

    /**
     * A network failure is reported as a short ERROR-severity toast, not a dialog.
     */
    private fun showDialogNoInternetConnection(activity: FragmentActivity) {
        SyladexToast.makeText(
            activity,
            _localizer.getString(R.string.toast_message_can_not_get_translation),
            Toast.LENGTH_SHORT,
            SeverityType.ERROR
        ).show()
    }

    /**
     * Public, so callers can prompt for a key directly. Translator types other than the two
     * handled here produce no UI.
     */
    fun showDialogNeedToAddTranslationApiKey(activity: FragmentActivity, translatorType: TranslatorType) {
        when(translatorType) {
            TranslatorType.YANDEX -> showDialogNeedToAddYandexDictionaryApiKey(activity)
            TranslatorType.DEEPL -> showDialogNeedToAddDeepLDictionaryApiKey(activity)
            else -> {}
        }
    }

    private fun showDialogNeedToAddDeepLDictionaryApiKey(activity: FragmentActivity) {
        // Shown through the activity's support fragment manager under a fixed tag that matches the
        // dialog class name.
        NeedEnterDeepLApiKeyDialog.newInstance()
            .show(activity.supportFragmentManager, "NeedEnterDeepLApiKeyDialog")
    }

    private fun showDialogNeedToAddYandexDictionaryApiKey(activity: FragmentActivity) {
        NeedEnterYandexApiKeyDialog.newInstance()
            .show(activity.supportFragmentManager, "NeedEnterYandexApiKeyDialog")
    }

    /**
     * Uses WARNING severity, unlike the ERROR toasts for the other failures, and formats what into
     * the string resource.
     */
    private fun showDialogCanFindTranslation(activity: FragmentActivity, what: String) {
        SyladexToast.makeText(
            activity,
            _localizer.getString(
                R.string.toast_message_can_not_find_translation,
                what
            ),
            Toast.LENGTH_SHORT,
            SeverityType.WARNING
        ).show()
    }

    /**
     * Builds the toast text from the code's localized description and, when a message is present,
     * appends the message in quotes after a blank line. For example, description Server error with
     * message timeout becomes Server error, a blank line, then "timeout".
     */
    private fun showErrorDialog(activity: FragmentActivity, error: TranslationError) {
        var errorTitle = TranslationErrorCodeStringProvider(_localizer).getString(error.code)
        if (error.message != null) {
            errorTitle += "\n\n\"${error.message}\""
        }

        SyladexToast.makeText(
            activity,
            errorTitle,
            Toast.LENGTH_SHORT,
            SeverityType.ERROR
        ).show()
    }
}
