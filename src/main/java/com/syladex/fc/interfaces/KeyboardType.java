package com.syladex.fc.interfaces;

public enum KeyboardType {
    SYLADEX("syladex"),
    ANDROID("android");

    private String _id;
    private KeyboardType(String value){
        this._id = value;
    }

    public String getId(){
        return _id;
    }

    /**
     * An unknown id falls back to SYLADEX. A null name throws NullPointerException.
     */
    public static KeyboardType getKeyboardTypeByName(String name){
        for (KeyboardType keyboardType : KeyboardType.values()){
            if (name.equals(keyboardType._id))
                return keyboardType;
        }

        return SYLADEX;
    }
}
