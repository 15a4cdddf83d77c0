package com.syladex.fc.domain.enums;

public enum KeyboardType
{
    SYLADEX("syladex"),
    ANDROID("android");

    private String _id;

    KeyboardType(String id)
    {
        _id = id;
    }

    /**
     * Unknown names fall back to SYLADEX, and a null name throws NullPointerException.
     */
    public static KeyboardType getKeyboardTypeByName(String name)
    {
        for (KeyboardType value : KeyboardType.values())
            if (name.equals(value._id))
                return value;
        return SYLADEX;
    }

    public String getId()
    {
        return _id;
    }
}
