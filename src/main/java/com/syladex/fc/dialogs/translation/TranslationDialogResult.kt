/*
 * Holds the dialog outcome, the checked translations per article together with their order, and an
 * optional billing product id, which stays null unless set.
 */
package com.syladex.fc.dialogs.translation

import I2.d_2

import com.syladex.fc.billing.GooglePlayBilling
import com.syladex.fc.presentation.enums.DialogResultType

data class TranslationDialogResult(
    var result: DialogResultType,
    var translations: Map<d_2, TranslationStruct> = emptyMap(),
    var translationsOrder: List<d_2> = emptyList(),
    var skuProductId: GooglePlayBilling.SkuProductId? = null
)
