/*
 * Lists the three outcomes an import can report: success, cancel, empty.
 */
package com.syladex.fc.infrastructure.enums

enum class ImportResultType{
    SUCCESS,
    CANCEL,
    EMPTY
}
