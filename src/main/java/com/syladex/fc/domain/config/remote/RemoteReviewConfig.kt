/*
 * Settings for when to ask for a review: run, action and delay thresholds for the first prompt and
 * for later ones, plus an algorithm choice.
 */
package com.syladex.fc.domain.config.remote

import com.syladex.fc.infrastructure.configurations.remote_config.enums.ReviewAlgorithm

interface RemoteReviewConfig {
    val askReviewFirstTimeRuns: Long
    val askReviewFirstTimeActions: Long
    val askReviewFirstTimeDelay: Long
    val askReviewNextTimeRuns: Long
    val askReviewNextTimeActions: Long
    val askReviewNextTimeDelay: Long
    val reviewAlgorithm: ReviewAlgorithm
    val report: String
}
