/*
 * Chains the steps of Drive backup flows: each success result goes to the static handler for the
 * next step, together with the captured wrapper and both caller listeners. The five-argument
 * constructor takes a GoogleDriveServiceLayer and a selector for the layer's handlers, while the
 * four-argument one takes a GoogleDriveSynchronizer and fixes the selector at 5. Because the
 * target field is typed Object, the cast in each branch relies on the constructor that built the
 * instance.
 */
package com.syladex.fc.domain.services.google_drive;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.syladex.fc.domain.enums.google_drive.SyncType;
import com.syladex.fc.presentation.features.main.views.helpers.GoogleDriveSynchronizer;

public final class GoogleDriveSyncSuccessListener implements OnSuccessListener {
    public final int type;
    /**
     * Holds either a GoogleDriveServiceLayer or a GoogleDriveSynchronizer, depending on which
     * constructor was used.
     */
    public final Object target;
    public final AppDataGoogleDriveWrapper wrapper;
    public final OnFailureListener failureListener;
    public final OnSuccessListener successListener;

    /**
     * Selectors 0 to 4 reach the layer handlers; the default branch expects a
     * GoogleDriveSynchronizer target, which only the other constructor supplies.
     */
    public GoogleDriveSyncSuccessListener(GoogleDriveServiceLayer googleDriveServiceLayer, AppDataGoogleDriveWrapper appDataGoogleDriveWrapper, OnFailureListener onFailureListener, OnSuccessListener onSuccessListener, int i) {
        this.type = i;
        this.target = googleDriveServiceLayer;
        this.wrapper = appDataGoogleDriveWrapper;
        this.failureListener = onFailureListener;
        this.successListener = onSuccessListener;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        // 0 saves backup info after an upload, 1 saves info for a delete, 2 saves the backup for a
        // delete, 3 saves info after a full sync, and 4 uploads after a full sync; each casts the
        // result to Boolean.
        switch (this.type) {
            case 0:
                Boolean uploadResult = (Boolean) obj;
                GoogleDriveServiceLayer.onSaveBackupInfoForUpload((GoogleDriveServiceLayer) this.target, this.wrapper, this.failureListener, this.successListener, uploadResult);
                return;
            case 1:
                Boolean deleteInfoResult = (Boolean) obj;
                GoogleDriveServiceLayer.onSaveBackupInfoForDelete((GoogleDriveServiceLayer) this.target, this.wrapper, this.failureListener, this.successListener, deleteInfoResult);
                return;
            case 2:
                Boolean deleteResult = (Boolean) obj;
                GoogleDriveServiceLayer.onSaveBackupForDelete((GoogleDriveServiceLayer) this.target, this.wrapper, this.failureListener, this.successListener, deleteResult);
                return;
            case 3:
                Boolean fullSyncInfoResult = (Boolean) obj;
                GoogleDriveServiceLayer.onSaveBackupInfoAfterFullSync((GoogleDriveServiceLayer) this.target, this.wrapper, this.failureListener, this.successListener, fullSyncInfoResult);
                return;
            case 4:
                Boolean fullSyncUploadResult = (Boolean) obj;
                GoogleDriveServiceLayer.onUploadAfterFullSync((GoogleDriveServiceLayer) this.target, this.wrapper, this.failureListener, this.successListener, fullSyncUploadResult);
                return;
            default:
                // Here the result is a SyncType rather than a Boolean, and the arguments go in
                // success, failure, wrapper order, unlike the layer handlers above.
                GoogleDriveSynchronizer googleDriveSynchronizer = (GoogleDriveSynchronizer) this.target;
                SyncType syncType = (SyncType) obj;
                GoogleDriveSynchronizer.deleteAndUploadIfChosen(googleDriveSynchronizer, this.successListener, this.failureListener, this.wrapper, syncType);
                return;
        }
    }

    /**
     * Builds the synchronizer variant; selector 5 sends every success through the default branch
     * to deleteAndUploadIfChosen.
     */
    public GoogleDriveSyncSuccessListener(GoogleDriveSynchronizer googleDriveSynchronizer, OnSuccessListener onSuccessListener, OnFailureListener onFailureListener, AppDataGoogleDriveWrapper appDataGoogleDriveWrapper) {
        this.type = 5;
        this.target = googleDriveSynchronizer;
        this.successListener = onSuccessListener;
        this.failureListener = onFailureListener;
        this.wrapper = appDataGoogleDriveWrapper;
    }
}
