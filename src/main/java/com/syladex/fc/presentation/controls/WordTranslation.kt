/*
 * Sends a word-translation request to one of four translator dialogs chosen by TranslatorType, and
 * first makes sure the user has accepted that service's terms of use. In the background it also
 * works out which translators support the current language pair. The translator objects, the
 * progress dialog they share and the coroutine scope are all created lazily on first use.
 * startRequestingPossibleTranslators computes the list on an IO scope and stores it in a replayed
 * property. isPossibleToGetTranslationAsync reads that property, or waits for its first non-null
 * value, and hands the list to its callback on the main thread.
 */
package com.syladex.fc.presentation.controls

import android.os.Looper
import android.widget.Toast

import com.syladex.fc.R
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.domain.use_cases.CheckTranslationApiAvailability
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.presentation.core.helpers.InfoDialogHelper
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity
import com.syladex.fc.presentation.dialogs.popup.SyladexToast
import com.syladex.fc.presentation.dialogs.progress.ProgressDialog
import com.syladex.fc.presentation.dialogs.translation.BaseTranslation
import com.syladex.fc.presentation.dialogs.translation.DeepLTranslation
import com.syladex.fc.presentation.dialogs.translation.GoogleFreeTranslation
import com.syladex.fc.presentation.dialogs.translation.MultitranTranslation
import com.syladex.fc.presentation.dialogs.translation.YandexTranslation
import com.syladex.fc.presentation.enums.SeverityType
import com.syladex.fc.presentation.enums.TranslatorType
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.interfaces.IProgressDialog
import com.syladex.fc.services.counters.TranslationUsingTimesCounter

