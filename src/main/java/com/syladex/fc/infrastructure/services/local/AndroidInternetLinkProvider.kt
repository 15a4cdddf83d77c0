/*
 * Maps each link type to a URL. The two FAQ types look up a URL for the given language and fall
 * back to a default for languages without an entry. The social network types ignore the language
 * argument and read their URLs from string resources through the localizer.
 */
package com.syladex.fc.infrastructure.services.local

import app.util2.Localizer

import com.syladex.fc.R
import com.syladex.fc.domain.enums.InternetLinkType
import com.syladex.fc.domain.interfaces.InternetLinkProvider

import com.syladex.core.languages.LanguageType as Language

internal class AndroidInternetLinkProvider(
    private val _localizer: Localizer,
) : InternetLinkProvider {

    private val _faqLinks = mapOf(
        Language.ENG to "https://vocab.example/faq",
        Language.GER to "https://vocab.example/de/faq",
        Language.RUS to "https://vocab.example/ru/faq",
        Language.POL to "https://vocab.example/pl/faq",
    )

    private val _voiceDoNotWorkLinks = mapOf(
        Language.ENG to "https://vocab.example/faq/voices_didnt_work",
        Language.GER to "https://vocab.example/de/faq/voices_didnt_work",
        Language.RUS to "https://vocab.example/ru/faq/voices_didnt_work",
        Language.POL to "https://vocab.example/pl/faq/voices_didnt_work",
    )

    override fun getLink(linkType: InternetLinkType, language: Language): String {
        return when (linkType) {
            // A language missing from the map gets the same URL as the ENG entry.
            InternetLinkType.FAQ -> _faqLinks[language] ?: "https://vocab.example/faq"
            InternetLinkType.VK -> _localizer.getString(R.string.main_vk_url)
            InternetLinkType.FACEBOOK -> _localizer.getString(R.string.main_fb_url)
            InternetLinkType.INSTAGRAM -> _localizer.getString(R.string.main_instagram_url)
            // Uses the same fallback as FAQ: a missing language gets the ENG entry's URL.
            InternetLinkType.FAQ_VOICE_NOT_WORK -> _voiceDoNotWorkLinks[language] ?: "https://vocab.example/faq/voices_didnt_work"
        }
    }
}
