/*
 * Contract for fetching legal document links and showing each document to the user.
 */
package com.syladex.fc.infrastructure.helpers.policies

interface PolicyHelper {
    fun getLegalNoticeLink(): String
    fun getPrivacyPolicyLink(): String
    fun getTermsOfUseLink(): String
    fun showLegalNotice()
    fun showPrivacyPolicy()
    fun showTermsOfUse()
}
