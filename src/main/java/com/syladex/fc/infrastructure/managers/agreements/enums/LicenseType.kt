/*
 * Lists licenses with their document category and current version, here one entry, INTER_FONT, at
 * 1.0.
 */
package com.syladex.fc.infrastructure.managers.agreements.enums

import com.syladex.fc.infrastructure.managers.agreements.AgreementManager

enum class LicenseType(val documentType: ApprovableDocumentType, val lastVersion: AgreementManager.Version) {
    INTER_FONT(
        documentType = ApprovableDocumentType.LICENSE,
        lastVersion = AgreementManager.Version(version = 1, subVersion = 0)
    ),
}
