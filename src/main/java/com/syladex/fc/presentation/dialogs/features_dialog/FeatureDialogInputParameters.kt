/*
 * Chooses the dialog form: V1 inflates a given layout with optional text that may be HTML, and V2
 * shows a title over feature rows.
 */
package com.syladex.fc.presentation.dialogs.features_dialog

sealed class FeatureDialogInputParameters {
    data class V1(val layoutId: Int, val textId: Int, val htmlReader: Boolean): FeatureDialogInputParameters()
    data class V2(
        val titleId: Int,
        val featureList: List<FeatureDialogInputItemParam>
    ): FeatureDialogInputParameters()
}
