/*
 * Reports facts about the device: the countries given by the SIM and the network, manufacturer,
 * model and display name, SDK level, an ID, camera support, Play Store state and UI language. A
 * country lookup returns Unknown when the telephony feature is missing, the code is empty or the
 * lookup throws. It returns Undefined, and logs an error, when the code matches no Country. Errors
 * are logged and turned into fallback values rather than thrown.
 */
package com.syladex.fc.infrastructure.services.platform

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import app.grammar.Country
import com.syladex.core.languages.LanguageType
import app.util2.Logger
import app.util2.isNotEmptyString
import com.syladex.fc.domain.enums.GooglePlayState
import com.syladex.fc.domain.interfaces.SystemEnvironment
import com.syladex.fc.domain.value_objects.GooglePlayVersion
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper
import java.util.Locale

class AndroidSystemEnvironment(
    context: Context,
    private val _languageHelper: LanguageHelper,
    private val _log: Logger,
) : SystemEnvironment {

    companion object {
        private const val PLAY_STORE_PACKAGE = "com.android.vending"
    }

    private val _applicationContext = context.applicationContext

    /**
     * Example: "xiaomi 13" becomes "Xiaomi 13"; a first character with no uppercase form, such as
     * a digit, is left unchanged.
     */
    private fun String?.capitalize(): String {
        // 1) null / пустая строка → сразу пустая строка
        if (isNullOrEmpty()) return ""
        val first = this[0]

        // 2) если первый символ уже заглавный → вернуть строку как есть
        if (first.isUpperCase()) return this

        // 3) иначе — капитализировать первый символ и вернуть остальное
        return first.uppercaseChar() + substring(1)
    }

    /**
     * Scans Country.entries for a case-insensitive match; a fresh Exception is logged only to
     * carry a stack trace.
     */
    private fun findCountryIso2AndSignalIfUndefined(countryCode: String): Country {
        var country = Country.entries.firstOrNull { element -> element.code.equals(countryCode, ignoreCase = true) } ?: Country.Undefined
        if (country == Country.Undefined) {
            val message = "Cannot detected country for country code: $countryCode"
            _log.error(message, Exception(message))
        }
        return country
    }

    private val networkCountryIso: Country
        get() {
            try {
                // The feature is checked first, so devices without a radio return Unknown without
                // querying TelephonyManager.
                if (!_applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_RADIO_ACCESS)) {
                    return Country.Unknown
                }
                // "phone" is the name of the telephony system service.
                val manager = _applicationContext.getSystemService("phone") as TelephonyManager
                // Locale.ROOT keeps the user's locale rules, such as Turkish dotted i, from
                // changing the letters.
                val code = manager.networkCountryIso?.uppercase(Locale.ROOT)
                if (code.isNotEmptyString()) {
                    // Reached only when isNotEmptyString accepts the code.
                    return findCountryIso2AndSignalIfUndefined(code!!)
                }
            } catch (e: Exception) {
                _log.error(e.message, e)
            }
            return Country.Unknown
        }


    private val simCountryIso: Country
        get() {
            try {
                // Same lookup as for the network, but it needs the subscription feature and reads
                // the SIM's country.
                if (!_applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_SUBSCRIPTION)) {
                    return Country.Unknown
                }
                val manager = _applicationContext.getSystemService("phone") as TelephonyManager
                val code = manager.simCountryIso?.uppercase(Locale.ROOT)
                if (code.isNotEmptyString()) {
                    return findCountryIso2AndSignalIfUndefined(code!!)
                }
            } catch (e: Exception) {
                _log.error(e.message, e)
            }
            return Country.Unknown
        }

    override val countriesByDevice: List<Country>
        get() = try {
            // The LinkedHashSet keeps the SIM country first and drops a repeat: SIM DE and network
            // DE give [DE]; SIM Unknown and network FR give [FR].
            LinkedHashSet<Country>().apply {
                val simeRedion = simCountryIso
                if (simeRedion != Country.Unknown) {
                    if (simeRedion != Country.Undefined) {
                        add(simeRedion)
                    }
                }
                val netRegion = networkCountryIso
                if (netRegion != Country.Unknown) {
                    if (netRegion != Country.Undefined) {
                        add(netRegion)
                    }
                }
            }.toList()
        } catch (e: Exception) {
            _log.error(e.message, e)
            emptyList()
        }

    override val deviceManufacturer: String
        get() = Build.MANUFACTURER

    override val deviceModel: String
        get() = Build.MODEL

    override val deviceName: String
        get() {
            // Example: manufacturer "Google" and model "Pixel 7" give "Google Pixel 7"; "Xiaomi"
            // and "Xiaomi 13" give "Xiaomi 13". startsWith is case-sensitive, so "motorola" and
            // "moto g" give "Motorola moto g".
            val manufacturer = deviceManufacturer
            val model = deviceModel
            return when {
                model.startsWith(manufacturer) -> model.capitalize()
                else -> "${manufacturer.capitalize()} $model"
            }
        }

    override val deviceSdk: Int
        get() = Build.VERSION.SDK_INT


    @get:SuppressLint("HardwareIds")
    override val deviceUniqueID: String
        get() {
            // Falls back to deviceName when ANDROID_ID is null; the HardwareIds lint warning is
            // suppressed for this getter.
            return Settings.Secure.getString(_applicationContext.contentResolver, Settings.Secure.ANDROID_ID) ?: deviceName
        }


    override val hasCamera: Boolean
        get() = _applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)

    override val playStoreVersion: GooglePlayVersion
        get() {
            return try {
                val pm = _applicationContext.packageManager
                val pi = pm.getPackageInfo(PLAY_STORE_PACKAGE, 0)
                // The version is cut at the first space and then at the first hyphen, so
                // "1.2.3-beta build" becomes "1.2.3".
                val version = pi.versionName?.substringBefore(' ')?.substringBefore('-')

                // enabled берём у appInfo
                val enabled = pi.applicationInfo?.enabled ?: true

                GooglePlayVersion(
                    state = when {
                        !enabled -> GooglePlayState.DISABLED
                        else     -> GooglePlayState.INSTALLED
                    },
                    versionName = version
                )
            } catch (_: PackageManager.NameNotFoundException) {
                GooglePlayVersion(GooglePlayState.NOT_INSTALLED)
            } catch (e: Exception) {
                _log.error(e.message, e)
                GooglePlayVersion(GooglePlayState.UNKNOWN)
            }
        }


    override val uiLanguage: LanguageType
        get() = _languageHelper.getGuiISO3Language().let { LanguageType.fromIso3(it) }
}
