/*
 * Contract for resolving policy and terms URLs per language, defaulting to ENG, and opening them.
 */
package com.syladex.fc.privacypolicy

import z2.p_2

interface PolicyHelper {

    fun getPrivacyPolicyLink(lang: p_2 = p_2.ENG): String

    fun getTermsOfUseLink(lang: p_2 = p_2.ENG): String

    fun showPrivacyPolicy()

    fun showTermsOfUse()

}
