/*
 * Lists licenses with their document kind and current version, kept like agreement versions.
 */
package com.syladex.fc.agreements

enum class LicenseType(val documentType: ApprovableDocumentType, val lastVersion: AgreementManager.Version) {
	INTER_FONT(ApprovableDocumentType.LICENSE, AgreementManager.Version(1, 0));
}
