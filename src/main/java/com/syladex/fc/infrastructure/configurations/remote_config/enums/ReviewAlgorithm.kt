/*
 * Identifies each review algorithm by a fixed numeric id.
 */
package com.syladex.fc.infrastructure.configurations.remote_config.enums

enum class ReviewAlgorithm(val id: Long) {
    OLD_ONE(1),
    GOOGLE_REVIEW_MANAGER(2);
}
