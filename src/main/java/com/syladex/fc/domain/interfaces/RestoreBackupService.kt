/*
 * Declares a suspending backup restore from one file described by FileInformation.
 */
package com.syladex.fc.domain.interfaces

import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation

interface RestoreBackupService {
    suspend fun restoreBackup(fileInformation: FileInformation): Any?
}
