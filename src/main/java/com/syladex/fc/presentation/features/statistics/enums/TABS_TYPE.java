/*
 * Names the three statistics tabs: words, time and quality.
 */
package com.syladex.fc.presentation.features.statistics.enums;

public enum TABS_TYPE {
    WORDS,
    TIME,
    QUALITY
}
