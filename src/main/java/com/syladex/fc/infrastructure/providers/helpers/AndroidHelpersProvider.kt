/*
 * Builds the app's file, text, language, theme, date-format and policy helpers on demand, each
 * behind a lazy property, so nothing is constructed until it is first read. The companion
 * factories receive the provider itself and fetch their dependencies by reading its other lazy
 * properties, so construction order follows access, not declaration: reading dateFormatHelper
 * builds languageHelper, which builds genderHelper, then themeHelper, then resolves the
 * application. The dependency graph must stay acyclic, because a lazy whose initializer reaches
 * back to itself re-enters that initializer instead of waiting for a value.
 */
package com.syladex.fc.infrastructure.providers.helpers

import android.content.Context

import com.syladex.fc.domain.interfaces.DocumentFileHelper
import com.syladex.fc.domain.interfaces.PathHelper
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.domain.interfaces.UriResolver
import com.syladex.fc.infrastructure.helpers.date_format.AndroidDateFormatHelper
import com.syladex.fc.infrastructure.helpers.date_format.DateFormatHelper
import com.syladex.fc.infrastructure.helpers.files.AndroidDocumentFileHelper
import com.syladex.fc.infrastructure.helpers.files.AndroidPathHelper
import com.syladex.fc.infrastructure.helpers.files.AndroidStreamHelper
import com.syladex.fc.infrastructure.helpers.files.AndroidUriResolver
import com.syladex.fc.infrastructure.helpers.files.TransferHelper
import com.syladex.fc.infrastructure.helpers.languages.GenderHelper
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper
import com.syladex.fc.infrastructure.helpers.policies.AndroidPolicyHelper
import com.syladex.fc.infrastructure.helpers.policies.PolicyHelper
import com.syladex.fc.infrastructure.helpers.text.StringEqualityChecker
import com.syladex.fc.infrastructure.helpers.text.StringHelper
import com.syladex.fc.infrastructure.helpers.text.TextHelper
import com.syladex.fc.infrastructure.helpers.themes.AndroidThemeHelper
import com.syladex.fc.infrastructure.helpers.themes.ThemeHelper
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.providers.configurations.ConfigurationsProvider
import com.syladex.fc.infrastructure.providers.core.CoreProviders
import com.syladex.fc.presentation.features.app.MainApplication

