/*
 * Groups the Android-side services behind one interface: seven read-only properties for file
 * picking, writable path picking, system integration, backup restore, import, Google authorization
 * and Google Sheet import. Callers depend on this type rather than on each concrete service, and
 * the implementer decides whether each property returns a shared instance.
 */
package com.syladex.fc.infrastructure.interfaces

import com.syladex.fc.infrastructure.services.local.AndroidFilePickerService
import com.syladex.fc.infrastructure.services.local.AndroidGoogleSheetImportService
import com.syladex.fc.infrastructure.services.local.AndroidImportService
import com.syladex.fc.infrastructure.services.local.AndroidRestoreBackupService
import com.syladex.fc.infrastructure.services.local.AndroidSystemIntegrationService
import com.syladex.fc.infrastructure.services.local.AndroidWritableLocalPathPicker
import com.syladex.fc.services.auth.GoogleAuthorizationService

interface InfrastructureServicesProvider {
    val filePickerService: AndroidFilePickerService
    val writableLocalPathPicker: AndroidWritableLocalPathPicker
    val systemIntegrationService: AndroidSystemIntegrationService
    val restoreBackupService: AndroidRestoreBackupService
    val importService: AndroidImportService
    val googleAuthorizationService: GoogleAuthorizationService
    val googleSheetImportService: AndroidGoogleSheetImportService
}
