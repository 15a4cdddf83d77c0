package com.syladex.fc.agreements

enum class ApprovableDocumentType {
	AGREEMENT,			// need to get acceptance of the user
	/**
	 * Only AGREEMENT entries appear in AgreementManager's accepted-agreement lists.
	 */
	POLICY,
	LICENSE
}
