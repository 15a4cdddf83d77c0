/*
 * Declares one suspending request for a file of a given picker type, with an untyped result.
 */
package com.syladex.fc.domain.interfaces

import com.syladex.fc.domain.enums.FilePickerType

interface FilePickerService {
    suspend fun requestFile(
        filePickerType: FilePickerType,
        supportRemote: Boolean = false
    ): Any?
}
