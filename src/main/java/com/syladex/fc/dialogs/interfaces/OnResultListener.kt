/*
 * Generic callback through which a component delivers one result of type T.
 */
package com.syladex.fc.dialogs.interfaces

interface OnResultListener<T>{
    fun onResult(result: T)
}
