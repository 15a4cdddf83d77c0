/*
 * Base for payloads that build WorkManager Data and say whether their values are valid.
 */
package com.syladex.fc.services.data_manipulation.intents

import androidx.work.Data as InputData

abstract class GeneralDataIntent {
    abstract fun getData(): InputData

    abstract fun isDataValid(): Boolean
}
