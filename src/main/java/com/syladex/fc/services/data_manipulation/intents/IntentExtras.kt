/*
 * Keys of the supported intent extras; fullName is the Bundle key each one is stored under.
 */
package com.syladex.fc.services.data_manipulation.intents

enum class IntentExtras( val fullName: String  ) {
    PROCESS_TEXT( "IntentExtrasProcessText"  ),
    INCOME_PLAYER( "IntentExtrasIncomePlayer" ),
    NOTIFICATION( "IntentExtrasNotification" )
}
