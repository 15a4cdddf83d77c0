package com.syladex.fc.infrastructure.configurations.remote_config.enums

/**
 * Review-prompt thresholds read from Remote Config; defaultValue is used when the remote value is
 * 0 or missing. Delays are in days.
 */
enum class RemoteConfigParameters(val remoteName: String, val defaultValue: Any) {
    ASK_REVIEW_FIRST_TIME_RUNS("ask_review_first_time_runs", 5L),
    ASK_REVIEW_FIRST_TIME_ACTIONS("ask_review_first_time_actions", 20L),
    ASK_REVIEW_FIRST_TIME_DELAY("ask_review_first_time_delay", 3L),
    ASK_REVIEW_NEXT_TIME_RUNS("ask_review_next_time_runs", 10L),
    ASK_REVIEW_NEXT_TIME_ACTIONS("ask_review_next_time_actions", 50L),
    ASK_REVIEW_NEXT_TIME_DELAY("ask_review_next_time_delay", 30L),
    ASK_REVIEW_ALGORITHM("ask_review_algorithm", ReviewAlgorithm.GOOGLE_REVIEW_MANAGER.id)
}
