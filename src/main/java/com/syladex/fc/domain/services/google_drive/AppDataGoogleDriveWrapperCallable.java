/*
 * Packs a Drive wrapper, a name and an operation selector into a Callable, so one of the wrapper's
 * synchronous file or folder operations can be handed to an executor or task and run later on that
 * thread.
 */
package com.syladex.fc.domain.services.google_drive;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class AppDataGoogleDriveWrapperCallable implements Callable {
    public final int type;
    public final String name;
    public final AppDataGoogleDriveWrapper wrapper;

    public AppDataGoogleDriveWrapperCallable(AppDataGoogleDriveWrapper appDataGoogleDriveWrapper, String str, int i) {
        this.type = i;
        this.wrapper = appDataGoogleDriveWrapper;
        this.name = str;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException {
        // 0 gets or creates a file, 1 removes it, 2 reads its size, 3 queries a file; any other
        // selector queries a folder with the same name.
        switch (this.type) {
            case 0:
                return AppDataGoogleDriveWrapper.getOrCreateFileSync(this.wrapper, this.name);
            case 1:
                return AppDataGoogleDriveWrapper.removeFile(this.wrapper, this.name);
            case 2:
                return AppDataGoogleDriveWrapper.getFileSizeSync(this.wrapper, this.name);
            case 3:
                return AppDataGoogleDriveWrapper.queryFileSync(this.wrapper, this.name);
            default:
                return AppDataGoogleDriveWrapper.queryFolderSync(this.wrapper, this.name);
        }
    }
}
