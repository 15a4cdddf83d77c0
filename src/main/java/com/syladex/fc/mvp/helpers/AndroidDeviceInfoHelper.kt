/*
 * Builds a plain-text device and usage report for feedback messages from the device model, Android
 * release, database language pairs, UI locale, app version, premium flag and TTS package code.
 * getFeedbackText puts a localized title and a separator in front of getInfoText. getInfoText
 * walks the database language pairs and marks the native language. In extended mode it also adds
 * per-pair word totals, the database file size, row counts, and the first and last recorded app
 * versions.
 */
package com.syladex.fc.mvp.helpers

import com.syladex.core.languages.LanguageType as Language
import Y1.LanguagePairInfo
import Y1.toLanguagePairInfo

import android.os.Build

import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.billing.BillingService
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.preferences.TtsPreferences
import com.syladex.fc.updates.managers.AppPropertiesManager
import com.syladex.fc.util.UILocaleService

import s2.DeviceInfo
import s2.Localizer

class AndroidDeviceInfoHelper(
    private val entireDatabase: IEntireDataBase,
    private val billingService: BillingService,
    private val preferenceParams: PreferenceParams,
    private val ttsPreferences: TtsPreferences,
    private val uiLocaleService: UILocaleService,
    private val appPropertiesManager: AppPropertiesManager,
    private val localizer: Localizer
) : DeviceInfoHelper {
    /**
     * Size in bytes of the workdb.s3db file; it is 0 when no application instance is available or
     * the file does not exist.
     */
    private val databaseSize: Long
        get() {
            val application = MainApplication.getApplication()
            val dbFile = application?.getDatabasePath("workdb.s3db")
            return dbFile?.length() ?: 0
        }

    /**
     * Adds up totalWordsNumber over every base whose pair matches the given first and second
     * language; with no matching base the result is 0.
     */
    private fun getTotalWordsForLanguagePair(languagePair: LanguagePairInfo): Long {
        return entireDatabase.bases
            .filter { it.languagePair.matches(languagePair.first, languagePair.second) }
            .sumOf { it.totalWordsNumber }
            .toLong()
    }

    /**
     * Compares ids with the saved native language and adds an asterisk on a match, so with native
     * language X the pair X–Y prints as "X* - Y".
     */
    private fun markNativeLanguage(language: Language): String {
        val nativeLanguage = preferenceParams.getNativeLanguage()
        return if (nativeLanguage.id == language.id) "${language.name}*" else language.name
    }

    /**
     * The layout is the title, a blank line, a dashed separator, another blank line, then the info
     * text.
     */
    override fun getFeedbackText(extendedInformation: Boolean): String {
        val sb = StringBuilder()
        sb.append(localizer.getString(R.string.feedback_email_message_title))
        sb.append('\n')
        sb.append('\n')
        sb.append("--------------------------------------")
        sb.append('\n')
        sb.append('\n')
        sb.append(getInfoText(extendedInformation))
        return sb.toString()
    }

    override fun getInfoText(extendedInformation: Boolean): String {
        val androidVersion = Build.VERSION.RELEASE
        val pairs = entireDatabase.languagePairs

        val sbLanguages = StringBuilder()
        // A null or empty pair list leaves the languages line blank instead of dropping it.
        if (pairs != null && pairs.isNotEmpty()) {
            for (i in pairs.indices) {
                val pair = pairs[i]
                val first = pair.first
                val second = pair.second
                if (!sbLanguages.isEmpty()) sbLanguages.append(", ")
                sbLanguages.append(markNativeLanguage(first))
                sbLanguages.append(" - ")
                sbLanguages.append(markNativeLanguage(second))
                if (extendedInformation) {
                    // The word total goes in brackets directly after the second language, e.g. "X
                    // - Y[120]".
                    sbLanguages.append("["+getTotalWordsForLanguagePair(pair.toLanguagePairInfo())+"]")
                }
            }
        }

        // Premium is shown only as a trailing dot after the version name.
        val premium = if (billingService.isPremium) "." else ""
        val ttsPackageCode = ttsPreferences.getTtsPackageCode() ?: ""

        val sb = StringBuilder()
        sb.append("Device: ${DeviceInfo.instance.model()}")
        sb.append('\n')
        sb.append("Android: ${androidVersion ?: ""}")
        sb.append('\n')
        sb.append(sbLanguages.toString())
        sb.append('\n')
        if(extendedInformation) {
            // Integer division truncates, so a 1,536,500-byte file reports 1500Kb.
            sb.append("Database size: ${databaseSize / 1024}Kb")
            sb.append('\n')
            sb.append("Media rows: ${entireDatabase.totalMediaRowsCount}")
            sb.append('\n')
            sb.append("User statistic rows: ${entireDatabase.totalUserStatisticRowsCount}")
            sb.append('\n')
            sb.append("Object log rows: ${entireDatabase.totalObjectActionsRowsCount}")
            sb.append('\n')
        }
        sb.append("UI: ${uiLocaleService.language.name} (${uiLocaleService.locale})")
        sb.append('\n')
        sb.append("Version: ${localizer.getString(R.string.versionName)}${premium}")
        sb.append('\n')
        // The TTS code is the unlabeled last line, which is empty when no code is stored.
        sb.append("$ttsPackageCode")
        if(extendedInformation) {
            sb.append('\n')
            val versions = appPropertiesManager.versions
                .map { "${it.versionName}(${it.versionCode}):${it.numberOfRun}:${it.firstRunInMillis}" }
            versions.firstOrNull()?.also {
                sb.append(it).append('\n')
            }
            // Only the first and last version entries are printed, and a single entry is printed
            // once.
            if (versions.size > 1) {
                versions.lastOrNull()?.also {
                    sb.append(it).append('\n')
                }
            }
        }
        return sb.toString()
    }

}
