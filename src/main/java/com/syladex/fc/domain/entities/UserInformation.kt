package com.syladex.fc.domain.entities

import utils.Utils

data class UserInformation(val email: String? = null, val userId: String? = null){
    fun isEmailNotEmpty(): Boolean = ! isEmailEmpty()
    /**
     * Null and blank email both count as empty.
     */
    fun isEmailEmpty(): Boolean = Utils.isBlankString(email)

    /**
     * Empty only when both email and userId are blank.
     */
    fun isEmpty(): Boolean = Utils.isBlankString(email) && Utils.isBlankString(userId)
    fun isNotEmpty(): Boolean = ! isEmpty()
}
