package pronunciation

/**
 * A kind of bracketed text that speech skips: (round), [box], {curly} or <angle>.
 */
enum class BracketRule {
    SKIP_ROUND_BRACKETS,
    SKIP_BOX_BRACKETS,
    SKIP_CURLY_BRACKETS,
    SKIP_ANGLE_BRACKETS,
}
