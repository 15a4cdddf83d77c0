/*
 * Turns translation errors, usage limits and agreement prompts into toasts, popups or fragment
 * dialogs for a FragmentActivity. The helpers get the localizer, logger and agreement manager from
 * the MainApplication dependencies, reached through the activity's application context.
 * showTranslationErrorDialog picks a presenter by error code and then logs the error.
 * showDialogTermOfUsage saves acceptance through the agreement manager before it calls the
 * caller's listener.
 */
package com.syladex.fc.presentation.core.helpers

import android.content.Context
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.syladex.fc.domain.enums.ErrorCode
import app.util2.CodedError
import app.util2.Localizer
import app.util2.Logger
import app.util2.getResourceValue

import com.syladex.fc.R
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager
import com.syladex.fc.infrastructure.managers.agreements.AndroidAgreementTypeStringProvider
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.presentation.dialogfragments.enter_api_keys.NeedEnterDeepLApiKeyDialog
import com.syladex.fc.presentation.dialogfragments.enter_api_keys.NeedEnterYandexApiKeyDialog
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.enums.TranslatorType
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.wrappers.TranslationErrorCodeStringProvider
import com.syladex.fc.services.counters.AndroidTimersCounterStringProvider
import com.syladex.fc.services.counters.enums.TimersCounterType

import ui.DialogButtonHelper

object InfoDialogHelper {

    fun showTranslationErrorDialog(
        activity: FragmentActivity,
        translatorType: TranslatorType,
        translationError: CodedError,
        what:String = ""
    ) {
        // The error code picks the presenter. For example, ERR_KEY_NOT_SET with a DeepL translator
        // opens the DeepL key dialog, and any code not listed here falls through to the generic
        // error toast.
        when(translationError.errorCode) {
            ErrorCode.ERR_CANNOT_FIND_TRANSLATION -> showDialogCanFindTranslation(activity, what)
            ErrorCode.ERR_NO_INTERNET_CONNECTION -> showDialogNoInternetConnection(activity)
            ErrorCode.ERR_KEY_NOT_SET -> showDialogNeedToAddTranslationApiKey(activity, translatorType)
            else -> showErrorDialog(activity, translationError)
        }
        // This runs after every branch, the toast branches included. When message2 is null, the
        // string template writes the text "null".
        getLog(activity).error("cannot translate: ${translationError.message2}")
    }

    /**
     * The restriction text is force-unwrapped, so a counter type without text throws
     * NullPointerException before any dialog appears. purchaseListener runs only from the explore
     * button.
     */
    fun showDialogForReachingLimits(activity: FragmentActivity, type: TimersCounterType, purchaseListener: Runnable) {
        val titleMap = AndroidTimersCounterStringProvider(getLocalizer(activity))
        UnlockPremiumFeatureDialog.Builder(activity)
            .content(titleMap.getRestrictionText(type)!!)
            .changePremiumImage(R.drawable.premium_feature_unlimited_translations)
            .setExploreButtonText(getLocalizer(activity).getString(R.string.dialog_explore_premium_features_button_text))
            .restrictWidth(activity.getResourceValue(R.dimen.popupInfoDialogSize).float)
            .supportAutoLink(true)
            .setExploreButtonListener { purchaseListener.run() }
            .build()
            .show()
    }

