/*
 * Backs the dialog that tells the user an API key is required. It turns each button press into one
 * CloseInformation result published on close, or into opening a help link. A host calls onCreate
 * when its view appears and onDestroy when the view goes away. These map to the base init and
 * reset, whose hooks are empty here.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys

import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.domain.config.remote.RemoteLinksConfig
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.domain.interfaces.SystemIntegrationService
import kotlinx.coroutines.CoroutineScope
import app.util2.Logger
import utils.LanguageUtils
class NeedEnterYandexApiKeyViewModel(
    systemEnvironment: SystemEnvironment,
    systemIntegrationService: SystemIntegrationService?,
    remoteLinksConfig: RemoteLinksConfig,
    log: Logger,
    coroutineScope: CoroutineScope
) : ViewModel(coroutineScope) {

    private val _systemEnvironment: SystemEnvironment = systemEnvironment

    private val _systemNavigatorService: SystemIntegrationService? = systemIntegrationService

    private val _remoteLinksConfig: RemoteLinksConfig = remoteLinksConfig

    private val _log: Logger = log

    /**
     * Информация об итоге работы окна
     */
    val close: ExtendedActionState<CloseInformation> = ExtendedActionState(scope)

    override fun onInit() = Unit

    override fun onReset() = Unit

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onClosePressed() {
        close.act(CloseInformation(showEnteringKeyDialog = false))
    }

    /**
     * Looks up the help link for the current UI language code. A blank link, or a null integration
     * service, makes the press do nothing.
     */
    fun onFAQPressed() {
        val language = LanguageUtils.toLanguageCode(_systemEnvironment.uiLanguage)
        val link = _remoteLinksConfig.getYandexApiKeyLink(language)
        if (!link.isBlank()) {
            _systemNavigatorService?.openLink(link)
        }
    }

    fun onEnterYandexApiKeyPressed() {
        // Unlike onClosePressed, this result tells the dialog to show the key-entry dialog before
        // dismissing itself.
        close.act(CloseInformation(showEnteringKeyDialog = true))
    }

    data class CloseInformation(val showEnteringKeyDialog: Boolean)
}
