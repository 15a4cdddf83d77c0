/*
 * Relays a chosen Google Drive SyncType to one of three GoogleDriveSynchronizer steps, acting as a
 * Play services OnSuccessListener. The constructor captures the synchronizer, a success listener,
 * two failure listeners, a Drive wrapper and an index. onSuccess casts its result to SyncType and
 * hands every captured value plus that type to the step picked by the index. A task that resolves
 * a sync type can thus continue the backup, first-time sync or download flow with the same
 * listeners.
 */
package com.syladex.fc.presentation.features.main.views.helpers;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.syladex.fc.domain.services.google_drive.AppDataGoogleDriveWrapper;

public final class GoogleDriveSyncTypeListener implements OnSuccessListener {
  public GoogleDriveSyncTypeListener(GoogleDriveSynchronizer synchronizer,
      OnSuccessListener successListener, OnFailureListener failureListener,
      OnFailureListener fallbackFailureListener, AppDataGoogleDriveWrapper wrapper, int index) {
    this.index=index;
    this.synchronizer=synchronizer;
    this.successListener=successListener;
    this.failureListener=failureListener;
    this.fallbackFailureListener=fallbackFailureListener;
    this.wrapper=wrapper;
  }

  // Selects which sync type handler this instance forwards to.
  public final int index;

  public final GoogleDriveSynchronizer synchronizer;

  public final OnSuccessListener successListener;

  public final OnFailureListener failureListener;

  /**
   * Passed next to failureListener as a separate argument, and every step receives the two in this
   * fixed order, so they must not be swapped at construction.
   */
  public final OnFailureListener fallbackFailureListener;

  public final AppDataGoogleDriveWrapper wrapper;

  @java.lang.Override
  public final void onSuccess(Object result) {
    switch (index) {
    // The result is cast to SyncType before the call; a result of another type throws
    // ClassCastException, while null passes through to the step.
    case 0:  {      com.syladex.fc.domain.services.google_drive.AppDataGoogleDriveWrapper driveWrapper = this.wrapper;      com.syladex.fc.domain.enums.google_drive.SyncType syncType = ((com.syladex.fc.domain.enums.google_drive.SyncType)(result));      com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveSynchronizer$proceedBackup$1.onSyncTypeChosen(synchronizer,successListener,failureListener,fallbackFailureListener,driveWrapper,syncType);    return;}

    case 1:  {      com.syladex.fc.domain.services.google_drive.AppDataGoogleDriveWrapper driveWrapper = this.wrapper;      com.syladex.fc.domain.enums.google_drive.SyncType syncType = ((com.syladex.fc.domain.enums.google_drive.SyncType)(result));      com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveSynchronizer.onFirstTimeSyncTypeSelected(synchronizer,successListener,failureListener,fallbackFailureListener,driveWrapper,syncType);    return;}

    // Index 2 and any other index go to the download step; this branch has no explicit return,
    // which changes nothing because it is the last one.
    default:  {      com.syladex.fc.domain.services.google_drive.AppDataGoogleDriveWrapper driveWrapper = this.wrapper;      com.syladex.fc.domain.enums.google_drive.SyncType syncType = ((com.syladex.fc.domain.enums.google_drive.SyncType)(result));      com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveSynchronizer.downloadIfLoadChosen(synchronizer,successListener,failureListener,fallbackFailureListener,driveWrapper,syncType);}

    }
  }
}
