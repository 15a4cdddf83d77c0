/*
 * Routes word-translation requests from the editing screen to one of four translator backends, and
 * works out in the background which translators can serve the current language pair. A request
 * runs only after its usage agreement is accepted. All backends are built lazily and share one
 * progress dialog. startRequestingPossibleTranslators fills a replayed property on a
 * Default-dispatcher scope, and isPossibleToGetTranslationAsync reads that value or waits for its
 * first non-null value, then hands the list back on the main thread. destroy cancels the job
 * behind that scope, so coroutines launched in it afterwards are cancelled at once.
 */
package com.syladex.fc.editing

import android.os.Looper
import android.widget.Toast

import com.syladex.fc.R
import com.syladex.fc.agreements.AgreementManager
import com.syladex.fc.agreements.AgreementType
import com.syladex.fc.counters.TranslationUsingTimesCounter
import com.syladex.fc.dialogs.SyladexToast
import com.syladex.fc.dialogs.ProgressDialog
import com.syladex.fc.dialogs.interfaces.IProgressDialog
import com.syladex.fc.editing.dialogs.BaseTranslation
import com.syladex.fc.editing.dialogs.DeepLTranslation
import com.syladex.fc.editing.dialogs.GoogleFreeTranslation
import com.syladex.fc.editing.dialogs.MultitranTranslation
import com.syladex.fc.editing.dialogs.YandexTranslation
import com.syladex.fc.helpers.InfoDialogHelper
import com.syladex.fc.infrastructure.services.translations.TranslatorService
import com.syladex.fc.main.ISupportLanguageOperationActivity
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.use_cases.CheckTranslationApiAvailability
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.presentation.enums.SeverityType

