/*
 * Carries one integer progress value, taken either from a g_2 built elsewhere or from a caller,
 * and turns it back into a g_2 under the PROGRESS key.
 */
package com.syladex.fc.main.intents

import androidx.work.g_2

class ProgressDataIntent {
    companion object {
        const val PROGRESS = "PROGRESS"
    }

    var progress: Int = 0
        private set


    constructor(data: g_2) {
        getFromData(data)
    }

    constructor(progress: Int) {
        getFromInfo(progress)
    }

    private fun getFromData(inputData: g_2) {
        this.progress = inputData.i(PROGRESS, 0)
    }

    private fun getFromInfo(progress: Int) {
        this.progress = progress
    }

    fun getInputData(): g_2 {
        val builder = g_2.a_2()
        builder.e(PROGRESS, progress)

        return  builder.a()
    }

    /**
     * Every progress value counts as valid, including 0 and negatives.
     */
    fun isDataValid(): Boolean {
        return true
    }
}
