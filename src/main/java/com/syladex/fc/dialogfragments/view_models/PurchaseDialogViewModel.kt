/*
 * Runs a purchase dialog's logic. On start it works out whether any translation language pair is
 * available, reads the second-wave preference, and checks the billing service. If billing and
 * subscriptions are both supported, it publishes the sales offers; otherwise it restarts billing
 * once, waits, rechecks, and on a second failure shows an error dialog. The view observes the
 * exposed properties, while user actions set exitSignal and forward signals to the shared
 * PurchaseDialogModel. onCreate must run before onStart so the view model is initialised, and
 * onDestroy resets it, which also clears the retry counter.
 */
package com.syladex.fc.dialogfragments.view_models

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import m4.L_2
import m4.a0_2

import app.util2.Logger as b_2

import G2.J0

import Y1.f_2

import com.syladex.fc.billing.BillingService
import com.syladex.fc.billing.SalesOfferService
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType
import com.syladex.fc.services.billing.auxiliary.PurchaseType
import com.syladex.fc.services.billing.auxiliary.SalesOfferInformation
import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.translation.TranslationHelper

class PurchaseDialogViewModel(
    private val _log: b_2,
    private val _preferences: PreferenceParams,
    private val _billingService: BillingService,
    private val _salesOfferService: SalesOfferService,
    private val _purchaseDialogModel: PurchaseDialogModel,
    private val _databaseModel: DatabaseModel,
    private val _translationHelper: TranslationHelper,
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: L_2
) : ViewModel(disposableFactory, parentCoroutineScope) {
    /**
     * Counts billing restarts in the current session. A failed check while it is 0 triggers one
     * restart and recheck; any later failure shows an error dialog, so there is at most one
     * automatic retry.
     */
    private var _checkBillingClientTries: Int = 0

    /**
     * True when at least one permitted translator has a non-empty language pair list; computed in
     * onStart.
     */
    val translationFunction = ReplayedLiveProperty<Boolean>(_scope, false)
    val secondWaveUsers = ReplayedLiveProperty<Boolean>(_scope, false)
    val showDialog = SignalProperty<DialogType>(_scope)
    val showProgressDialog = SignalProperty<Boolean>(_scope)
    val showMainWindow = SignalProperty<Boolean>(_scope)
    /**
     * Records how the dialog is being left: NORMAL for closing or acknowledging an error, or
     * BUYING with the chosen purchase type.
     */
    val exitSignal = LiveProperty<ExitInformation?>(_scope, null)
    /**
     * Holds sales offers only after a successful billing check; while it is null, purchase clicks
     * send no extended purchase signal.
     */
    val prices = ReplayedLiveProperty<SalesOfferInformation?>(_scope, null)



    enum class ExitType {
        NORMAL,
        BUYING,
    }

    data class ExitInformation(
        val type: ExitType,
        val purchaseType: PurchaseType? = null
    )

    enum class DialogType {
        BILLING_NOT_SUPPORTED,
        SUBSCRIPTION_NOT_SUPPORTED
    }

    private fun checkBillingClient() {
        if (!_billingService.isInited()) {
            // Google Play doesn't support in-app purchase servises
            showMainWindow.signal(false)

            // Trace for an uninitialised service: tries is 0, so restartBillingClient sets it to 1
            // and schedules a recheck; if the service is still not initialised, the error is
            // logged, billing is restarted again and BILLING_NOT_SUPPORTED is shown.
            if (_checkBillingClientTries == 0) {
                restartBillingClient()
            } else {
                _log.error("Google Play doesn't support in-app purchase & subscriptions", Throwable("Google Play doesn't support in-app purchase & subscriptions"))
                _billingService.restart()
                showDialog.signal(DialogType.BILLING_NOT_SUPPORTED)
            }
        } else if (!_billingService.isSubscriptionSupported()) {
            // Google Play doesn't support Subscription services
            showMainWindow.signal(false)

            if (_checkBillingClientTries == 0) {
                restartBillingClient()
            } else {
                _log.error("Google Play doesn't support Subscription", Throwable("Google Play doesn't support Subscription"))
                showDialog.signal(DialogType.SUBSCRIPTION_NOT_SUPPORTED)
            }
        } else {
            // Google Play support billing and subscription
            showMainWindow.signal(true)
            // Offers are loaded only on this branch, where billing is initialised and
            // subscriptions are supported.
            prices.setValue(_salesOfferService.getOffers())
        }
    }

    /**
     * Used when an error dialog is acknowledged; the reason is passed on through the model's close
     * signal.
     */
    private fun close(reason: PurchaseDialogModel.CloseReason) {
        exitSignal.setValue(ExitInformation(ExitType.NORMAL))
        _purchaseDialogModel.closeSignal.signal(reason)
    }

    private fun restartBillingClient() {
        // The counter is increased before the recheck runs, so a second failure takes the error
        // branch instead of looping.
        _checkBillingClientTries++
        _billingService.restart()
        showProgressDialogAndRecallAgain()
    }

    private fun showProgressDialogAndRecallAgain() {
        showProgressDialog.signal(true)

        // give the restarted billing client time before checking it again
        _scope.launch {
            // The progress dialog stays visible for these 3000 ms while the restarted client comes
            // up.
            delay(3000)
            showProgressDialog.signal(false)
            // The recheck runs in a separate coroutine, started from the same scope with the
            // context from a0_2.c().
            _scope.launch(a0_2.c()) {
                checkBillingClient()
            }

        }
    }

    fun onCloseButtonPressed() {
        exitSignal.setValue(ExitInformation(ExitType.NORMAL))
        _purchaseDialogModel.closeSignal.signal(PurchaseDialogModel.CloseReason.NO_REASON)
    }

    override fun onInit() {
    }

    override fun onReset() {
        // Clearing the counter here gives the next dialog session a fresh retry.
        _checkBillingClientTries = 0
    }

    fun onCreate() {
        // The counter is zeroed after init, so each creation starts with no retries used.
        init()
        _checkBillingClientTries = 0
    }

    fun onDestroy() {
        reset()
    }

    fun onModalDialogOkPressed(dialogType: DialogType) {
        exitSignal.setValue(ExitInformation(ExitType.NORMAL))

        // Maps each error dialog type to its own close reason.
        when (dialogType) {
            DialogType.BILLING_NOT_SUPPORTED -> {
                close(PurchaseDialogModel.CloseReason.SUBSCRIPTIONS_AND_APP_PURCHASE_NOT_SUPPORTED)
            }
            DialogType.SUBSCRIPTION_NOT_SUPPORTED -> {
                close(PurchaseDialogModel.CloseReason.SUBSCRIPTIONS_NOT_SUPPORTED)
            }
        }
    }

    fun onPurchaseButtonClicked(purchaseType: PurchaseType) {
        exitSignal.setValue(ExitInformation(ExitType.BUYING, purchaseType))
        // The duration comes from the loaded offers; if prices is null or no duration is found,
        // only exitSignal changes.
        val durationType = prices.getValue()?.getFinalPurchaseDuration(purchaseType)
        if (durationType != null) {
            _purchaseDialogModel.extendedPurchaseSignal.signal(durationType)
        }

    }

    fun onConsumeButtonClicked(durationType: PurchaseDurationType) {
    }

    fun onStart() {
        // fill translator list

        val translatableLanguagePairEntries = _databaseModel.getTranslatableLanguagePairs()
        val list = java.util.ArrayList<f_2>()
        // Pairs from the two flag-gated translator types are included only when the helper allows
        // them, pairs from all other types are always included, and missing or empty lists are
        // skipped.
        translatableLanguagePairEntries.keys.forEach {
            if (it == TranslatorType.YANDEX) {
                if (_translationHelper.isShowYandexApi()) {
                    val fromMapList = translatableLanguagePairEntries[it]
                    if (fromMapList != null && fromMapList.isNotEmpty()) {
                        list.addAll(fromMapList.J0())
                    }
                }
            } else if (it == TranslatorType.MULTITRAN) {
                if (_translationHelper.isShowMultitran()) {
                    val fromMapList = translatableLanguagePairEntries[it]
                    if (fromMapList != null && fromMapList.isNotEmpty()) {
                        list.addAll(fromMapList.J0())
                    }
                }
            }
            else {
                val fromMapList = translatableLanguagePairEntries[it]
                if (fromMapList != null && fromMapList.isNotEmpty()) {
                    list.addAll(fromMapList.J0())
                }
            }
        }
        // A single collected entry is enough to enable the translation function.
        translationFunction.setValue(list.isNotEmpty())

        // fill wave user information
        secondWaveUsers.setValue(_preferences.isParam(PreferenceParams.Types.SECOND_WAVE_USER_TYPE))

        // update prices
        checkBillingClient()
    }

}
