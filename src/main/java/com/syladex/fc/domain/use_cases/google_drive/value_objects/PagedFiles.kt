/*
 * Holds one page of sheet listings and the token for fetching the next page.
 */
package com.syladex.fc.domain.use_cases.google_drive.value_objects

data class PagedFiles(val files: List<GoogleSheetInfo>, val nextPageToken: String?)
