/*
 * Supplies display names and agreement texts for agreement types. Each type in the map has a pair
 * of string resource ids. Both methods look the type up and pass the matching id to the localizer
 * given at construction. Types missing from the map yield null from both methods without reaching
 * the localizer.
 */
package com.syladex.fc.agreements

import U2.Localizer

import com.syladex.fc.R

class AndroidAgreementTypeStringProvider(private val _localizer: Localizer): AgreementTypeStringProvider {
	/**
	 * Pairs the resource id of a type's name with that of its acceptance dialog text.
	 */
	private data class ResContainer(
		val nameId: Int,
		val textId: Int
	)

	private val _map = mapOf<AgreementType, ResContainer>(
		AgreementType.GOOGLE_IMAGES to ResContainer(
			R.string.agreement_google_images,
			R.string.dialog_accept_google_images_agreement
		),
		AgreementType.MULTITRAN_COM to ResContainer(
			R.string.agreement_multitran_com_legacy,
			R.string.dialog_accept_multitran_translation_agreement_legacy
		),
		AgreementType.YANDEX_DICTIONARY to ResContainer(
			R.string.agreement_yandex_dictionary,
			R.string.dialog_accept_yandex_dictionary_agreement
		),
		AgreementType.DEEPL_TRANSLATOR to ResContainer(
			R.string.agreement_deepl_translation,
			R.string.dialog_accept_deepl_translation_agreement
		),
		AgreementType.PREDEFINED_CATEGORIES_AGREEMENT to ResContainer(
			R.string.agreement_predefined_categories,
			R.string.dialog_accept_predefined_categories_agreement
		)
	)

	override fun getReadableName(type: AgreementType): String? {

		return _map.get(type)?.let {
			_localizer.d(it.nameId)
		}
	}

	override fun getAgreementText(type: AgreementType): CharSequence? {

		return _map.get(type)?.let {
			_localizer.l(it.textId)
		}
	}

}
