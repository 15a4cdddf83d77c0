/*
 * Names the screens of the presentation layer, from the main screen to the settings, backup, sync,
 * privacy and licence pages.
 */
package com.syladex.fc.presentation.enums

enum class FragmentType {
    MAIN,
    SPACED_REPETITION,
    WORDS_APPEARANCE,
    GAME_SETTINGS,
    BACKUP_RESTORE,
    CLOUD_SYNCHRONIZATION,

    PRONUNCIATION_SETTINGS,
    ABOUT_THE_APP,
    PRIVACY,
    LICENSES_GENERAL,
}
