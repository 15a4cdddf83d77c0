/*
 * Contract for turning an agreement type into a readable name and an acceptance text, either of
 * which may be null.
 */
package com.syladex.fc.infrastructure.managers.agreements.interfaces

import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType

interface AgreementTypeStringProvider {
    fun getAgreementText(type: AgreementType): CharSequence?

    fun getReadableName(type: AgreementType): String?
}
