package com.syladex.billing.enums

/**
 * How long a purchased product lasts.
 */
enum class SkuPeriod {
    NONE,
    LIFE_TIME,
    ONE_MONTH,
    ONE_YEAR
}
