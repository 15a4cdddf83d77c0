/*
 * Lists the nine kinds of summary totals, grouped as word counts, time spent and answer quality.
 */
package com.syladex.fc.presentation.features.statistics.enums;

public enum STAT_TOTAL_TYPE {
    TOTAL_WORDS_LEARNED,
    TOTAL_WORDS_LEARNING,
    TOTAL_WORDS_TOTAL,
    TOTAL_WORDS_CATEGORIES,
    TOTAL_TIME_LEARNING,
    TOTAL_TIME_REPEATING,
    TOTAL_TIME,
    TOTAL_QUALITY_LEARNING,
    TOTAL_QUALITY_REPEATING
}
