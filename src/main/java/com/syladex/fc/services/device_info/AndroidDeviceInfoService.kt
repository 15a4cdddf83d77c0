/*
 * Builds a plain-text device and app report for user feedback, one line per item. getInfoText
 * queries the injected database, billing, TTS, locale, environment, version and consent sources
 * afresh on every call; nothing is cached. When extendedInformation is true it adds database size,
 * row counts, native language, Play Store version, per-pair word counts, the first and last app
 * version records and, where allowed, a support ID. getFeedbackText puts a localized prefix before
 * that report and a separator line after it.
 */
package com.syladex.fc.services.device_info

import android.content.Context
import android.os.Build

import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.models.LanguageModel
import com.syladex.fc.data.repositories.AppPropertiesRepository
import com.syladex.fc.data.repositories.DatabaseRepository
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.domain.interfaces.UILocaleService
import com.syladex.fc.domain.repositories.AnalyticsConsentRepository
import com.syladex.fc.infrastructure.preferences.TtsPreferences
import com.syladex.fc.services.billing.BillingService

import com.syladex.core.languages.LanguageType as Language
import app.grammar.LanguagePair2 as LanguagePair

import app.util2.Localizer

class AndroidDeviceInfoService(
    context: Context,
    entireDataBase: IEntireDataBase,
    databaseRepository: DatabaseRepository,
    billingService: BillingService,
    languageModel: LanguageModel,
    ttsPreferences: TtsPreferences,
    uiLocaleService: UILocaleService,
    appPropertiesRepository: AppPropertiesRepository,
    systemEnvironment: SystemEnvironment,
    analyticsConsentRepository: AnalyticsConsentRepository,
    localizer: Localizer
) :
    DeviceInfoService {

    /**
     * Keeps the application context rather than the passed one, so the service never holds on to a
     * shorter-lived context.
     */
    private val _applicationContext: Context = context.applicationContext
    private val _entireDatabase: IEntireDataBase = entireDataBase
    private val _databaseRepository: DatabaseRepository = databaseRepository
    private val _billingService: BillingService = billingService
    private val _languageModel: LanguageModel = languageModel
    private val _ttsPreferences: TtsPreferences = ttsPreferences
    private val _uiLocaleService: UILocaleService = uiLocaleService
    private val _appPropertiesManager: AppPropertiesRepository = appPropertiesRepository
    private val _osService: SystemEnvironment = systemEnvironment
    private val _analyticsConsentRepository: AnalyticsConsentRepository = analyticsConsentRepository
    private val _localizer: Localizer = localizer

    /**
     * Size in bytes; the elvis gives 0 if the path comes back null.
     */
    private fun getDatabaseSize(): Long {
        val dbFile = _applicationContext.getDatabasePath("workdb.s3db")
        return dbFile?.length() ?: 0L
    }

    /**
     * Adds up totalWordsNumber over every base whose pair passes containsBoth, so bases of 120 and
     * 80 words give 200.
     */
    private fun getTotalWordsForLanguagePair(languagePair: LanguagePair): Long {
        val basesWithCurrentLanguagePair = _entireDatabase.bases.filter {
            it.languagePair.containsBoth(languagePair.first, languagePair.second)
        }
        return basesWithCurrentLanguagePair.sumOf { it.totalWordsNumber }.toLong()
    }

    // The user's native language is marked with a trailing asterisk
    private fun markNativeLanguage(language: Language): String {
        // Matched by code, so any value whose code equals the native language's code gets the
        // asterisk.
        var result = language.name
        if (_languageModel.nativeLanguage.value.code == language.code) {
            result = result + "*"
        }
        return result
    }

    override fun getFeedbackText(extendedInformation: Boolean): String {
        val sb = StringBuilder()
        sb.append(
            _localizer.getString(R.string.feedback_email_prefix)
        )
            .append("\n\n")
            .append(getInfoText(extendedInformation))
            .append("─────────────────\n\n")
        return sb.toString()
    }

    override fun getInfoText(extendedInformation: Boolean): String {
        val androidVersion = Build.VERSION.RELEASE
        // Pairs are joined as "A - B" with ", " between them, and in extended mode each pair is
        // followed by its word count, as in "A* - B[200]".
        val languagePairsList = _databaseRepository.getUserLanguagePairs()
        var languagePairsAsTextList = ""
        if (languagePairsList.isNotEmpty()) {
            val stringBuilder = StringBuilder()
            for (lp in languagePairsList) {

                // The builder is empty only before the first pair, so no separator is put in front
                // of it.
                if (stringBuilder.isNotEmpty()) {
                    stringBuilder.append(", ")
                }
                stringBuilder.append(markNativeLanguage(lp.first))
                stringBuilder.append(" - ").append(markNativeLanguage(lp.second))

                if (extendedInformation) {
                    // Scans all bases again for each pair.
                    val totalWordsForLanguagePair = getTotalWordsForLanguagePair(LanguagePair(lp))
                    stringBuilder.append("[").append(totalWordsForLanguagePair).append("]")
                }
            }
            languagePairsAsTextList = stringBuilder.toString()
        }

        // Premium status shows only as a trailing dot after the version string.
        val premium = if (_billingService.isPremium()) "." else ""
        // An empty string is used instead of null so the line reads "TTS: " rather than "TTS:
        // null".
        var ttsCodePackage = _ttsPreferences.getTtsPackageCode()
        if (ttsCodePackage == null) {
            ttsCodePackage = ""
        }

        val deviceInfo = StringBuilder()
        deviceInfo.append("Device: " + _osService.deviceName)
            .append('\n')
            .append("Android: " + (androidVersion ?: ""))
            .append('\n')
            .append(languagePairsAsTextList)
            .append('\n')

        if (extendedInformation) {
            // Integer division, so 5,000,000 bytes prints "4882Kb", and a file under 1024 bytes
            // prints "0Kb".
            deviceInfo.append("Database size: " + getDatabaseSize() / 1024 + "Kb")
                .append('\n')
                .append("Media rows: " + _entireDatabase.totalMediaRowsCount)
                .append('\n')
                .append("User statistic rows: " + _entireDatabase.totalUserStatisticRowsCount)
                .append('\n')
                .append("Object log rows: " + _entireDatabase.totalObjectActionsRowsCount)
                .append('\n')
        }

        deviceInfo.append("UI: " + _uiLocaleService.language.name + " (" + _uiLocaleService.locale + ")")
            .append('\n')

        if (extendedInformation) {
            deviceInfo.append("Native: " + _languageModel.nativeLanguage.value.name)
                .append('\n')
        }

        deviceInfo.append("Version: " + _localizer.getString(R.string.app_version) + premium)
            .append('\n')

        if (extendedInformation) {

            deviceInfo.append("Google Play: " + _osService.playStoreVersion.caption)
            deviceInfo.append('\n')
        }

        // No newline here; only the extended block adds one before the version lines.
        deviceInfo.append("TTS: " + ttsCodePackage)

        if (extendedInformation) {

            deviceInfo.append('\n')

            val appVersions = _appPropertiesManager.getVersions()
            // Each record is formatted as name(code):runs:firstRunMillis, for example
            // "2.1(45):12:" followed by the millis value.
            val versionsAsTextList = appVersions.map { version ->
                val sb = StringBuilder()
                sb.append(version.versionName).append("(").append(version.versionCode)
                    .append("):")
                    .append(version.numberOfRun).append(":")
                    .append(version.firstRunInMillis)
                sb.toString()
            }
            // Only the first and last records are printed and any middle ones are left out. The
            // size check keeps a single record from being printed twice.
            val firstVersion = versionsAsTextList.firstOrNull()
            firstVersion?.let {
                deviceInfo.append(it).append('\n')
            }
            if (versionsAsTextList.size > 1) {
                val lastVersion = versionsAsTextList.lastOrNull()
                lastVersion?.let {
                    deviceInfo.append(it).append('\n')
                }
            }

            // The support ID line appears only when the consent repository says the ID may be
            // shown.
            if (_analyticsConsentRepository.isSupportIdVisible())
                deviceInfo.append("Support ID: ${_analyticsConsentRepository.supportId}")
                    .append(
                        '\n'
                    )
        }

        // In basic mode the text ends after the TTS value; in extended mode it ends with a
        // newline.
        return deviceInfo.toString()
    }
}
