package com.syladex.fc.enums;

public enum KeyboardType {
    SYLADEX("syladex"), ANDROID("android");

    private String _id;

    private KeyboardType(String id) {
        this._id = id;
    }

    /**
     * Unknown names fall back to SYLADEX. The name must not be null, because equals is called on
     * it.
     */
    static public KeyboardType getKeyboardTypeByName(String name) {
        KeyboardType[] types = KeyboardType.values();
        for (KeyboardType type:types){
            if (name.equals(type._id)) return type;
        }
        return KeyboardType.SYLADEX;
    }

    public String getId() {
        return this._id;
    }
}
