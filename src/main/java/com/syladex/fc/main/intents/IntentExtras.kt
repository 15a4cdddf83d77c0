/*
 * Lists the kinds of extra, each with the Bundle key under which its packed value is saved.
 */
package com.syladex.fc.main.intents

enum class IntentExtras(val  fullName: String) {
    PROCESS_TEXT("IntentExtrasProcessText"),
    INCOME_PLAYER("IntentExtrasIncomePlayer"),
    NOTIFICATION("IntentExtrasNotification");
}
