package com.syladex.fc.importing.interfaces

import z2.e_2

/**
 * A selection reports both the integer language id and its language object.
 */
interface OnLanguageSelectListener {
    fun onLanguageSelect(langId: Int, language: e_2)
}
