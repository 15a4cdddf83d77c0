/*
 * Resolves legal document links for the current interface language from remote configuration and
 * opens them in an external viewer. Each getter maps the GUI locale's three-letter language code
 * to a language type before asking the config, and each show method passes that link to openLink.
 */
package com.syladex.fc.infrastructure.helpers.policies

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.syladex.core.languages.LanguageType
import com.syladex.fc.domain.config.remote.RemoteLinksConfig
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper
import com.syladex.fc.presentation.features.app.MainApplication

class AndroidPolicyHelper(
        context: Context,
        private val _languageHelper: LanguageHelper,
        private val _remoteLinksConfig: RemoteLinksConfig
) : PolicyHelper {
    /**
     * Cast throws if the application object is not a MainApplication.
     */
    private val _application: MainApplication = context.applicationContext as MainApplication

    private fun getGuiLanguageType(): LanguageType {
        return LanguageType.fromIso3(_languageHelper.getGUILocale().isO3Language)
    }

    private fun openLink(url: String) {
        if (!url.isBlank()) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Needed because the start comes from the application context, not an activity.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // Blank links and devices with no app to handle the URL are ignored silently instead
            // of throwing.
            if (browserIntent.resolveActivity(_application.packageManager) != null) {
                _application.startActivity(browserIntent)
            }
        }
    }

    override fun getLegalNoticeLink(): String {
        return _remoteLinksConfig.getLegalNoticeLink(getGuiLanguageType())
    }

    override fun getPrivacyPolicyLink(): String {
        return _remoteLinksConfig.getPrivacyPolicyLink(getGuiLanguageType())
    }

    override fun getTermsOfUseLink(): String {
        return _remoteLinksConfig.getTermsOfUseLink(getGuiLanguageType())
    }

    override fun showLegalNotice() {
        openLink(getLegalNoticeLink())
    }

    override fun showPrivacyPolicy() {
        openLink(getPrivacyPolicyLink())
    }

    override fun showTermsOfUse() {
        openLink(getTermsOfUseLink())
    }
}
