/*
 * Lists the helper services the app obtains from one place, so consumers can be given this
 * contract while the Android implementation decides how and when each helper is built.
 */
package com.syladex.fc.infrastructure.providers.helpers

import com.syladex.fc.domain.interfaces.DocumentFileHelper
import com.syladex.fc.domain.interfaces.PathHelper
import com.syladex.fc.domain.interfaces.StreamHelper
import com.syladex.fc.domain.interfaces.UriResolver
import com.syladex.fc.infrastructure.helpers.date_format.DateFormatHelper
import com.syladex.fc.infrastructure.helpers.files.TransferHelper
import com.syladex.fc.infrastructure.helpers.languages.GenderHelper
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper
import com.syladex.fc.infrastructure.helpers.policies.PolicyHelper
import com.syladex.fc.infrastructure.helpers.text.StringEqualityChecker
import com.syladex.fc.infrastructure.helpers.text.StringHelper
import com.syladex.fc.infrastructure.helpers.text.TextHelper
import com.syladex.fc.infrastructure.helpers.themes.ThemeHelper

/**
 * Each member is read-only; the shown implementation creates every helper once, on first access,
 * and returns that same instance on every later read, so callers may share it.
 */
interface HelpersProvider {
    val dateFormatHelper : DateFormatHelper
    val documentFileHelper : DocumentFileHelper
    val genderHelper : GenderHelper
    val languageHelper : LanguageHelper
    val pathHelper : PathHelper
    val policyHelper : PolicyHelper
    val streamHelper : StreamHelper
    val stringEqualityChecker : StringEqualityChecker
    val stringHelper : StringHelper
    val textHelper : TextHelper
    val themeHelper : ThemeHelper
    val transferHelper : TransferHelper
    val uriResolver : UriResolver
}
