/*
 * A fun interface, so a lambda can supply makeBackup, which returns a Boolean result.
 */
package com.syladex.fc.data.gdrive.listeners

fun interface BackupMaker {
    fun makeBackup(): Boolean
}
