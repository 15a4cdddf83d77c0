/*
 * Serves the review-prompt thresholds and the review algorithm choice from Firebase Remote Config
 * as RemoteReviewConfig, and each property reads its value again through getLongParameters on
 * every access.
 */
package com.syladex.fc.infrastructure.configurations.remote_config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.syladex.fc.domain.config.remote.RemoteReviewConfig
import com.syladex.fc.infrastructure.configurations.remote_config.enums.RemoteConfigParameters
import com.syladex.fc.infrastructure.configurations.remote_config.enums.ReviewAlgorithm

class AndroidRemoteReviewConfig(
    private val _remoteConfig: FirebaseRemoteConfig
): RemoteReviewConfig {

    override val askReviewFirstTimeActions: Long get() {
        return getLongParameters(RemoteConfigParameters.ASK_REVIEW_FIRST_TIME_ACTIONS)
    }

    override val askReviewFirstTimeDelay: Long get() {
        return getLongParameters(RemoteConfigParameters.ASK_REVIEW_FIRST_TIME_DELAY)
    }

    override val askReviewFirstTimeRuns: Long get() {
        return getLongParameters(RemoteConfigParameters.ASK_REVIEW_FIRST_TIME_RUNS)
    }

    override val askReviewNextTimeActions: Long get() {
        return getLongParameters(RemoteConfigParameters.ASK_REVIEW_NEXT_TIME_ACTIONS)
    }

    override val askReviewNextTimeDelay: Long get() {
        return getLongParameters(RemoteConfigParameters.ASK_REVIEW_NEXT_TIME_DELAY)
    }

    override val askReviewNextTimeRuns: Long get() {
        return getLongParameters(RemoteConfigParameters.ASK_REVIEW_NEXT_TIME_RUNS)
    }

    /**
     * Lists all seven values, one per line, for diagnostics.
     */
    override val report: String get() {
        return "first Time actions: ${askReviewFirstTimeActions}\n" +
               "first Time delay: ${askReviewFirstTimeDelay}\n" +
               "first Time runs: ${askReviewFirstTimeRuns}\n" +
               "next Time actions: ${askReviewNextTimeActions}\n" +
               "next Time delay: ${askReviewNextTimeDelay}\n" +
               "next Time runs: ${askReviewNextTimeRuns}\n" +
               "algorithm: ${reviewAlgorithm}\n"
    }

    override val reviewAlgorithm: ReviewAlgorithm get() {
        val id = getLongParameters(RemoteConfigParameters.ASK_REVIEW_ALGORITHM)
        // The remote id is matched against each ReviewAlgorithm id. An id with no match, for
        // example 7 when no entry has id 7, yields GOOGLE_REVIEW_MANAGER.
        return ReviewAlgorithm.entries.find { it.id == id } ?: ReviewAlgorithm.GOOGLE_REVIEW_MANAGER
    }

    private fun getLongParameters(rcp: RemoteConfigParameters): Long {
        val res = _remoteConfig.getLong(rcp.remoteName)
        // A remote value of 0 counts as unset, so zero cannot be set remotely and the enum default
        // is used instead. That default is parsed from its string form, which throws
        // NumberFormatException if it is not a whole number.
        return if(res == 0L) rcp.defaultValue.toString().toLong() else res
    }

}
