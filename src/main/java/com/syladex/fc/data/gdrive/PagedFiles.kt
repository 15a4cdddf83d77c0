/*
 * Pairs one page of sheet entries with an optional next-page token.
 */
package com.syladex.fc.data.gdrive

data class PagedFiles(
    val files: List<GoogleSheetInfo>,
    val nextPageToken: String?
)
