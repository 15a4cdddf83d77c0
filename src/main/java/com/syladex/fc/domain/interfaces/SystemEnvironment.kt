/*
 * Exposes read-only facts about the device, its Play Store version and the UI language.
 */
package com.syladex.fc.domain.interfaces

import com.syladex.fc.domain.value_objects.GooglePlayVersion
import app.grammar.Country
import com.syladex.core.languages.LanguageType

interface SystemEnvironment {
    /**
     * A list, so the device may yield several countries or none.
     */
    val countriesByDevice: List<Country>
    val deviceManufacturer: String
    val deviceModel: String
    val deviceName: String
    val deviceSdk: Int
    val deviceUniqueID: String
    val hasCamera: Boolean
    /**
     * Typed as GooglePlayVersion rather than a raw number.
     */
    val playStoreVersion: GooglePlayVersion
    val uiLanguage: LanguageType
}
