/*
 * Holds an optional email and user id; both emptiness checks delegate to b_2.a.e0, and isEmpty
 * needs it true for both fields.
 */
package com.syladex.fc.data.value_objects

import U2.b_2

data class UserInformation(val email: String? = null, val userId: String? = null) {
    fun isEmailEmpty(): Boolean = b_2.a.e0(email)
    fun isEmailNotEmpty(): Boolean = !isEmailEmpty()

    fun isEmpty(): Boolean = b_2.a.e0(email) && b_2.a.e0(userId)
    fun isNotEmpty(): Boolean = !isEmpty()
}
