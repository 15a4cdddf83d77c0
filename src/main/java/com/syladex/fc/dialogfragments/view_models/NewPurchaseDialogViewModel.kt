/*
 * Drives a purchase dialog. On start it publishes whether any visible translator has language
 * pairs and whether the user has the second-wave preference, then checks billing. If billing is
 * not initialised or subscriptions are unsupported, it hides the main window, restarts billing
 * once, shows progress for three seconds and checks again. A second failure signals an error
 * dialog. On success it shows the main window and publishes the sales offers into prices, which
 * purchase clicks read to pass a duration to PropagatePurchaseSignal. Every exit path sets
 * exitSignal before closing through the PurchaseDialogModel close signal.
 */
package com.syladex.fc.dialogfragments.view_models

import app.util2.Logger
import com.syladex.fc.billing.BillingService
import com.syladex.fc.billing.SalesOfferService
import com.syladex.fc.billing.auxiliary.PurchaseDurationType
import com.syladex.fc.billing.auxiliary.PurchaseType
import com.syladex.fc.billing.auxiliary.SalesOfferInformation
import com.syladex.fc.dialogfragments.models.PurchaseDialogModel
import com.syladex.fc.domain.services.TranslationVisibilityHelper
import com.syladex.fc.editing.TranslatorType
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.mvp.properties.SignalProperty
import com.syladex.fc.mvp.use_cases.PropagatePurchaseSignal
import com.syladex.fc.preferences.PreferenceParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NewPurchaseDialogViewModel(
    private val _log: Logger,
    private val _preferences: PreferenceParams,
    private val _propagatePurchaseSignal: PropagatePurchaseSignal,
    private val _billingService: BillingService,
    private val _salesOfferService: SalesOfferService,
    private val _purchaseDialogModel: PurchaseDialogModel,
    private val _databaseModel: DatabaseModel,
    private val _translationVisibilityHelper: TranslationVisibilityHelper,
    parentCoroutineScope: CoroutineScope
) : ViewModel(parentCoroutineScope) {

    /**
     * Picks which error dialog the view shows; the view hands the same value back to
     * onModalDialogOkPressed, which maps it to a close reason.
     */
    enum class DialogType {
        BILLING_NOT_SUPPORTED,
        SUBSCRIPTION_NOT_SUPPORTED
    }

    enum class ExitType {
        NORMAL,
        BUYING
    }

    /**
     * purchaseType is set only for BUYING exits created by onPurchaseButtonClicked; NORMAL exits
     * leave it null.
     */
    data class ExitInformation(
        val type: ExitType,
        val purchaseType : PurchaseType? = null
    )

    /**
     * Counts billing restarts. checkBillingClient restarts only while this is zero, so at most one
     * restart happens before the error dialog. onCreate and onReset put it back to zero.
     */
    private var _checkBillingClientTries = 0

    /**
     * Both flags start false and hold that value until onStart's coroutine replaces them.
     */
    private val translationFunction = ReplayedLiveProperty<Boolean>(_scope, false)
    private val secondWaveUsers = ReplayedLiveProperty<Boolean>(_scope, false)
    private val showDialog = SignalProperty<DialogType>(_scope)
    private val showProgressDialog = SignalProperty<Boolean>(_scope)
    private val showMainWindow = SignalProperty<Boolean>(_scope)
    /**
     * Starts as null, so the exit type is unknown until a button or close path sets it.
     */
    private val exitSignal = LiveProperty<ExitInformation>(_scope, null)
    /**
     * Stays null until checkBillingClient finds billing fully supported; until then, purchase
     * clicks do nothing beyond setting exitSignal.
     */
    private val prices = ReplayedLiveProperty<SalesOfferInformation>(_scope, null)

    public fun getTranslationFunction() : ReplayedLiveProperty<Boolean> {
        return translationFunction
    }

    public fun getSecondWaveUsers() : ReplayedLiveProperty<Boolean> {
        return secondWaveUsers
    }

    public fun getPrices() : ReplayedLiveProperty<SalesOfferInformation> {
        return prices
    }

    public fun getShowDialog() : SignalProperty<DialogType> {
        return showDialog
    }

    public fun getShowProgressDialog() : SignalProperty<Boolean> {
        return showProgressDialog
    }

    public fun getShowMainWindow() : SignalProperty<Boolean> {
        return showMainWindow
    }

    public fun getExitSignal() : LiveProperty<ExitInformation> {
        return exitSignal
    }

    public fun onStart() {
        _scope.launch {
            val translateLanguagePairs = _databaseModel.getTranslatableLanguagePairs()
            val need_to_show_purchase_offers: MutableList<Any?> = arrayListOf()

            // Yandex and Multitran pairs count only when the helper reports that API as visible,
            // while any other translator's non-empty pairs always count. For example, if only
            // Yandex has pairs and isShowYandexApi is false, the list stays empty and the flag
            // becomes false.
            for (translation_type in translateLanguagePairs.keys) {
                if (translation_type == TranslatorType.YANDEX) {
                    if (_translationVisibilityHelper.isShowYandexApi()) {
                        translateLanguagePairs[translation_type]?.toList()
                            ?.takeIf { it.isNotEmpty() }?.run {
                                need_to_show_purchase_offers.addAll(this)
                            }
                    }
                } else if (translation_type == TranslatorType.MULTITRAN) {
                    if (_translationVisibilityHelper.isShowMultitran()) {
                        translateLanguagePairs[translation_type]?.toList()
                            ?.takeIf { it.isNotEmpty() }?.run {
                                need_to_show_purchase_offers.addAll(this)
                            }
                    }
                } else {
                    translateLanguagePairs[translation_type]?.toList()
                        ?.takeIf { it.isNotEmpty() }?.run {
                            need_to_show_purchase_offers.addAll(this)
                        }
                }
            }

            // Only whether the collected list is empty matters; its contents are not used further.
            getTranslationFunction().setValue(need_to_show_purchase_offers.isNotEmpty())

            val second_wave_user: Boolean =
                _preferences.isParam(PreferenceParams.Types.SECOND_WAVE_USER_TYPE)

            getSecondWaveUsers().setValue(second_wave_user)

            // The billing check runs in the same coroutine after both flags are published.
            checkBillingClient()
        }
    }

    /**
     * A plain close passes NO_REASON to the dialog model.
     */
    public fun onCloseButtonPressed() {
        exitSignal.setValue(
            ExitInformation(ExitType.NORMAL)
        )
        _purchaseDialogModel.getCloseSignal().signal(PurchaseDialogModel.CloseReason.NO_REASON)
    }

    /**
     * BILLING_NOT_SUPPORTED closes with SUBSCRIPTIONS_AND_APP_PURCHASE_NOT_SUPPORTED and
     * SUBSCRIPTION_NOT_SUPPORTED closes with SUBSCRIPTIONS_NOT_SUPPORTED; close also sets
     * exitSignal to NORMAL.
     */
    public fun onModalDialogOkPressed(dialogType: DialogType) {
        exitSignal.setValue(
            ExitInformation(ExitType.NORMAL)
        )
        when (dialogType) {
            DialogType.BILLING_NOT_SUPPORTED -> close(PurchaseDialogModel.CloseReason.SUBSCRIPTIONS_AND_APP_PURCHASE_NOT_SUPPORTED)
            DialogType.SUBSCRIPTION_NOT_SUPPORTED -> close(PurchaseDialogModel.CloseReason.SUBSCRIPTIONS_NOT_SUPPORTED)
        }
    }

    public fun onCreate() {
        // The base ViewModel init runs first, and then the retry counter is cleared for the new
        // dialog.
        init()
        _checkBillingClientTries = 0
    }

    public fun onDestroy() {
        reset()
    }

    override fun onInit() {
    }

    override fun onReset() {
        _checkBillingClientTries = 0
    }

    public fun onPurchaseButtonClicked(purchaseType: PurchaseType) {
        exitSignal.setValue(
            ExitInformation(ExitType.BUYING, purchaseType)
        )
        // The offers supply the final duration for the chosen purchase type. If prices is unset,
        // or the lookup returns null, no purchase signal is propagated.
        prices.getValue()?.let { priceHolder ->
            priceHolder.getFinalPurchaseDuration(purchaseType)?.let {
                _scope.launch {
                    _propagatePurchaseSignal.execute(it)
                }
            }
        }
    }

    public fun onConsumeButtonClicked(durationType: PurchaseDurationType) {
    }

    /**
     * Trace: on the first failing call the counter is 0, so billing restarts, the counter becomes
     * 1 and the check repeats after 3000 ms. If that check fails again, the error branch runs. An
     * unsupported-subscription failure is treated the same way, but only the initialisation
     * failure restarts billing again before showing its dialog.
     */
    internal fun checkBillingClient() {
        // If Google Play billing is not supported.
        if (!_billingService.isInited()) {
            showMainWindow.signal(false)
            if (_checkBillingClientTries == 0) {
                // Trying to restart
                restartBillingClient()
            } else {
                _log.error(
                    "Google Play doesn't support in-app purchase & subscriptions",
                    Throwable("Google Play doesn't support in-app purchase & subscriptions")
                )
                // close the dialog with error
                _billingService.restart()
                showDialog.signal(DialogType.BILLING_NOT_SUPPORTED)
            }

            // If Google Play in-app subscriptions billing is not supported.
        } else if (!_billingService.isSubscriptionSupported()) {
            showMainWindow.signal(false)
            if (_checkBillingClientTries == 0) {
                // Trying to restart
                restartBillingClient()
            } else {
                _log.error(
                    "Google Play doesn't support Subscription",
                    Throwable("Google Play doesn't support Subscription")
                )
                // close the dialog with error
                showDialog.signal(DialogType.SUBSCRIPTION_NOT_SUPPORTED)
            }
            // All is fine
        } else {
            showMainWindow.signal(true)
            prices.setValue(_salesOfferService.getOffers())
        }
    }

    /**
     * Marks a NORMAL exit, then forwards the given reason to the dialog model's close signal.
     */
    private fun close(reason: PurchaseDialogModel.CloseReason) {
        exitSignal.setValue(
            ExitInformation(ExitType.NORMAL)
        )
        _purchaseDialogModel.getCloseSignal().signal(reason)
    }

    private fun restartBillingClient() {
        // The counter is incremented before restarting, so the delayed recheck takes the error
        // branch if billing still fails.
        _checkBillingClientTries++
        _billingService.restart()
        showProgressDialogAndRecallAgain()
    }

    /**
     * Shows progress, waits 3000 ms in the view model's scope, hides progress, and then reruns the
     * check on the Main dispatcher.
     */
    private fun showProgressDialogAndRecallAgain() {
        showProgressDialog.signal(true)
        _scope.launch {
            delay(3000)
            getShowProgressDialog().signal(false)
            _scope.launch(Dispatchers.Main) {
                checkBillingClient()
            }
        }
    }
}
