/*
 * Despite its name, this is a one-argument Kotlin function rather than an OnSuccessListener: it
 * takes a Boolean result and forwards it, with the captured service, file and caller's success
 * listener, to one of three GoogleDriveCoreService result handlers, returning that handler's
 * value.
 */
package com.syladex.fc.domain.services.google_drive;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;

import kotlin.jvm.functions.Function1;

public final class GoogleDriveCoreServiceSuccessListener implements Function1 {
    public final int type;
    public final GoogleDriveCoreService service;
    public final File file;
    public final OnSuccessListener successListener;

    public GoogleDriveCoreServiceSuccessListener(GoogleDriveCoreService googleDriveCoreService, File file, OnSuccessListener onSuccessListener, int i) {
        this.type = i;
        this.service = googleDriveCoreService;
        this.file = file;
        this.successListener = onSuccessListener;
    }

    @Override // functions.OneArgFunction
    public final Object invoke(Object obj) {
        // 0 routes a backup query result, 1 an info save result, and any other selector a backup
        // save result; each branch casts the argument to Boolean, so a non-Boolean argument throws
        // ClassCastException.
        switch (this.type) {
            case 0:
                Boolean queryResult = (Boolean) obj;
                return GoogleDriveCoreService.onQueryBackupResult(this.service, this.file, this.successListener, queryResult);
            case 1:
                Boolean flag = (Boolean) obj;
                return GoogleDriveCoreService.onSaveInfoResult(this.service, this.file, this.successListener, flag);
            default:
                Boolean saveResult = (Boolean) obj;
                return GoogleDriveCoreService.onSaveBackupResult(this.service, this.file, this.successListener, saveResult);
        }
    }
}
