/*
 * A transfer result for import or export that also carries the categories involved, which default
 * to an empty list.
 */
package com.syladex.fc.data.results

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.infrastructure.helpers.files.enums.TransferMode
import com.syladex.fc.presentation.enums.DialogResultType

class TransferImpExpResult(resultType: DialogResultType, transferMode: TransferMode,
                           val categories: List<IBase> = mutableListOf(), error: String? = null)
    : TransferResult(resultType, transferMode, error)
