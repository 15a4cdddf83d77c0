/*
 * Carries one backup file name to and from a WorkManager Data map under a single key, so that a
 * worker can rebuild the intent from its input. The intent is valid only when that name is neither
 * null nor empty.
 */
package com.syladex.fc.services.data_manipulation.intents.backup

import androidx.work.Data
import com.syladex.fc.services.data_manipulation.intents.GeneralDataIntent

class AutoBackupDataIntent : GeneralDataIntent {

    /*
    * INTENT
    * */

    var filename: String? = null
        private set

    constructor(data: Data) : super() {
        this.filename = data.getString(AUTO_BACKUP_FILE_NAME)
    }

    override fun getData(): Data {
        return Data.Builder()
            .putString(AUTO_BACKUP_FILE_NAME, this.filename)
            .build()
    }

    override fun isDataValid(): Boolean {
        return this.filename?.isNotEmpty() ?: false
    }

    /*
    * END INTENT
    * */

    constructor(filename: String) : super() {
        this.filename = filename
    }

    companion object {
        const val AUTO_BACKUP_FILE_NAME = "AUTO_BACKUP_FILE_NAME"
    }

}
