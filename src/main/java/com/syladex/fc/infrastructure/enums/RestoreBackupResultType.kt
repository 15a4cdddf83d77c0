/*
 * Lists the two outcomes of restoring a backup: success or cancel.
 */
package com.syladex.fc.infrastructure.enums

enum class RestoreBackupResultType {
    SUCCESS,
    CANCEL
}
