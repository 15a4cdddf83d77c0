/*
 * Press callback passing an untyped tag, which may be null.
 */
package com.syladex.fc.presentation.features.games.learn.interfaces

interface IButtonSayPressed {
    fun pressed(tag: Any?)
}
