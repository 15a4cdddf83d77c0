/*
 * Holds the name of an auto-backup file, taken from a caller's string or from a g_2, and writes it
 * back under AUTO_BACKUP_FILE_NAME, the same key the g_2 constructor reads.
 */
package com.syladex.fc.main.intents.backup

import androidx.work.g_2

import com.syladex.fc.main.intents.GeneralDataIntent

class AutoBackupDataIntent : GeneralDataIntent {
    companion object {
        const val AUTO_BACKUP_FILE_NAME = "AUTO_BACKUP_FILE_NAME"
    }

    var filename: String? = null
        private set

    constructor(filename: String) : super() {
        this.filename = filename
    }

    constructor(data: g_2) : super() {
        this.filename = data.l(AUTO_BACKUP_FILE_NAME)
    }

    override fun getData(): g_2 {
        val builder = g_2.a_2()
        builder.g(AUTO_BACKUP_FILE_NAME, this.filename)

        return builder.a()
    }

    /**
     * A null name and an empty name both fail this check.
     */
    override fun isDataValid(): Boolean {
        return this.filename != null && this.filename!!.isNotEmpty()
    }
}
