/*
 * Holds a dialog's outcome: the result type, and for OK the chosen translations per article and
 * their order, plus an optional product id defaulting to null.
 */
package com.syladex.fc.presentation.dialogs.translation

import com.syladex.fc.presentation.enums.DialogResultType
import com.syladex.fc.services.billing.GooglePlayBilling
import translation.Translation

data class TranslationDialogResult (
        var result: DialogResultType,
        var translations: Map<Translation, TranslationStruct> = emptyMap(),
        var translationsOrder: List<Translation> = emptyList(),
        var skuProductId: GooglePlayBilling.SkuProductId? = null
)
