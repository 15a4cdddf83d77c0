package com.syladex.fc.importing.auxiliary

/**
 * Источники данных для импорта.
 */
enum class ImportSrcType {
    /**
     * ErrorInformation tags each error with one of these sources.
     */
    PARENT_ACTIVITY, PROTO, EXCEL, GOOGLE_SHEET
}
