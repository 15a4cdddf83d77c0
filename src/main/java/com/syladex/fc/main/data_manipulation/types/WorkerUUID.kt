/*
 * Holds an optional UUID; isValid is true only when an id is set, and the default has none.
 */
package com.syladex.fc.main.data_manipulation.types

import java.util.UUID

data class WorkerUUID(val id: UUID? =null) {
    val isValid: Boolean
        get() = id != null
}
