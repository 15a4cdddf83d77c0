/*
 * Routes a task failure to one of three static handlers chosen by the selector, casting the stored
 * target to the type that handler expects.
 */
package com.syladex.fc.domain.services.google_drive;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.perf.config.RemoteConfigManager;

public final class GoogleDriveFailureDispatcher implements OnFailureListener {
    public final int type;
    public final Object target;

    public GoogleDriveFailureDispatcher(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        // The target passed at construction must match the selector: 0 and 1 need an
        // OnFailureListener and any other value a RemoteConfigManager, otherwise the cast throws
        // ClassCastException when the failure arrives.
        switch (this.type) {
            case 0:
                GoogleDriveCoreService.handleRemoveFailure((OnFailureListener) this.target, exc);
                return;
            case 1:
                GoogleDriveServiceLayer.notifyUsedSpaceFailure((OnFailureListener) this.target, exc);
                return;
            default:
                RemoteConfigManager.a((RemoteConfigManager) this.target, exc);
                return;
        }
    }
}
