/*
 * UUID holder that reports itself valid only once an id is set.
 */
package com.syladex.fc.services.data_manipulation.value_objects

import java.util.UUID

data class WorkerUUID(val id: UUID? = null) {
    val isValid:Boolean get(){
        return id!=null
    }
}
