/*
 * Derives the device's countries from telephony data and the UI language from the app's language
 * helper. getCountriesByDevice asks for the SIM country first and then the network country; each
 * lookup checks for a telephony feature and a valid code, and returns Country.Unknown when the
 * feature is absent, the code is missing or invalid, or an exception is thrown. A code that passes
 * validation but maps to no Country yields Undefined and is logged as an error. The result drops
 * Unknown and Undefined and removes duplicates while keeping the SIM-first order.
 */
package com.syladex.fc.util

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager

import com.syladex.fc.helpers.LanguageHelper

import H2.CountryCodes
import app.util2.Logger
import java.util.LinkedHashSet
import java.util.Locale

import com.syladex.core.languages.LanguageType as AppLanguage
import app.grammar.Country
import com.syladex.core.languages.LanguageType as Language

class AndroidOsService(context: Context, log: Logger) : OsService {
    /**
     * Holding the application context keeps this long-lived service from retaining an activity.
     */
    private val _context: Context = context.applicationContext
    private val _log: Logger = log;

    private fun findCountryIso2AndSignalIfUndefined(isoCode2: String): Country {
        val country: Country = Country.fromIso2(isoCode2)
        // Undefined here means the code passed CountryCodes validation yet Country has no match,
        // so it is logged with a synthetic exception.
        if (country == Country.Undefined) {
            val message = "Cannot detected country for country code: $isoCode2"
            _log.error(message, Exception(message));
        }
        return country
    }

    private fun getNetworkCountryIso(): Country {
        try {
            val pm = _context.packageManager;
            // The network country is only queried when the device has radio access; otherwise
            // Unknown is returned.
            if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_RADIO_ACCESS)) {
                val telephonyManager = _context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Locale.ROOT makes the uppercase step independent of the device locale, so "de"
                // always becomes "DE".
                val countryCode = telephonyManager.networkCountryIso?.uppercase(Locale.ROOT)
                if (countryCode != null && CountryCodes.isValid(countryCode)) {
                    return findCountryIso2AndSignalIfUndefined(countryCode);
                }
            }
        }
        catch (e: Exception) {
            _log.error(e.message, e);
        }
        return Country.Unknown
    }

    private fun getSimCountryIso(): Country {
        try {
            val pm = _context.packageManager;
            // The SIM country needs the subscription feature, which is separate from the
            // radio-access check used for the network country.
            if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_SUBSCRIPTION)) {
                val telephonyManager = _context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val countryCode = telephonyManager.simCountryIso?.uppercase(Locale.ROOT)
                if (countryCode != null && CountryCodes.isValid(countryCode)) {
                    return findCountryIso2AndSignalIfUndefined(countryCode);
                }
            }
        }
        catch (e: Exception) {
            _log.error(e.message, e);
        }
        return Country.Unknown
    }

    override fun getCountriesByDevice(): List<Country> {
        try {
            // The LinkedHashSet keeps insertion order and drops repeats, e.g. SIM FR with network
            // FR gives [FR], while SIM DE with network FR gives [DE, FR].
            var list: LinkedHashSet<Country> = LinkedHashSet<Country>();
            val country1 = getSimCountryIso();
            if (country1 != Country.Unknown && country1 != Country.Undefined) {
                list.add(country1);
            }
            val country2 = getNetworkCountryIso();
            if (country2 != Country.Unknown && country2 != Country.Undefined) {
                list.add(country2);
            }

            return list.toList();

        } catch (e: Exception) {
            _log.error(e.message, e);
        }
        // This is reached only when building the list threw an exception.
        return emptyList();
    }

    override fun getUiLanguage(): Language {
        return AppLanguage.fromIso3(LanguageHelper.getGuiISO3Language());
    }
}
