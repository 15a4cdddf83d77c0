/*
 * One-argument Kotlin function that hands a task result and a captured success listener to one of
 * two static result handlers in different classes.
 */
package com.syladex.fc.domain.services.google_drive;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

public final class GoogleDriveServiceResultFunction implements Function1 {
    public final int type;
    public final OnSuccessListener listener;

    public GoogleDriveServiceResultFunction(OnSuccessListener onSuccessListener, int i) {
        this.type = i;
        this.listener = onSuccessListener;
    }

    @Override // functions.OneArgFunction
    public final Object invoke(Object obj) {
        int i = this.type;
        OnSuccessListener onSuccessListener = this.listener;
        // Any nonzero selector treats the argument as a Long free-space value; only 0 treats it as
        // a Boolean delete result.
        if (i != 0) {
            return GoogleDriveServiceLayer.onCheckFreeSpaceResult(onSuccessListener, (Long) obj);
        }
        return GoogleDriveCoreService.onDeleteBackupResult(onSuccessListener, (Boolean) obj);
    }
}
