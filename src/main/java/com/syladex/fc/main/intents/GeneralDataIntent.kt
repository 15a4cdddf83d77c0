/*
 * Subclasses supply a WorkManager Data payload and their own check of whether it is valid.
 */
package com.syladex.fc.main.intents

import androidx.work.Data

abstract class GeneralDataIntent {
    abstract fun isDataValid(): Boolean
    abstract val data: Data
}
