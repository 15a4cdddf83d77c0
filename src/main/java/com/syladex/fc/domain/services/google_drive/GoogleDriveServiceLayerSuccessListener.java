/*
 * Turns a Boolean task success into one of four GoogleDriveServiceLayer completion handlers,
 * passing the layer and the caller's listener captured at construction.
 */
package com.syladex.fc.domain.services.google_drive;

import com.google.android.gms.tasks.OnSuccessListener;

public final class GoogleDriveServiceLayerSuccessListener implements OnSuccessListener {
    public final int type;
    public final OnSuccessListener listener;
    public final GoogleDriveServiceLayer layer;

    public GoogleDriveServiceLayerSuccessListener(GoogleDriveServiceLayer googleDriveServiceLayer, OnSuccessListener onSuccessListener, int i) {
        this.type = i;
        this.layer = googleDriveServiceLayer;
        this.listener = onSuccessListener;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        // The cast runs before the switch, so every selector expects a Boolean; a null result
        // passes through as null.
        Boolean bool = (Boolean) obj;
        // 0 finishes an upload, 1 a download and update, 2 a full sync backup; any other selector
        // finishes a delete.
        switch (this.type) {
            case 0:
                GoogleDriveServiceLayer.onUploadFinished(this.layer, this.listener, bool);
                return;
            case 1:
                GoogleDriveServiceLayer.onDownloadAndUpdateFinished(this.layer, this.listener, bool);
                return;
            case 2:
                GoogleDriveServiceLayer.onFullSyncBackupFinished(this.layer, this.listener, bool);
                return;
            default:
                GoogleDriveServiceLayer.onDeleteFinished(this.layer, this.listener, bool);
                return;
        }
    }
}
