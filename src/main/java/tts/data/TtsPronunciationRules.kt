package tts.data

import kotlinx.serialization.Serializable
import pronunciation.BracketRule

/**
 * When skipRules is absent from serialized data, all four bracket kinds are skipped.
 */
@Serializable
data class TtsPronunciationRules(
    val skipRules: List<BracketRule> = listOf(
        BracketRule.SKIP_ROUND_BRACKETS,
        BracketRule.SKIP_BOX_BRACKETS,
        BracketRule.SKIP_CURLY_BRACKETS,
        BracketRule.SKIP_ANGLE_BRACKETS
    )
)
