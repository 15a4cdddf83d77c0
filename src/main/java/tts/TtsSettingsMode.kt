package tts

/**
 * Which voice settings apply: the general ones, the games' or the player's. NONE selects none.
 */
enum class TtsSettingsMode {
    GENERAL,
    GAMES,
    PLAYER,
    NONE,
}
