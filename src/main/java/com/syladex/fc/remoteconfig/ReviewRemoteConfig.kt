/*
 * Reads the review-prompt thresholds and the algorithm choice from Firebase remote config. Nothing
 * is cached, so each property re-reads the remote value every time it is accessed. Each property
 * routes through getLongParameters, which swaps a zero result for the parameter's built-in
 * default.
 */
package com.syladex.fc.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class ReviewRemoteConfig(remoteConfig: FirebaseRemoteConfig) {
    private val _remoteConfig = remoteConfig

    // A remote value of 0 means "not set", so the parameter's default is used instead
    private fun getLongParameters(rcp: RemoteConfigParameters): Long{
        val result = _remoteConfig.m(rcp.remoteName)
        // The default is converted through its string form, so its text must parse as a whole
        // number or toLong throws NumberFormatException. Because zero means "not set", zero can
        // never be configured remotely: a remote 0 always yields the default.
        return if (result == 0L) rcp.defaultValue.toString().toLong()
        else result
    }

    val askReviewFirstTimeActions: Long
        get() = getLongParameters(RemoteConfigParameters.ASK_REVIEW_FIRST_TIME_ACTIONS)

    val askReviewNextTimeActions: Long
        get() = getLongParameters(RemoteConfigParameters.ASK_REVIEW_NEXT_TIME_ACTIONS)

    val askReviewFirstTimeRuns: Long
        get() = getLongParameters(RemoteConfigParameters.ASK_REVIEW_FIRST_TIME_RUNS)

    val askReviewNextTimeRuns: Long
        get() = getLongParameters(RemoteConfigParameters.ASK_REVIEW_NEXT_TIME_RUNS)

    val askReviewFirstTimeDelay: Long
        get() = getLongParameters(RemoteConfigParameters.ASK_REVIEW_FIRST_TIME_DELAY)

    val askReviewNextTimeDelay: Long
        get() = getLongParameters(RemoteConfigParameters.ASK_REVIEW_NEXT_TIME_DELAY)

    val reviewAlgorithm: ReviewAlgorithm
        get() {
            val algorithmId = getLongParameters(RemoteConfigParameters.ASK_REVIEW_ALGORITHM)
            // Maps the id to an enum constant. For example, id 1 gives OLD_ONE.
            val algorithm = ReviewAlgorithm.values().firstOrNull { it.id == algorithmId }
            // Any id matching no constant, such as 3, falls back to GOOGLE_REVIEW_MANAGER.
            return algorithm ?: ReviewAlgorithm.GOOGLE_REVIEW_MANAGER
        }

    val report: String
        get() {
            // Each interpolation calls a getter, so building the report makes seven fresh remote
            // reads. It prints the values current at that moment.
            return "first Time actions: $askReviewFirstTimeActions\n" +
                   "first Time delay: $askReviewFirstTimeDelay\n" +
                   "first Time runs: $askReviewFirstTimeRuns\n" +
                   "next Time actions: $askReviewNextTimeActions\n" +
                   "next Time delay: $askReviewNextTimeDelay\n" +
                   "next Time runs: $askReviewNextTimeRuns\n" +
                   "algorithm: ${reviewAlgorithm.toString()}\n"
        }
}
