/*
 * Intro slide kinds, each with an orderId in steps of ten.
 */
package com.syladex.fc.presentation.intro.enums

enum class SlideType(val orderId: Int) {
    LearningLanguage(0),
    NativeLanguage(10),
    CreateCategories(20),
    LearnWithGames(30),
    AutoPlayer(40),
    Privacy(50);
}
