/*
 * Builds the diagnostic text attached to user feedback: device name, Android release, the user's
 * language pairs, UI language and locale, app version and TTS package code, plus optional database
 * and version-history details. getFeedbackText puts a localized body and a separator line in front
 * of getInfoText, which queries the injected repositories and services on every call and keeps no
 * state of its own. When extendedInformation is true, each language pair gets a bracketed word
 * count from getTotalWordsForLanguagePair, and database size, row counts and the first and last
 * recorded app versions are added.
 */
package com.syladex.fc.infrastructure.services.device_info

import U2.g_2 as Localizer
import z2.e_2 as Language
import z2.h_2 as LanguagePairUtils
import z2.m_2 as LanguagePair

import com.syladex.fc.R
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.billing.BillingService
import com.syladex.fc.data_layer.repositories.AppPropertiesRepository
import com.syladex.fc.data_layer.repositories.DatabaseRepository
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.domain.interfaces.UILocaleService
import com.syladex.fc.main.application.MainApplication
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.preferences.TtsPreferences

class AndroidDeviceInfoService(
    private val _entireDatabase: IEntireDataBase,
    private val _databaseRepository: DatabaseRepository,
    private val _billingService: BillingService,
    private val _preferenceParams: PreferenceParams,
    private val _ttsPreferences: TtsPreferences,
    private val _uiLocaleService: UILocaleService,
    private val _appPropertiesManager: AppPropertiesRepository,
    private val _osService: SystemEnvironment,
    private val _localizer: Localizer
) : DeviceInfoService {

    private val databaseSize: Long
        get() {
            // If the application is null the result is 0, and File.length() also gives 0 when the
            // database file does not exist.
            val dbFile = MainApplication.application?.getDatabasePath("workdb.s3db")
            return dbFile?.length() ?: 0
        }

    /**
     * Scans every base on each call, keeps those whose languagePair.o0 accepts the given pair's
     * j1() and A0(), and adds their totalWordsNumber; with no match the result is 0.
     */
    private fun getTotalWordsForLanguagePair(languagePair: LanguagePair): Long {
        val allBases = _entireDatabase.getBases()
        val filtered = allBases.filter {
            it.languagePair.o0(languagePair.j1(), languagePair.A0())
        }
        var summ = 0
        for (base : IBase in filtered) {
            summ += base.totalWordsNumber
        }
        return summ.toLong()
    }

    // The user's native language is marked with an asterisk
    private fun markNativeLanguage(language: Language): String {
        val nativeLanguage = _preferenceParams.nativeLanguage;
        // Languages are matched by id, not by object identity, so a separately loaded copy of the
        // native language still gets the asterisk.
        if (nativeLanguage.id == language.id) {
            return language.name + "*";
        } else{
            return language.name
        }
    }

    override fun getFeedbackText(extendedInformation: Boolean): String {
        return _localizer.d(R.string.feedback_body_text) +
        "\n\n--------------------------------------\n\n" +
            getInfoText(extendedInformation)
    }

    override fun getInfoText(extendedInformation: Boolean): String {
        val release: String? = android.os.Build.VERSION.RELEASE
        val userLanguages = _databaseRepository.userLanguagePairs
        // Stays empty when the user has no pairs, so an empty line is still written at that spot
        // in the output.
        var strLanguages: String? = ""
        if (userLanguages.isNotEmpty()) {
            val sb = StringBuilder()
            for (index in 0 until userLanguages.size) {
                val languagePair = userLanguages[index]
                val from = languagePair.j1()
                val to = languagePair.A0()

                // Testing whether the builder is still empty puts the comma only before the second
                // and later pairs, e.g. "A* - B, A* - C".
                if (sb.toString().isNotEmpty()) {
                    sb.append(", ")
                }

                sb.append(markNativeLanguage(from))
                sb.append(" - ")
                sb.append(markNativeLanguage(to))
                if (extendedInformation) {
                    sb.append("[")
                    // The count is taken for the pair returned by LanguagePairUtils.a, so an entry
                    // reads like "A* - B[120]".
                    sb.append(getTotalWordsForLanguagePair(LanguagePairUtils.a(languagePair)))
                    sb.append("]")
                }
            }
            strLanguages = sb.toString()
        }

        // Premium users get a trailing dot after the version
        val premium = if (_billingService.isPremium()) "." else ""
        val ttsPackage = _ttsPreferences.getTtsPackageCode() ?: ""

        val sb = StringBuilder()
        sb.append("Device: "+_osService.deviceName)
        sb.append('\n')
        sb.append("Android: "+(release ?: ""))
        sb.append('\n')
        sb.append(strLanguages)
        sb.append('\n')

        if (extendedInformation) {
            // Integer division truncates, so a 1536-byte file is shown as "1Kb" and anything under
            // 1024 bytes as "0Kb".
            sb.append("Database size: "+databaseSize/1024+"Kb")
            sb.append('\n')
            sb.append("Media rows: "+_entireDatabase.getTotalMediaRowsCount())
            sb.append('\n')
            sb.append("User statistic rows: "+_entireDatabase.getTotalUserStatisticRowsCount())
            sb.append('\n')
            sb.append("Object log rows: "+_entireDatabase.getTotalObjectActionsRowsCount())
            sb.append('\n')
        }

        sb.append("UI: "+_uiLocaleService.getLanguage().name+" ("+_uiLocaleService.getLocale()+")")
        sb.append('\n')
        sb.append("Version: "+_localizer.d(R.string.app_version)+premium)
        sb.append('\n')
        // No newline follows the TTS code; the extended branch adds one before the version lines.
        sb.append(ttsPackage)

        if (extendedInformation) {
            sb.append('\n')
            val versions =
                _appPropertiesManager.versions
                    .map {
                        "${it.versionName}(${it.versionCode}):${it.numberOfRun}:${it.firstRunInMillis}"
                    }
            val firstVersion = versions.firstOrNull()
            if (firstVersion != null) {
                sb.append(firstVersion)
                sb.append('\n')
            }
            // Only the first and last versions are written; with a single version it appears once,
            // not twice.
            if (versions.size > 1) {
                val lastVersion = versions.lastOrNull()
                if (lastVersion != null) {
                    sb.append(lastVersion)
                    sb.append('\n')
                }
            }
        }

        return sb.toString()
    }
}
