/*
 * Defines two choices with numeric ids 0 and 5 and fixed labels, and serves them through
 * IEnumIdAble; getText ignores its localizer argument and returns the stored label.
 */
package com.syladex.fc.enums;

import H2.e_2;

public enum AutoBackupIntervalType implements IEnumIdAble<AutoBackupIntervalType>
{
    NEVER(0, "never"),
    EVERY_TIME(5, "every close");

    String res;
    int mId;

    private AutoBackupIntervalType(int id, String res)
    {
        this.mId = id;
        this.res = res;
    }

    /**
     * Linear search over all values; any id other than 0 or 5 gives null rather than a default.
     */
    static public AutoBackupIntervalType getById(int id)
    {
        AutoBackupIntervalType[] items = AutoBackupIntervalType.values();

        for (AutoBackupIntervalType item : items) {
            if (item.mId == id)
                return item;
        }
        return null;
    }

    @Override
    public AutoBackupIntervalType[] getValues()
    {
        return AutoBackupIntervalType.values();
    }

    @Override
    public int getId()
    {
        return mId;
    }

    @Override
    public String getString()
    {
        return toString();
    }

    @Override
    public String getText(e_2 localizer)
    {
        return res;
    }
}
