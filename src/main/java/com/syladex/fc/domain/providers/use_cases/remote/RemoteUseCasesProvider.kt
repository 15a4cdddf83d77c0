/*
 * Exposes the Google-backed remote operations as use-case properties, so callers depend on one
 * provider interface rather than on each use case. These operations are sign-in and sign-out,
 * listing sheets, reading sheet info and cells, and reading Drive used space.
 */
package com.syladex.fc.domain.providers.use_cases.remote

import com.syladex.fc.domain.use_cases.remote.GetGoogleDriveUsedSpaceUseCase
import com.syladex.fc.domain.use_cases.remote.GetGoogleSheetCellsUseCase
import com.syladex.fc.domain.use_cases.remote.GetGoogleSheetInfoUseCase
import com.syladex.fc.domain.use_cases.remote.GetGoogleSheetsUseCase
import com.syladex.fc.domain.use_cases.remote.GoogleSignInUseCase
import com.syladex.fc.domain.use_cases.remote.GoogleSignOutUseCase

interface RemoteUseCasesProvider {
    val googleSignIn: GoogleSignInUseCase
    val googleSignOut: GoogleSignOutUseCase
    val getGoogleSheets: GetGoogleSheetsUseCase
    val getGoogleSheetInfo: GetGoogleSheetInfoUseCase
    val getGoogleSheetCells: GetGoogleSheetCellsUseCase
    val getGoogleDriveUsedSpace: GetGoogleDriveUsedSpaceUseCase
}
