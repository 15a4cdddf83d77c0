/*
 * Ranks a feature row: PRIMARY rows show a star icon, SECONDARY rows a sparkle icon.
 */
package com.syladex.fc.presentation.dialogs.features_dialog

enum class FeatureDialogInputItemImportanceType {
    PRIMARY, SECONDARY
}
