/*
 * Holds a transfer dialog's outcome, its transfer mode and an optional error message.
 */
package com.syladex.fc.data.results

import com.syladex.fc.infrastructure.helpers.files.enums.TransferMode
import com.syladex.fc.presentation.enums.DialogResultType

open class TransferResult(val resultType: DialogResultType, val transferMode: TransferMode, val error: String? = null)
