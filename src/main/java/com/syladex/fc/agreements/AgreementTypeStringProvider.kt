/*
 * Gives a readable name and an agreement text per agreement type, each nullable.
 */
package com.syladex.fc.agreements

interface AgreementTypeStringProvider {
	fun getReadableName(type: AgreementType): String?
	fun getAgreementText(type: AgreementType): CharSequence?
}
