/*
 * Generic callback taking an update value of type TResult.
 */
package com.syladex.fc.data.gdrive.listeners

interface OnUpdateListener<TResult> {
    fun onUpdate(res: TResult)
}
