/*
 * Three startup privacy dialog choices: NONE, CONSENT and CRASH_REPORT, with no ids.
 */
package com.syladex.fc.domain.enums

enum class StartupPrivacyDialog {
    NONE,
    CONSENT,
    CRASH_REPORT
}
