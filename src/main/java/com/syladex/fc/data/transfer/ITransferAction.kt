/*
 * Contract shared by the transfer actions: the host activity routes its activity results to them,
 * and they show the standard toast for a finished result of type T.
 */
package com.syladex.fc.data.transfer

import android.app.Activity
import android.content.Intent

interface ITransferAction<T>{
    /**
     * Returns true when the request code and result belong to this action and were consumed, and
     * false so the host can offer them to another action.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) : Boolean
    fun showStandardResultToast(activity: Activity, result: T)
}
