/*
 * Carries one sheet tab's properties; its size, color and frozen counts are nullable and need null
 * checks.
 */
package com.syladex.fc.domain.value_objects.infos

data class SheetTabInfo(
    val sheetId: Int,
    val title: String,
    val index: Int,
    val isHidden: Boolean,
    val tabColor: Int?,
    val rowCount: Int?,
    val columnCount: Int?,
    val frozenRowCount: Int?,
    val frozenColumnCount: Int?,
    val isRightToLeft: Boolean
)
