/*
 * Maps a language to localized privacy-policy and terms-of-use URLs and opens the chosen page in
 * an external viewer. Each show method takes the language from LanguageHelper.getGUILocale(),
 * passes its three-letter code through p_2.l, looks up the link with the matching getter and fires
 * an ACTION_VIEW intent from the application context.
 */
package com.syladex.fc.privacypolicy

import android.content.Intent
import android.net.Uri

import com.syladex.fc.helpers.LanguageHelper
import com.syladex.fc.main.application.MainApplication

import z2.p_2

class AndroidPolicyHelper(application: MainApplication): PolicyHelper {
    private val _application: MainApplication = application
    private val _privacyPolicyLinks: Map<p_2, String> = mapOf(
        p_2.ENG to "https://vocab.example/privacy_policy",
        p_2.RUS to "https://vocab.example/ru/privacy_policy",
        p_2.GER to "https://vocab.example/de/privacy_policy"
    )
    private val _termsOfUseLinks: Map<p_2, String> = mapOf(
        p_2.ENG to "http://vocab.example/terms-of-use-page",
        p_2.RUS to "https://vocab.example/ru/terms-of-use-page",
        p_2.GER to "https://vocab.example/de/terms-of-use-page"
    )

    /**
     * A language missing from the map falls back to the ENG entry; getValue would throw only if
     * ENG itself were absent.
     */
    override fun getPrivacyPolicyLink(lang: p_2): String {
        return _privacyPolicyLinks[lang] ?: _privacyPolicyLinks.getValue(p_2.ENG)
    }

    override fun getTermsOfUseLink(lang: p_2): String {
        return _termsOfUseLinks[lang] ?: _termsOfUseLinks.getValue(p_2.ENG)
    }


    override fun showPrivacyPolicy() {
        // isO3Language gives the ISO 639-2 code, such as "rus"; the !! throws NullPointerException
        // if p_2.l returns null for it, so the call aborts instead of falling back to ENG.
        val lang = p_2.l(LanguageHelper.getGUILocale().isO3Language)!!
        val privacyPolicyLink = getPrivacyPolicyLink(lang)

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyLink))
        // Needed because startActivity is called on an Application context rather than an
        // Activity; without it Android refuses the launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // When no installed app can view the URL, the request is dropped silently instead of
        // throwing ActivityNotFoundException.
        if (intent.resolveActivity(_application.packageManager) != null) {
            _application.startActivity(intent)
        }
    }


    /**
     * Same flow as showPrivacyPolicy, using the terms-of-use map instead.
     */
    override fun showTermsOfUse() {
        val lang = p_2.l(LanguageHelper.getGUILocale().isO3Language)!!
        val termsOfUseLink = getTermsOfUseLink(lang)

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(termsOfUseLink))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        if (intent.resolveActivity(_application.packageManager) != null) {
            _application.startActivity(intent)
        }
    }


}
