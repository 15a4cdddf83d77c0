/*
 * Turns a link kind and a language into a link string; implementations choose the mapping.
 */
package com.syladex.fc.domain.interfaces

import com.syladex.fc.domain.enums.InternetLinkType
import com.syladex.core.languages.LanguageType as Language

interface InternetLinkProvider {
    fun getLink(linkType: InternetLinkType, language: Language): String
}
