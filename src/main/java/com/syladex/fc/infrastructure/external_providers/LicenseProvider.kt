/*
 * Looks up a license's display name and full text by type, both nullable.
 */
package com.syladex.fc.infrastructure.external_providers

import com.syladex.fc.infrastructure.managers.agreements.enums.LicenseType

interface LicenseProvider{
    fun getName(type:LicenseType): String?
    fun getText(type:LicenseType): CharSequence?
}
