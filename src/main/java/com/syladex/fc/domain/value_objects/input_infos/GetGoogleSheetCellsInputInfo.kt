/*
 * Names a spreadsheet by id and one tab within it whose cells are wanted.
 */
package com.syladex.fc.domain.value_objects.input_infos

import com.syladex.fc.domain.value_objects.infos.SheetTabInfo

data class GetGoogleSheetCellsInputInfo(val spreadSheetId: String, val sheetTabInfo: SheetTabInfo)