import app.util2.Localizer
import app.util2.Logger

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AndroidHelpersProvider(
    private val _context: Context,
    private val _preferences: PreferenceParams,
    cores: CoreProviders,
    private val _configurations: ConfigurationsProvider,
): HelpersProvider {
    /**
     * Logger and localizer are taken from the core providers once, at construction, unlike the
     * helpers, so factories can use them without going back to cores.
     */
    private val _log: Logger = cores.log
    private val _localizer: Localizer = cores.localizer

    /**
     * Requires the application context to be a MainApplication; otherwise the cast in
     * resolveApplication throws ClassCastException on the first read of any helper that needs it,
     * such as themeHelper or pathHelper.
     */
    private val _application: MainApplication by lazy { resolveApplication(this) }
    private val serviceSupervisorJob: CompletableJob by lazy { createServiceSupervisorJob() }
    private val generalCoroutineScope: CoroutineScope by lazy { createGeneralCoroutineScope(this) }
    override val streamHelper: StreamHelper by lazy { createStreamHelper(this) }
    override val documentFileHelper: DocumentFileHelper by lazy { createDocumentFileHelper(this) }
    override val uriResolver: UriResolver by lazy { createUriResolver(this) }
    override val transferHelper: TransferHelper by lazy { createTransferHelper(this) }
    override val pathHelper: PathHelper by lazy { createPathHelper(this) }
    /**
     * The theme helper sits at the base of the language chain: genderHelper is built from it, and
     * languageHelper, textHelper, stringEqualityChecker, dateFormatHelper and policyHelper all
     * reach it through genderHelper.
     */
    override val themeHelper: ThemeHelper by lazy { createThemeHelper(this, _preferences) }
    override val genderHelper: GenderHelper by lazy {createGenderHelper(this) }
    override val languageHelper: LanguageHelper by lazy { createLanguageHelper(this) }
    override val stringEqualityChecker: StringEqualityChecker by lazy { createStringEqualityChecker(this) }
    override val textHelper: TextHelper by lazy { createTextHelper(this) }
    override val dateFormatHelper: DateFormatHelper by lazy { createDateFormatHelper(this) }
    override val stringHelper: StringHelper by lazy { createStringHelper(this) }
    override val policyHelper: PolicyHelper by lazy { createPolicyHelper(this) }

    companion object {
        private fun resolveApplication(provider: AndroidHelpersProvider): MainApplication {
            return provider._context.applicationContext as MainApplication
        }

        private fun createThemeHelper(provider: AndroidHelpersProvider, params: PreferenceParams): ThemeHelper {
            return AndroidThemeHelper(provider._application, params)
        }

        private fun createDateFormatHelper(provider: AndroidHelpersProvider): DateFormatHelper {
            return AndroidDateFormatHelper(provider.languageHelper, provider._localizer)
        }

        private fun createTextHelper(provider: AndroidHelpersProvider): TextHelper {
            return TextHelper(provider.languageHelper)
        }

        private fun createStringEqualityChecker(provider: AndroidHelpersProvider): StringEqualityChecker {
            // Both arguments resolve to the same languageHelper instance, because textHelper is
            // itself built from provider.languageHelper and the lazy caches it.
            return StringEqualityChecker(provider.languageHelper, provider.textHelper)
        }

        private fun createDocumentFileHelper(provider: AndroidHelpersProvider): DocumentFileHelper {
            return AndroidDocumentFileHelper(provider._application, provider._log)
        }

        private fun createServiceSupervisorJob(): CompletableJob {
            return SupervisorJob()
        }

        private fun createStreamHelper(provider: AndroidHelpersProvider): StreamHelper {
            return AndroidStreamHelper(provider._application, provider._log)
        }

        private fun createTransferHelper(provider: AndroidHelpersProvider): TransferHelper {
            return TransferHelper(provider._preferences)
        }

        private fun createLanguageHelper(provider: AndroidHelpersProvider): LanguageHelper {
            // Reading genderHelper here forces themeHelper and the application cast, so the first
            // language-dependent helper to be read does the most construction work.
            return LanguageHelper(provider._preferences, provider.genderHelper)
        }

        private fun createUriResolver(provider: AndroidHelpersProvider): UriResolver {
            return AndroidUriResolver(provider._application)
        }

        private fun createPathHelper(provider: AndroidHelpersProvider): PathHelper {
            // The first pathHelper read builds documentFileHelper, transferHelper and uriResolver
            // if they do not exist yet, so the path helper shares those instances with any other
            // caller of this provider.
            return AndroidPathHelper(provider._application,
                                             provider.documentFileHelper,
                                             provider.transferHelper,
                                             provider.uriResolver,
                                             provider._log)
        }

        private fun createPolicyHelper(provider: AndroidHelpersProvider): PolicyHelper {
            // The remote links config is read from the configurations provider only when
            // policyHelper is first accessed, and the object returned at that moment is the one
            // passed to the helper.
            return AndroidPolicyHelper(provider._application, provider.languageHelper, provider._configurations.remoteConfig.remoteLinksConfig)
        }

        private fun createGeneralCoroutineScope(provider: AndroidHelpersProvider): CoroutineScope {
            return CoroutineScope(Dispatchers.Default + provider.serviceSupervisorJob)
        }

        private fun createStringHelper(provider: AndroidHelpersProvider): StringHelper {
            // StringHelper needs only the localizer, so reading it never triggers the application
            // cast or the language chain.
            return StringHelper(provider._localizer)
        }

        private fun createGenderHelper(provider: AndroidHelpersProvider): GenderHelper {
            return GenderHelper(provider.themeHelper)
        }
    }
}