import com.syladex.core.languages.LanguageType
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.Localizer
import app.util2.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class WordTranslation(
    private val application: MainApplication,
    private val activityWrapper: ISupportLanguageOperationActivity,
    private val purchaseListener: Runnable,
    private val agreementManager: AgreementManager,
    private val preferences: PreferenceParams,
    private val translationService: TranslatorService,
    private val checkTranslationApiAvailability: CheckTranslationApiAvailability,
    private val translationTimerCounter: TranslationUsingTimesCounter,
    private val log: Logger
)  {

    private val localizer: Localizer = activityWrapper.localizer
    /**
     * One progress dialog instance is passed to all four translators, so they all show the same
     * dialog.
     */
    private val progressDialog: IProgressDialog by lazy { ProgressDialog(activityWrapper.activity) }
    private val multitranTranslation: MultitranTranslation by lazy {
        MultitranTranslation(
            activityWrapper,
            preferences,
            purchaseListener,
            translationTimerCounter,
            progressDialog
        )
    }
    private val yandexTranslation: YandexTranslation by lazy {
        YandexTranslation(
            activityWrapper,
            preferences,
            translationService,
            checkTranslationApiAvailability,
            purchaseListener,
            translationTimerCounter,
            progressDialog,
            log
        )
    }
    private val googleFreeTranslation: GoogleFreeTranslation by lazy {
        GoogleFreeTranslation(
            activityWrapper,
            preferences,
            purchaseListener,
            translationTimerCounter,
            progressDialog
        )
    }
    private val deepLTranslation: DeepLTranslation by lazy {
        DeepLTranslation(
            activityWrapper,
            translationService,
            checkTranslationApiAvailability,
            purchaseListener,
            translationTimerCounter,
            progressDialog,
            log
        )
    }
    /**
     * Building the pairs reads every lazy translator property, so the first access to this map
     * constructs all four translator objects at once.
     */
    private val translations: Map<TranslatorType, BaseTranslation> by lazy {
        mutableMapOf<TranslatorType, BaseTranslation> (
            Pair(TranslatorType.MULTITRAN, multitranTranslation),
            Pair(TranslatorType.YANDEX, yandexTranslation),
            Pair(TranslatorType.GOOGLE_FREE, googleFreeTranslation),
            Pair(TranslatorType.DEEPL, deepLTranslation)
        )
    }

    /**
     * Each key of translations needs an entry here, because getTranslation reads it with a
     * non-null assertion.
     */
    private val translatorTypeToAgreement: Map<TranslatorType, AgreementType> = mapOf(
        Pair(TranslatorType.YANDEX, AgreementType.YANDEX_DICTIONARY),
        Pair(TranslatorType.MULTITRAN, AgreementType.MULTITRAN_COM),
        Pair(TranslatorType.GOOGLE_FREE, AgreementType.GOOGLE_TRANSLATOR),
        Pair(TranslatorType.DEEPL, AgreementType.DEEPL_TRANSLATOR)
    )

    /**
     * The order of this list is the order of the published list of available translators.
     */
    private val supportedTranslatorTypes = listOf(
        TranslatorType.MULTITRAN,
        TranslatorType.YANDEX,
        TranslatorType.GOOGLE_FREE,
        TranslatorType.DEEPL
    )

    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling the others in the scope.
     */
    private val job by lazy {
        SupervisorJob()
    }

    private val scope by lazy {
        CoroutineScope(Dispatchers.IO + job)
    }

    /**
     * After the job is cancelled, coroutines already running in the scope are cancelled and new
     * launches into it do not run their bodies, so pending callbacks are dropped.
     */
    fun destroy() {
        job.cancel()
    }

    fun getTranslation(srcControls: WordControl?, translatorType: TranslatorType) {
        if (srcControls != null) {
            val translation = translations.get(translatorType)
            // A request is ignored while a translation of the same type is still running, so
            // repeated taps do not start overlapping requests.
            if (translation != null && !translation.inProgress.get()) {
                val type = translatorTypeToAgreement.get(translatorType)!!
                if (agreementManager.isAccepted(type)) {
                    translation.translate(srcControls)
                } else {
                    // If the terms are not yet accepted, the translation runs only from the
                    // dialog's callback.
                    InfoDialogHelper.showDialogTermOfUsage(activityWrapper.activity, type) {
                        translation.translate(srcControls)
                    }
                }
            }
        } else {
            // A null control means there is nothing to translate, so the user gets a warning toast
            // instead.
            SyladexToast.makeText(
                activityWrapper.activity,
                localizer.getString(R.string.toast_message_both_words_are_empty),
                Toast.LENGTH_LONG,
                SeverityType.WARNING
            ).show()
        }
    }

    /**
     * Returns false if the visibility provider hides Yandex or Multitran, or if the type has no
     * translator in the map. Otherwise it asks the translator whether it supports the language
     * pair.
     */
    suspend fun isPossibleToGetTranslation(translatorType: TranslatorType): Boolean {
        var result = false
        val languageSetting = activityWrapper.recoverLanguages()
        // The pair is the language in the FIRST slot and the partner configured for it.
        val firstLanguage = languageSetting.getBySlot(LanguageSide.FIRST)
        val secondLanguage = languageSetting.getPartner(firstLanguage)
        val language = LanguageType.getById(firstLanguage.code)
        val partnerLanguage = LanguageType.getById(secondLanguage.code)

        val visibilityControlsProvider =
            application.dependencies.domain.services.visibilityControlsProvider

        if (translatorType == TranslatorType.YANDEX && !visibilityControlsProvider.isShowYandexApi())
            return false
        if (translatorType == TranslatorType.MULTITRAN && !visibilityControlsProvider.isShowMultitran())
            return false

        translations.get(translatorType)?.let { translator ->
            result = translator.isTranslationSupported(language, partnerLanguage)
        }
        return result
    }

    /**
     * A null value means the list has not been computed yet. A list, even an empty one, means the
     * computation has finished.
     */
    private val isPossibleToGetTranslations: ReplayedLiveProperty<List<TranslatorType>?> =
        ReplayedLiveProperty(scope, null)

    // Waits until the list of available translators has been computed
    private suspend fun getPossibleTranslators(): List<TranslatorType> {
        // Fast path: return the list at once if it is already available.
        isPossibleToGetTranslations.value?.let { return it }
        // Suspends until startRequestingPossibleTranslators publishes a non-null list.
        return isPossibleToGetTranslations.flow.first { types -> types != null } ?: emptyList()
    }

    fun isPossibleToGetTranslationAsync(callback: (List<TranslatorType>) -> Unit) {
        // When the list is already known, the callback runs synchronously on the main thread, or
        // is dispatched to Main from any other thread.
        isPossibleToGetTranslations.value?.let { translatorTypes ->
            if (Looper.myLooper() == Looper.getMainLooper()) callback.invoke(translatorTypes)
            else scope.launch(Dispatchers.Main.immediate) { callback.invoke(translatorTypes) }
            return
        }
        // Otherwise the wait happens on the IO scope and only the callback switches to Main. If
        // startRequestingPossibleTranslators is never called, this coroutine waits until destroy
        // cancels it.
        scope.launch {
            val translatorTypes = getPossibleTranslators()
            withContext(Dispatchers.Main.immediate) { callback.invoke(translatorTypes) }
        }
    }

    fun startRequestingPossibleTranslators() {
        // Each type is checked in turn. For example, if Yandex is hidden and DeepL does not
        // support the pair, the result is [MULTITRAN, GOOGLE_FREE], provided both of those support
        // it.
        scope.launch {
            val possibleTranslations = mutableListOf<TranslatorType>()
            supportedTranslatorTypes.forEach { translatorType ->
                if (isPossibleToGetTranslation(translatorType)) possibleTranslations.add(translatorType)
            }
            // Setting the value releases every caller suspended in getPossibleTranslators.
            isPossibleToGetTranslations.value = possibleTranslations
        }
    }

}
