/*
 * Bundles the colors, corner radius and elevation used to draw a shadowed background.
 */
package com.syladex.fc.presentation.features.games.learn.controls.auxiliary

data class DrawableParameters(
    val backgroundColor: Int,
    val shadowColor: Int,
    val cornerRadius: Int,
    val elevation: Int
)
