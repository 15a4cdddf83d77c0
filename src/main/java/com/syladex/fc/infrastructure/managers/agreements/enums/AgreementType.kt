/*
 * The documents a user must accept, each tied to a document kind and a version; every entry here
 * keeps the default version 1.0.
 */
package com.syladex.fc.infrastructure.managers.agreements.enums

import com.syladex.fc.infrastructure.managers.agreements.AgreementManager

/**
 * Acceptance is stored under the constant name; raising lastVersion asks the user again.
 */
enum class AgreementType(
    val approvableDocumentType: ApprovableDocumentType,
    val lastVersion: AgreementManager.Version = AgreementManager.Version(version = 1, subVersion = 0)
) {
    PREDEFINED_CATEGORIES_AGREEMENT(ApprovableDocumentType.AGREEMENT),
    GOOGLE_IMAGES(ApprovableDocumentType.AGREEMENT),
    GOOGLE_TRANSLATOR(ApprovableDocumentType.AGREEMENT),
    MULTITRAN_COM(ApprovableDocumentType.AGREEMENT),
    YANDEX_DICTIONARY(ApprovableDocumentType.AGREEMENT),
    DEEPL_TRANSLATOR(ApprovableDocumentType.AGREEMENT),
    /**
     * The only entry whose document kind is POLICY rather than AGREEMENT.
     */
    PRIVACY_POLICY(ApprovableDocumentType.POLICY),
}
