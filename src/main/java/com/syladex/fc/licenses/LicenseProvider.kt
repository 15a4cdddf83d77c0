/*
 * Declares lookups of a license's display name and text, both nullable.
 */
package com.syladex.fc.licenses

import com.syladex.fc.agreements.LicenseType

interface LicenseProvider {
    fun getName(type: LicenseType) : String?
    fun getText(type: LicenseType) : CharSequence?
}
