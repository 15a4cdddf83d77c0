/*
 * Describes a spreadsheet with its ordered tabs; locale and time zone may be null.
 */
package com.syladex.fc.domain.value_objects.infos

data class SpreadSheetInfo(
    val id: String,
    val url: String,
    val title: String,
    val locale: String?,
    val timeZone: String?,
    val tabs: List<SheetTabInfo>
)
