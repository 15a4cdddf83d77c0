/*
 * Resolves display strings for agreement types by looking up a pair of string resource ids, a name
 * and a dialog text, in a fixed map built at construction, then asking the Localizer for the
 * string. Types absent from the map, which holds five entries, get null from both methods, so
 * callers must handle a missing name or text.
 */
package com.syladex.fc.infrastructure.managers.agreements

import app.util2.Localizer
import com.syladex.fc.R
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.infrastructure.managers.agreements.interfaces.AgreementTypeStringProvider

class AndroidAgreementTypeStringProvider(
    private val _localizer: Localizer,
) : AgreementTypeStringProvider {
    /**
     * Pairs the short name resource with the longer acceptance text resource for one type.
     */
    data class ResContainer(
        val nameId: Int,
        val textId: Int,
    )

    private val _map: Map<AgreementType, ResContainer>

    init {
        _map =
            mapOf(
                AgreementType.GOOGLE_IMAGES to
                    ResContainer(
                        nameId = R.string.agreement_google_images,
                        textId = R.string.dialog_accept_google_images_agreement,
                    ),
                AgreementType.MULTITRAN_COM to
                    ResContainer(
                        nameId = R.string.agreement_multitran_com_legacy,
                        textId = R.string.dialog_accept_multitran_translation_agreement_legacy,
                    ),
                AgreementType.YANDEX_DICTIONARY to
                    ResContainer(
                        nameId = R.string.agreement_yandex_dictionary,
                        textId = R.string.dialog_accept_yandex_dictionary_agreement,
                    ),
                AgreementType.DEEPL_TRANSLATOR to
                    ResContainer(
                        nameId = R.string.agreement_deepl_translation,
                        textId = R.string.dialog_accept_deepl_translation_agreement,
                    ),
                AgreementType.PREDEFINED_CATEGORIES_AGREEMENT to
                    ResContainer(
                        nameId = R.string.agreement_predefined_categories,
                        textId = R.string.dialog_accept_predefined_categories_agreement,
                    ),
            )
    }

    override fun getAgreementText(type: AgreementType): CharSequence? {
        // An unmapped type returns null before any resource lookup.
        val resContainer = _map[type] ?: return null
        return _localizer.getText(context = _localizer.context, id = resContainer.textId)
    }

    override fun getReadableName(type: AgreementType): String? {
        val resContainer = _map[type] ?: return null
        // Names come back as a plain String, while texts come back as a CharSequence through
        // getText.
        return _localizer.getString(id = resContainer.nameId)
    }
}
