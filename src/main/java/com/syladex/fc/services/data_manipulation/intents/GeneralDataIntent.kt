package com.syladex.fc.services.data_manipulation.intents

import work.InputData

abstract class GeneralDataIntent {
    abstract val data: InputData

    /**
     * Subclasses report whether data holds what they need.
     */
    abstract fun isDataValid(): Boolean
}
