/*
 * Adapts a Play services task failure into one of four GoogleDriveCoreService failure handlers,
 * passing along the local file and the caller's failure listener captured at construction so the
 * handler can report back with that context.
 */
package com.syladex.fc.domain.services.google_drive;

import com.google.android.gms.tasks.OnFailureListener;

import java.io.File;

public final class GoogleDriveCoreServiceFailureListener implements OnFailureListener {
    public final int type;
    public final File file;
    public final OnFailureListener failureListener;
    public final GoogleDriveCoreService service;

    public GoogleDriveCoreServiceFailureListener(GoogleDriveCoreService googleDriveCoreService, File file, OnFailureListener onFailureListener, int i) {
        this.type = i;
        this.service = googleDriveCoreService;
        this.file = file;
        this.failureListener = onFailureListener;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        // 0 handles a failed info read, 1 a failed backup save, 2 a failed backup query; any other
        // selector is treated as a failed info save.
        switch (this.type) {
            case 0:
                GoogleDriveCoreService.onReadInfoFailure(this.service, this.file, this.failureListener, exc);
                return;
            case 1:
                GoogleDriveCoreService.onSaveBackupFailure(this.service, this.file, this.failureListener, exc);
                return;
            case 2:
                GoogleDriveCoreService.onQueryBackupFailure(this.service, this.file, this.failureListener, exc);
                return;
            default:
                GoogleDriveCoreService.onSaveInfoFailure(this.service, this.file, this.failureListener, exc);
                return;
        }
    }
}