    fun showDialogTermOfUsage(activity: FragmentActivity, agreementType: AgreementType, onAcceptListener: Runnable? = null) {
        val titleMap = AndroidAgreementTypeStringProvider(getLocalizer(activity))
        val builder = SyladexPopupDialog.Builder(activity)
            .content(titleMap.getAgreementText(agreementType)!!)
            .restrictWidth(activity.getResourceValue(R.dimen.popupImageGalleryDialogSize).float)
            .smallFont(true)

        // With a listener, the dialog gets an accept checkbox and continue and decline buttons.
        // Without one, it is read-only and has a single OK button.
        if (onAcceptListener != null) {
            val checkBoxBuilder = builder
                .acceptCheckBox(getLocalizer(activity).getString(R.string.accept_agreement_checkbox))
            val continueBuilder = DialogButtonHelper
                .setContinueButton(getLocalizer(activity), R.string.dialog_button_continue, "getString(...)", checkBoxBuilder)
            DialogButtonHelper
                .setDeclineButton(getLocalizer(activity), R.string.dialog_decline_button, "getString(...)", continueBuilder)
                .onPositive {
                    // Acceptance is stored before the listener runs, so code in the listener
                    // already sees the agreement as accepted.
                    getAgreementManager(activity).setAccepted(agreementType)
                    onAcceptListener.run()
                }
        } else {
            builder.positiveButtonText(getLocalizer(activity).getString(R.string.dialog_ok_button))
        }
        builder.show()
    }

    private fun getAgreementManager(context: Context): AgreementManager {
        val mainApplication = getApplication(context)
        return mainApplication.dependencies.infrastructure.managers.agreementManager
    }

    private fun getApplication(context: Context): MainApplication {
        // This cast throws ClassCastException if the application object is not a MainApplication,
        // so every helper that uses it depends on that setup.
        return context.applicationContext as MainApplication
    }

    private fun getLocalizer(context: Context): Localizer {
        val mainApplication = getApplication(context)
        return mainApplication.dependencies.localizer
    }

    private fun getLog(context: Context): Logger {
        val mainApplication = getApplication(context)
        return mainApplication.dependencies.log
    }

    private fun showDialogCanFindTranslation(
        activity: FragmentActivity,
        what: String
    ) {
        // The what text is passed as the format argument of the message. It defaults to an empty
        // string when the caller gives none.
        SyladexToast.makeText(
            activity,
            getLocalizer(activity).getString(
                R.string.toast_message_can_not_find_translation,
                what
            ),
            Toast.LENGTH_SHORT,
            SeverityType.WARNING
        ).show()
    }

    fun showDialogNeedToAddTranslationApiKey(
        activity: FragmentActivity,
        translatorType: TranslatorType
    ) {
        // Translator types other than DEEPL and YANDEX show nothing here. A missing-key error for
        // them produces only the log line.
        when(translatorType) {
            TranslatorType.DEEPL -> showDialogNeedToAddDeepLDictionaryApiKey(activity)
            TranslatorType.YANDEX -> showDialogNeedToAddYandexDictionaryApiKey(activity)
            else -> {}
        }
    }

    private fun showDialogNeedToAddDeepLDictionaryApiKey(activity: FragmentActivity) {
        val manager = activity.supportFragmentManager
        NeedEnterDeepLApiKeyDialog.show(manager)
    }

    private fun showDialogNeedToAddYandexDictionaryApiKey(activity: FragmentActivity) {
        val manager = activity.supportFragmentManager
        NeedEnterYandexApiKeyDialog.show(manager)
    }

    private fun showDialogNoInternetConnection(activity: FragmentActivity) {
        SyladexToast.makeText(
            activity,
            getLocalizer(activity).getString(R.string.toast_message_can_not_get_translation),
            Toast.LENGTH_SHORT,
            SeverityType.ERROR
        ).show()
    }

    private fun showErrorDialog(activity: FragmentActivity, error: CodedError) {
        // The cast throws if errorCode is not an ErrorCode. When message2 is present, it is
        // appended in quotes after a blank line, for example the mapped text, then a blank line,
        // then "quota exceeded" in quotes.
        var errorMessage = TranslationErrorCodeStringProvider(getLocalizer(activity)).getString(error.errorCode as ErrorCode)
        error.message2?.let {
            errorMessage += "\n\n\"$it\""
        }

        SyladexToast.makeText(
            activity,
            errorMessage,
            Toast.LENGTH_SHORT,
            SeverityType.ERROR
        ).show()

    }
}
