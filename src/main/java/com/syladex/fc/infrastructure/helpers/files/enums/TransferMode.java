/*
 * Transfer modes with fixed integer ids; getById scans all values and returns null for an id with
 * no match, such as 6.
 */
package com.syladex.fc.infrastructure.helpers.files.enums;

public enum TransferMode {

    EXPORT(1),
    IMPORT(2),
    BACKUP(3),
    RESTORE(4),
    AUTO_BACKUP(5),
    IMPORT_WITH_REMOTE_PATHS(10),
    IMPORT_GOOGLE_SHEETS(11);

    private int mId;
    TransferMode(int id) { mId = id; }

    public int getId() {
        return mId;
    }

    public static TransferMode getById(int id) {
        for(TransferMode el : values()) {
            if(el.getId() == id)
                return el;
        }
        return null;
    }
}
