/*
 * Maps an importer result to a LexiResult: DONE becomes success, NOT_ALL_PARAMETERS_SETTED gets a
 * fixed message that ignores errorMessage, and any other result carries errorMessage.
 */
package com.syladex.fc.importing.viewmodels

import U2.LexiResult

import com.syladex.fc.data.interfaces.IImporter

fun IImporter.Result.toLexiResult(errorMessage: String? = null): LexiResult {
    return when (this) {
        IImporter.Result.DONE -> LexiResult.success()
        IImporter.Result.NOT_ALL_PARAMETERS_SETTED -> {
            LexiResult.error(
                this,
                "Please ask developers to fix that error. Thank you!"
            )
        }
        else -> LexiResult.error(this, errorMessage)
    }
}
