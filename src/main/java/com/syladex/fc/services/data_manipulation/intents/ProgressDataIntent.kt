/*
 * Wraps one progress value for WorkManager Data. It is built either from received Data or from a
 * raw integer, and getInputData turns it back into Data under the PROGRESS key.
 */
package com.syladex.fc.services.data_manipulation.intents

import androidx.work.Data as InputData

class ProgressDataIntent {
    constructor(data: InputData) {
        getFromData(data)
    }

    constructor(progress: Int) {
        getFromInfo(progress)
    }

    /**
     * With no primary constructor, this initializer runs before either constructor body, so the
     * value assigned there is kept.
     */
    var progress = 0
        private set

    private fun getFromData(inputData: InputData) {
        // A missing PROGRESS key reads as 0.
        progress = inputData.getInt(PROGRESS, 0);
    }

    private fun getFromInfo(progress: Int) {
        this.progress = progress
    }

    fun isDataValid(): Boolean {
        return true
    }

    fun getInputData(): InputData {
        val map = LinkedHashMap<String, Any>()
        map[PROGRESS] = progress
        val inputData = InputData(map)
        InputData.toByteArrayInternal(inputData)
        return inputData
    }

    companion object {
        const val PROGRESS = "PROGRESS"
    }
}