import U2.Localizer
import app.util2.Logger
import z2.LanguageId
import z2.LanguageIndex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class WordTranslation(
    application: MainApplication,
    activityWrapper: ISupportLanguageOperationActivity,
    purchaseListener: Runnable,
    translationService: TranslatorService,
    checkTranslationApiAvailability: CheckTranslationApiAvailability,
    translationTimerCounter: TranslationUsingTimesCounter,
    log: Logger,
) {
    private val _application: MainApplication = application
    private val _localizer: Localizer = activityWrapper.localizer
    private val _activityWrapper: ISupportLanguageOperationActivity = activityWrapper
    private val _purchaseListener: Runnable = purchaseListener
    private val _translationService = translationService
    private val _checkTranslationApiAvailability = checkTranslationApiAvailability
    private val _translationTimerCounter = translationTimerCounter
    private val _log = log

    /**
     * Created with the activity only on first use, and passed to every backend, so they all report
     * progress through this one dialog.
     */
    private val _progressDialog: IProgressDialog by lazy { ProgressDialog(_activityWrapper.activity) }
    private val _multitranTranslation by lazy { MultitranTranslation(_activityWrapper, PreferenceParams.getInstance(), _purchaseListener, _translationTimerCounter, _progressDialog) }
    private val _yandexTranslation by lazy { YandexTranslation(_activityWrapper, PreferenceParams.getInstance(), _translationService, _checkTranslationApiAvailability, _purchaseListener, _translationTimerCounter, _progressDialog, _log) }
    private val _googleFreeTranslation by lazy { GoogleFreeTranslation(_activityWrapper, PreferenceParams.getInstance(), _purchaseListener, _translationTimerCounter, _progressDialog) }
    private val _deepLTranslation by lazy { DeepLTranslation(_activityWrapper, _translationService, _checkTranslationApiAvailability, _purchaseListener, _translationTimerCounter, _progressDialog, _log) }


    /**
     * The first read of this map forces all four lazy backends to be constructed, even if only one
     * translator type is requested.
     */
    private val _translations: Map<TranslatorType, BaseTranslation> by lazy {
        linkedMapOf(
            TranslatorType.MULTITRAN to _multitranTranslation,
            TranslatorType.YANDEX to _yandexTranslation,
            TranslatorType.GOOGLE_FREE to _googleFreeTranslation,
            TranslatorType.DEEPL to _deepLTranslation
        )
    }

    /**
     * getTranslation reads this with !!, so every key in _translations needs an entry here.
     */
    private val _translatorTypeToAgreement: Map<TranslatorType, AgreementType> = mapOf(
        TranslatorType.YANDEX to AgreementType.YANDEX_DICTIONARY,
        TranslatorType.MULTITRAN to AgreementType.MULTITRAN_COM,
        TranslatorType.GOOGLE_FREE to AgreementType.GOOGLE_TRANSLATOR,
        TranslatorType.DEEPL to AgreementType.DEEPL_TRANSLATOR
    )

    /**
     * The order in which availability is checked, and so the order of the list published to
     * callers.
     */
    private val _supportedTranslatorTypes: List<TranslatorType> = listOf(TranslatorType.MULTITRAN, TranslatorType.YANDEX, TranslatorType.GOOGLE_FREE, TranslatorType.DEEPL)

    private val _job : Job by lazy { Job() }
    private val scope : CoroutineScope by lazy { CoroutineScope(Dispatchers.Default + _job) }
    /**
     * Null means the available translators have not been computed yet. A non-null list, even an
     * empty one, means the check has finished.
     */
    private val isPossibleToGetTranslations = ReplayedLiveProperty<List<TranslatorType>?>(scope, null)

    // Waits until the list of available translators has been computed
    private suspend fun getPossibleTranslators(): List<TranslatorType> {
        // Fast path: if the list is already published, it is returned without suspending.
        val possibleTranslators: List<TranslatorType>? = isPossibleToGetTranslations.value
       // Suspends until the first non-null emission. first with this predicate only yields a
       // non-null list, so the elvis fallback just satisfies the nullable type.
       return possibleTranslators ?: isPossibleToGetTranslations.flow.first {
           it != null
        } ?: emptyList()
    }

    fun destroy() {
        _job.cancel()
    }

    /**
     * With null controls it only shows a warning toast. Otherwise it hands the controls to the
     * backend for translatorType, once that backend's agreement is accepted.
     */
    fun getTranslation(srcControls: WordControl?, translatorType: TranslatorType) {
        if (srcControls == null) {
            val msg =
                _localizer.getString(R.string.toast_message_both_words_are_empty)

            SyladexToast.makeText(
                _activityWrapper.activity,
                msg,
                Toast.LENGTH_LONG,
                SeverityType.WARNING
            ).show()
            return
        } else {
            val translation = _translations[translatorType]
            // Returns silently for a type with no backend, or while that backend is still working,
            // so repeated taps start no duplicate request.
            if(translation == null || translation.inProgress.get()) { return }
            val agreementType = _translatorTypeToAgreement[translatorType]!!
           // If the agreement is already accepted, translation starts at once. If not, translate
           // is passed as the callback of the terms-of-usage dialog.
           if(AgreementManager.getInstance().isAccepted(agreementType)) {
               translation.translate(srcControls)
               return
           } else {
               InfoDialogHelper.showDialogTermOfUsage(_activityWrapper.activity, agreementType) {
                   translation.translate(srcControls)
               }
           }
        }
    }

    /**
     * Takes the first language of the stored pair as main and the other as foreign. Yandex and
     * Multitran must also be enabled by the visibility helper. For example, if Yandex is hidden,
     * this returns false without asking the backend. Otherwise the backend decides for the
     * main-to-foreign pair. A missing backend yields false through the == true check.
     */
    suspend fun isPossibleToGetTranslation(translatorType: TranslatorType): Boolean {
        val languagePair = _activityWrapper.recoverLanguages()
        val mainLanguage = languagePair.getLanguage(LanguageIndex.FIRST)
        val foreignLanguage = languagePair.getOtherLanguage(mainLanguage)
        val mainId = LanguageId.of(mainLanguage.id)
        val foreignId = LanguageId.of(foreignLanguage.id)
        when(translatorType) {
            TranslatorType.YANDEX -> {
                if(!_application.generalProvider.domainProvider.services.translationVisibilityHelper.isShowYandexApi()) {
                    return false
                }
            }
            TranslatorType.MULTITRAN -> {
                if(!_application.generalProvider.domainProvider.services.translationVisibilityHelper.isShowMultitran()) {
                    return false
                }
            }
            else -> {}
        }
        val translator = _translations[translatorType]
        return translator?.isTranslationSupported(mainId, foreignId) == true
    }

    /**
     * If the list is known, the callback runs right away when already on the main looper, or is
     * posted to Main otherwise. If not, a background coroutine waits for the list and then
     * switches to Main. Either way the callback runs on the main thread, and it never fires if the
     * list is never published.
     */
    fun isPossibleToGetTranslationAsync(callback: (List<TranslatorType>) -> Unit) {
        val translators = isPossibleToGetTranslations.value
        if(translators != null) {
           if(Looper.myLooper() == Looper.getMainLooper()) {
               callback(translators)
           } else {
               scope.launch(Dispatchers.Main.immediate) {
                   callback(translators)
               }
           }
        } else {
            scope.launch {
                val result = getPossibleTranslators()
                withContext(Dispatchers.Main.immediate) {
                    callback(result)
                }
            }
        }
    }


    /**
     * Checks each supported type one after another and publishes the whole list in a single
     * setValue. Callers waiting in getPossibleTranslators stay suspended until every check has
     * finished.
     */
    fun startRequestingPossibleTranslators() {
        scope.launch {
            val possibleTranslations = mutableListOf<TranslatorType>()
            for(translationType in _supportedTranslatorTypes) {
                if(isPossibleToGetTranslation(translationType)) {
                    possibleTranslations.add(translationType)
                }
            }
            isPossibleToGetTranslations.setValue(possibleTranslations)
        }
    }
}
