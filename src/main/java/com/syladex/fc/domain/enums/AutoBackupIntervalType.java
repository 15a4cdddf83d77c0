/*
 * Lists the auto-backup interval choices, each with a numeric id and fixed text, and implements
 * IEnumIdAble so generic code can list them, look them up by id and show their text.
 */
package com.syladex.fc.domain.enums;

import app.util2.Localizer;

public enum AutoBackupIntervalType implements IEnumIdAble<AutoBackupIntervalType> {
    NEVER(0, "never"),
    EVERY_TIME(5, "every close");

    String res;
    int mId;

    AutoBackupIntervalType(int i, String str) {
        this.mId = i;
        this.res = str;
    }

    /**
     * Linear scan over values(): id 0 gives NEVER, 5 gives EVERY_TIME, and any other id, such as
     * 1, returns null, which callers must handle.
     */
    public static AutoBackupIntervalType getById(int i) {
        for (AutoBackupIntervalType autoBackupIntervalType : values()) {
            if (autoBackupIntervalType.mId == i) {
                return autoBackupIntervalType;
            }
        }
        return null;
    }

    @Override // com.syladex.fc.domain.enums.IEnumIdAble
    public String getText(Localizer localizer) {
        return this.res;
    }

    @Override // com.syladex.fc.domain.enums.IEnumIdAble
    public String getString() {
        return toString();
    }

    @Override // com.syladex.fc.domain.enums.IEnumIdAble
    public int getId() {
        return this.mId;
    }

    @Override // com.syladex.fc.domain.enums.IEnumIdAble
    public AutoBackupIntervalType[] getValues() {
        return values();
    }
}
