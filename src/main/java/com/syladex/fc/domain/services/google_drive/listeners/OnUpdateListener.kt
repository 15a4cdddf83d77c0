/*
 * Callback that hands one result of the generic type to its implementer.
 */
package com.syladex.fc.domain.services.google_drive.listeners

interface OnUpdateListener<TResult> {
    fun onUpdate(res: TResult)
}
