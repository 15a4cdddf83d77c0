/*
 * Describes one feature row as a string resource id plus its icon importance.
 */
package com.syladex.fc.presentation.dialogs.features_dialog

data class FeatureDialogInputItemParam(
    val textId: Int,
    val importance: FeatureDialogInputItemImportanceType
)
