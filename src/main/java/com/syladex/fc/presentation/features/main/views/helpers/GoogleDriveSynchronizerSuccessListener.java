/*
 * Forwards a Play services task's success result to GoogleDriveSynchronizer, either as a plain
 * success notification or, for any other index, as a premium flag. The callback field is stored
 * untyped and cast in each branch to the listener interface that branch's notify method needs.
 */
package com.syladex.fc.presentation.features.main.views.helpers;

import com.google.android.gms.tasks.OnSuccessListener;

public final class GoogleDriveSynchronizerSuccessListener implements OnSuccessListener {
  public GoogleDriveSynchronizerSuccessListener(GoogleDriveSynchronizer synchronizer,
      Object callback, int index) {
    this.index=index;
    this.synchronizer=synchronizer;
    this.callback=callback;
  }

  // Selects which synchronizer notification this instance forwards to.
  public final int index;

  public final GoogleDriveSynchronizer synchronizer;

  public final Object callback;

  @java.lang.Override
  public final void onSuccess(Object result) {
    switch (index) {
    case 0:  {      com.syladex.fc.presentation.features.main.views.listeners.OnGoogleDriveSuccessListener cb = ((com.syladex.fc.presentation.features.main.views.listeners.OnGoogleDriveSuccessListener)callback);      com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveSynchronizer.notifySuccess(synchronizer,cb,result);    return;}

    // Any index other than 0 treats callback as a premium listener and casts the result to
    // Boolean, so a non-Boolean result or a callback of the other listener type throws
    // ClassCastException.
    default:  {      com.syladex.fc.presentation.features.main.views.listeners.OnGoogleDrivePremiumListener cb = ((com.syladex.fc.presentation.features.main.views.listeners.OnGoogleDrivePremiumListener)callback);      Boolean premium = ((Boolean)(result));      com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveSynchronizer.notifyPremium(synchronizer,cb,premium);}

    }
  }
}
