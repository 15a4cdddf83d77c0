/*
 * Identifies the intro slides; IntroActivity keys its slide fragments by these values.
 */
package com.syladex.fc.intro.enums

enum class SlideType {
    NativeLanguage,
    LearningLanguage,
    AppDefinition,
    CreateCategories,
    LearnWithGames,
    AutoPlayer
}
