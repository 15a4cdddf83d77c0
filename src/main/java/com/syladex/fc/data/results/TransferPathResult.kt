/*
 * Carries the folder or document Uri picked for a transfer, together with the result type,
 * transfer mode and optional error handed to TransferResult.
 */
package com.syladex.fc.data.results

import android.net.Uri
import com.syladex.fc.infrastructure.helpers.files.enums.TransferMode
import com.syladex.fc.presentation.enums.DialogResultType

class TransferPathResult(
    resultType: DialogResultType, transferMode: TransferMode, val uri: Uri, error: String? = null
) : TransferResult(resultType, transferMode, error)
