/*
 * Account details where email and userId may be absent; isEmpty holds only when isBlankString
 * accepts both.
 */
package com.syladex.fc.domain.entities

import app.util2.*

data class UserInformation(val email: String? = null, val userId: String? = null){
    fun isEmailNotEmpty(): Boolean = ! isEmailEmpty()
    fun isEmailEmpty(): Boolean = isBlankString(email)

    fun isEmpty(): Boolean = isBlankString(email) && isBlankString(userId)
    fun isNotEmpty(): Boolean = ! isEmpty()
}
