/*
 * Backs a contact-support bottom sheet. onStart builds the list of channels that the visibility
 * controls allow, or signals close when none are allowed. Email opens a feedback mail at once.
 * WhatsApp and Telegram are premium-only and take two steps: the chosen channel and its link are
 * stashed and a clipboard-copy dialog is shown, and only on Continue is device info copied and the
 * stashed channel opened. Free users instead get a premium-contacts prompt that can open the
 * premium dialog, and the purchase subscription made in onInit closes the sheet once a paid
 * purchase signal arrives.
 */
package com.syladex.fc.presentation.bottom_sheets.contacts

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ViewState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.data.models.PurchaseDialogModel
import com.syladex.fc.domain.config.remote.RemoteLinksConfig
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import com.syladex.fc.domain.interfaces.services.ClipboardService
import com.syladex.fc.domain.services.visibility.VisibilityControlsProvider
import com.syladex.fc.presentation.core.listeners.StashedDataController
import com.syladex.fc.services.billing.BillingService
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType
import com.syladex.fc.services.device_info.DeviceInfoService
import kotlinx.coroutines.CoroutineScope

class ContactOptionsViewModel(
    private val _visibilityControlsProvider: VisibilityControlsProvider,
    private val _purchaseDialogModel: PurchaseDialogModel,
    private val _remoteLinksConfig: RemoteLinksConfig,
    private val _systemIntegrationService: SystemIntegrationService?,
    private val _billingService: BillingService,
    private val _deviceInfoService: DeviceInfoService,
    private val _clipboardService: ClipboardService,
    parentCoroutineScope: CoroutineScope,
) : ViewModel(parentCoroutineScope) {
    /**
     * Holds the channels in the order collectContactOptions adds them, and is only updated when at
     * least one channel is allowed.
     */
    val contactOptions = ViewState<List<ContactOptionsType>>(scope)
    val showClipboardCopyDialog = VisibleState(scope)
    val showPremiumContacts = VisibleState(scope)
    val showPremiumDialog = VisibleState(scope)
    val closeSignal = ActionState(scope)

    /**
     * Keeps the channel chosen before the clipboard dialog, so the Continue handler knows what to
     * open; writeInWhatsApp and writeInTelegram push to it and the Continue handler pops from it.
     */
    private val _stashedContactOptionsAction = StashedDataController<ContactActionDataInfo>(true)

    override fun onReset() = Unit

    override fun onInit() {
        subscribe(_purchaseDialogModel.purchaseSignalType) { onPurchaseSignal(it) }
    }

    /**
     * An empty list is never published: for example, with all three visibility flags false, the
     * sheet is asked to close instead.
     */
    fun onStart() {
        val contactOptionsList = collectContactOptions()
        if(contactOptionsList.isNotEmpty()) {
            contactOptions.update(contactOptionsList)
        } else {
            closeSignal.act()
        }
    }

    /**
     * Email acts at once, while the other two may only show a dialog and leave the sheet open.
     */
    fun onContactOptionPressed(contactOption: ContactOptionsType) {
        when (contactOption) {
            ContactOptionsType.Email -> sendEmail()
            ContactOptionsType.WhatsApp -> writeInWhatsApp()
            ContactOptionsType.Telegram -> writeInTelegram()
        }
    }

    /**
     * Unlike pressing Email in the list, this path also closes the sheet after starting the mail.
     */
    fun onShowPremiumContactsEmailUsPressed() {
        sendEmail()
        closeSignal.act()
    }

    fun onShowPremiumContactsExplorePremiumPressed() {
        showPremiumDialog.show()
    }

    fun onCreate() = init()

    fun onDestroy() = reset()

    /**
     * Clears the stashed channel, so Cancel neither copies device info nor opens a channel.
     */
    fun onsShowClipboardCopyDialogCancelPressed() {
        _stashedContactOptionsAction.clear()
    }

    fun onsShowClipboardCopyDialogContinuePressed() {
        // Device info goes to the clipboard before the stashed contact channel is opened
        val deviceInfo = _deviceInfoService.getInfoText(true)
        _clipboardService.insertText(deviceInfo)
        // Close is signalled before the channel opens; if nothing was stashed, pop yields null and
        // only the copy and the close happen.
        closeSignal.act()

        _stashedContactOptionsAction.pop()?.let { contactActionDataInfo ->
            when (contactActionDataInfo.contactOption) {
                ContactOptionsType.Telegram -> _systemIntegrationService?.openTelegramSupport(contactActionDataInfo.url)
                ContactOptionsType.WhatsApp -> _systemIntegrationService?.openWhatsAppSupport(contactActionDataInfo.url)
                else -> Unit
            }
        }
    }

    /**
     * Any purchase other than FREE closes the sheet, for example one made from the premium dialog.
     */
    private fun onPurchaseSignal(purchaseItem: PurchaseDurationType) {
        if (purchaseItem != PurchaseDurationType.FREE) {
            closeSignal.act()
        }
    }

    /**
     * The order is fixed as Email, Telegram, WhatsApp, each added only when its visibility flag is
     * true; with all three flags off the list is empty.
     */
    private fun collectContactOptions(): List<ContactOptionsType> = ArrayList<ContactOptionsType>().apply {
        if (_visibilityControlsProvider.isShowEmailSupport()) this.add(ContactOptionsType.Email)
        if (_visibilityControlsProvider.isShowTelegram()) this.add(ContactOptionsType.Telegram)
        if (_visibilityControlsProvider.isShowWhatsApp()) this.add(ContactOptionsType.WhatsApp)
    }

    /**
     * A blank remote address or a null integration service makes this a silent no-op.
     */
    private fun sendEmail() {
        val mainEmailAddress = _remoteLinksConfig.mainSupportEmail
        if (!mainEmailAddress.isBlank()) {
            _systemIntegrationService?.sendFeedbackEmail(mainEmailAddress)
        }
    }

    /**
     * Premium users with a non-blank link get the clipboard dialog, a blank link does nothing at
     * all, and non-premium users see the premium-contacts prompt.
     */
    private fun writeInWhatsApp() {
        if (_billingService.isPremium()) {
            val url = _remoteLinksConfig.whatsAppLink
            if (!url.isBlank()) {
                _stashedContactOptionsAction.push(ContactActionDataInfo(ContactOptionsType.WhatsApp, url))
                showClipboardCopyDialog.show()
            }

        } else {
            showPremiumContacts.show()
        }
    }

    /**
     * Mirrors writeInWhatsApp, using the Telegram link instead.
     */
    private fun writeInTelegram() {
        if (_billingService.isPremium()) {
            val url = _remoteLinksConfig.telegramLink
            if (!url.isBlank()) {
                _stashedContactOptionsAction.push(ContactActionDataInfo(ContactOptionsType.Telegram, url))
                showClipboardCopyDialog.show()
            }
        } else {
            showPremiumContacts.show()
        }
    }

    /**
     * Pairs a channel with the link read at press time, so Continue opens the URL that was current
     * when the option was chosen.
     */
    data class ContactActionDataInfo(val contactOption: ContactOptionsType, val url: String)
}
