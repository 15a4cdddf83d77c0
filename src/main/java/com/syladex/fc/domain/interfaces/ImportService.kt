/*
 * Declares a suspending import of one file described by FileInformation.
 */
package com.syladex.fc.domain.interfaces

import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation

interface ImportService {
    suspend fun importFile(fileInformation: FileInformation): Any?
}
