/*
 * Groups the Google account and Drive use cases behind one provider interface: sign-in and
 * sign-out, listing sheets, reading info and cells for both regular and exported sheets, querying
 * Drive used space, and fetching an Excel file into the cache.
 */
package com.syladex.fc.domain.providers.use_cases.remote

import com.syladex.fc.domain.use_cases.google_drive.GetGoogleDriveUsedSpaceUseCase
import com.syladex.fc.domain.use_cases.google_drive.GetGoogleExcelIntoTheCacheUseCase
import com.syladex.fc.domain.use_cases.google_drive.GetGoogleExportedSheetCellsUseCase
import com.syladex.fc.domain.use_cases.google_drive.GetGoogleExportedSheetInfoUseCase
import com.syladex.fc.domain.use_cases.google_drive.GetGoogleSheetCellsUseCase
import com.syladex.fc.domain.use_cases.google_drive.GetGoogleSheetInfoUseCase
import com.syladex.fc.domain.use_cases.google_drive.GetGoogleSheetsUseCase
import com.syladex.fc.domain.use_cases.google_drive.GoogleSignInUseCase
import com.syladex.fc.domain.use_cases.google_drive.GoogleSignOutUseCase

interface GoogleDriveUseCasesProvider {

    val googleSignIn: GoogleSignInUseCase

    val googleSignOut: GoogleSignOutUseCase

    val getGoogleSheets: GetGoogleSheetsUseCase

    val getGoogleSheetInfo: GetGoogleSheetInfoUseCase

    val getGoogleExportedSheetInfo: GetGoogleExportedSheetInfoUseCase

    val getGoogleSheetCells: GetGoogleSheetCellsUseCase

    val getGoogleExportedSheetCells: GetGoogleExportedSheetCellsUseCase

    val getGoogleDriveUsedSpace: GetGoogleDriveUsedSpaceUseCase

    /**
     * Unlike its siblings, this property name carries a UseCase suffix, and implementations must
     * override it under this exact name.
     */
    val getGoogleExcelIntoCacheUseCase: GetGoogleExcelIntoTheCacheUseCase

}
