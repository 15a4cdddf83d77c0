/*
 * Runs a purchase dialog. On start it works out whether any translation language pairs can be
 * shown and reads a preference flag. It then checks that the billing service is ready and supports
 * subscriptions before it shows the main window and publishes the sales offers. If a check fails,
 * it restarts billing once, raises a progress signal for three seconds and checks again. A second
 * failure asks the view for an error dialog. User actions go out through exitSignal, purchases go
 * on to PropagatePurchaseSignal, and closes go through the closeSignal of PurchaseDialogModel.
 */
package com.syladex.fc.presentation.dialogfragments.view_models

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.data.models.DatabaseModel
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.domain.services.visibility.VisibilityControlsProvider
import com.syladex.fc.domain.use_cases.PropagatePurchaseSignal
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.enums.TranslatorType
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.services.billing.SalesOfferService
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType
import com.syladex.fc.services.billing.auxiliary.PurchaseType
import com.syladex.fc.services.billing.auxiliary.SalesOfferInformation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.util2.Logger

/**
 * Exposes observable properties for the view; the billing retry counter is the only mutable
 * private state.
 */
class NewPurchaseDialogViewModel(
    private val _log: Logger,
    private val _preferences: PreferenceParams,
    private val _propagatePurchaseSignal: PropagatePurchaseSignal,
    private val _billingService: BillingService,
    private val _salesOfferService: SalesOfferService,
    private val _purchaseDialogModel: PurchaseDialogModel,
    private val _databaseModel: DatabaseModel,
    private val _translationVisibilityHelper: VisibilityControlsProvider,
    parentCoroutineScope:CoroutineScope,
): ViewModel(parentCoroutineScope) {

    // Properties
    val translationFunction: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(this.scope, false)
    /**
     * Replays whether the preferences mark this user with SECOND_WAVE_USER_TYPE; stays false until
     * onStart reads it.
     */
    val secondWaveUsers: ReplayedLiveProperty<Boolean> = ReplayedLiveProperty(this.scope, false)
    /**
     * One-shot request for an error dialog, emitted by checkBillingClient only after the single
     * retry has failed.
     */
    val showDialog: SignalProperty<DialogType> = SignalProperty(this.scope)
    /**
     * Signalled true while the three-second wait before a billing recheck runs, then false.
     */
    val showProgressDialog: SignalProperty<Boolean> = SignalProperty(this.scope)
    /**
     * Hidden whenever a billing check fails, shown once both checks pass.
     */
    val showMainWindow: VisibleState = VisibleState(this.scope)
    /**
     * Reports how the user left: NORMAL for closes and confirmed error dialogs, BUYING with the
     * chosen PurchaseType for purchase clicks.
     */
    val exitSignal = ExtendedActionState<ExitInformation>(this.scope)
    /**
     * Null until a billing check passes; while it stays null a purchase click stops after
     * reporting the exit.
     */
    val prices = ReplayedLiveProperty<SalesOfferInformation?>(this.scope, null)

    /**
     * At 0 a failed billing check restarts billing and rechecks; at 1 or more it shows the error
     * dialog instead. onCreate and onReset set it back to 0.
     */
    private var _checkBillingClientTries:Int = 0

    override fun onInit() {

    }

    override fun onReset() {

        _checkBillingClientTries = 0
    }

    fun onStart() {

        scope.launch {
            // Maps each translator type to its language pairs; only non-empty lists of visible
            // translators count.
            val translatorMap = _databaseModel.getTranslatableLanguagePairs()
            val translatablePairs = ArrayList<Any?>()
            translatorMap.keys.forEach lit@{ key ->
                if (key == TranslatorType.YANDEX) {
                    // Yandex pairs count only when the visibility helper allows the Yandex API;
                    // Multitran below follows the same rule.
                    if (!_translationVisibilityHelper.isShowYandexApi())
                        return@lit
                    val list = translatorMap[key]
                    if (list.isNullOrEmpty())
                        return@lit

                    translatablePairs.addAll(list.toList())
                } else
                    if (key == TranslatorType.MULTITRAN) {
                        if (!_translationVisibilityHelper.isShowMultitran())
                            return@lit
                        val list = translatorMap[key]
                        if (list.isNullOrEmpty())
                            return@lit

                        translatablePairs.addAll(list.toList())
                    } else {
                        // Any other translator type counts without a visibility check.
                        val list = translatorMap[key]
                        if (list.isNullOrEmpty())
                            return@lit

                        translatablePairs.addAll(list.toList())
                    }
            }

            // For example, if only Multitran has 3 pairs and Multitran is hidden, this becomes
            // false.
            translationFunction.value = translatablePairs.isNotEmpty()
            secondWaveUsers.value = _preferences.isParam(PreferenceParams.Types.SECOND_WAVE_USER_TYPE)

            // Runs in the same coroutine, after both flags have been set.
            checkBillingClient()
        }
    }

    fun onCreate() {
        super.init()
        _checkBillingClientTries = 0
    }

    fun onDestroy() {
        super.reset()
    }

    fun onModalDialogOkPressed(dialogType: DialogType) {

        exitSignal.act(ExitInformation(ExitType.NORMAL))
        // Maps the confirmed error dialog to the matching close reason.
        when (dialogType) {
            DialogType.BILLING_NOT_SUPPORTED -> close(PurchaseDialogModel.CloseReason.SUBSCRIPTIONS_AND_APP_PURCHASE_NOT_SUPPORTED)
            DialogType.SUBSCRIPTION_NOT_SUPPORTED -> close(PurchaseDialogModel.CloseReason.SUBSCRIPTIONS_NOT_SUPPORTED)
        }
    }

    fun onPurchaseButtonClicked(purchaseType: PurchaseType) {

        // BUYING is reported before the offers are checked, so it is emitted even when no purchase
        // follows.
        exitSignal.act(ExitInformation(ExitType.BUYING, purchaseType))
        if (prices.value == null)
            return

        // the offers decide which duration is actually purchased for the requested type
        val finalPurchaseDuration: PurchaseDurationType = prices.value?.getFinalPurchaseDuration(purchaseType) ?: return
        // Propagation runs in the view model scope, so the click handler returns without waiting.
        scope.launch {
            _propagatePurchaseSignal.execute(finalPurchaseDuration)
        }
    }

    fun onConsumeButtonClicked(durationType: PurchaseDurationType) {

    }

    fun onCloseButtonPressed() {
        exitSignal.act(ExitInformation(ExitType.NORMAL))
        // NO_REASON marks a plain user close, unlike the error reasons sent through close.
        _purchaseDialogModel.closeSignal.signal(PurchaseDialogModel.CloseReason.NO_REASON)
    }

    private fun showProgressDialogAndRecallAgain() {

        showProgressDialog.signal(true)
        scope.launch {
            // Waits 3000 ms so the restarted billing service has time before the next check.
            delay(3000)
            showProgressDialog.signal(false)
            // The recheck runs on the main dispatcher, so the properties it sets are updated from
            // the main thread.
            scope.launch(Dispatchers.Main) {
                checkBillingClient()
            }
        }
    }

    private fun restartBillingClient() {

        // restart the billing client and check it again after a 3 second pause
        _checkBillingClientTries++
        _billingService.restart()
        showProgressDialogAndRecallAgain()
    }

    private fun checkBillingClient() {

        if (!_billingService.isInited()) {
            showMainWindow.hide()
            // If the first check fails with tries at 0, billing restarts and is checked again
            // after 3 s. If it is still not ready, tries is 1, so the error is logged, billing
            // restarts again without a recheck, and BILLING_NOT_SUPPORTED is signalled.
            if (_checkBillingClientTries == 0) {
                restartBillingClient()
                return
            }
            _log.error("Google Play doesn't support in-app purchase & subscriptions", Throwable("Google Play doesn't support in-app purchase & subscriptions"))
            _billingService.restart()
            showDialog.signal(DialogType.BILLING_NOT_SUPPORTED)
            return
        }

        if (!_billingService.isSubscriptionSupported()) {
            showMainWindow.hide()
            // The same one-retry rule applies, but the second failure makes no extra restart
            // before SUBSCRIPTION_NOT_SUPPORTED is signalled.
            if (_checkBillingClientTries == 0) {
                restartBillingClient()
                return
            }
            _log.error("Google Play doesn't support Subscription", Throwable("Google Play doesn't support Subscription"))
            showDialog.signal(DialogType.SUBSCRIPTION_NOT_SUPPORTED)
            return
        }

        showMainWindow.show()
        // Offers are read only after both checks have passed.
        prices.value = _salesOfferService.offers
    }

    private fun close(reason: PurchaseDialogModel.CloseReason) {

        exitSignal.act(ExitInformation(ExitType.NORMAL))
        _purchaseDialogModel.closeSignal.signal(reason)
    }

    /**
     * purchaseType is set only for BUYING exits; NORMAL exits leave it null.
     */
    data class ExitInformation(
        val type: ExitType,
        val purchaseType:PurchaseType? = null
    )
    enum class ExitType {
        NORMAL,
        BUYING
    }

    /**
     * Error dialogs requested through showDialog; each maps to a close reason when confirmed.
     */
    enum class DialogType { BILLING_NOT_SUPPORTED, SUBSCRIPTION_NOT_SUPPORTED }
}
