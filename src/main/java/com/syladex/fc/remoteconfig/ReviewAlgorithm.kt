/*
 * Lists the review algorithms, each with the numeric id that remote values are matched against.
 */
package com.syladex.fc.remoteconfig

@Suppress("unused")
enum class ReviewAlgorithm(val id: Long){
    OLD_ONE(1),
    GOOGLE_REVIEW_MANAGER(2);
}
