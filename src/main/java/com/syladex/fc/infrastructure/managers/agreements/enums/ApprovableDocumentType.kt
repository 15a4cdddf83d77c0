/*
 * Categories of approvable documents; agreement listings in AgreementManager keep only AGREEMENT.
 */
package com.syladex.fc.infrastructure.managers.agreements.enums

enum class ApprovableDocumentType {
    AGREEMENT,
    POLICY,
    LICENSE
}
