/*
 * Maps an importer outcome to the general Result type: DONE becomes Success,
 * NOT_ALL_PARAMETERS_SETTED gets a fixed message, and any other value carries the caller's
 * errorMessage, which may be null.
 */
package com.syladex.fc.presentation.features.word_importing.viewmodels

import app.util2.CodedError
import app.util2.FailureResult
import app.util2.Result
import app.util2.Success
import com.syladex.fc.infrastructure.helpers.data_transfer.importing.IImporter

fun IImporter.Result.toLexiResult(errorMessage: String? = null): Result = when (this) {
    IImporter.Result.DONE -> Success(Unit)
    IImporter.Result.NOT_ALL_PARAMETERS_SETTED -> FailureResult(CodedError(this, "Please ask developers to fix that error. Thank you!", null))
    else -> FailureResult(CodedError(this, errorMessage, null))
}
