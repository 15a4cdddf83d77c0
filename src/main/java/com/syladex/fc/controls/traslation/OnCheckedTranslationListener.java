package com.syladex.fc.controls.traslation;

/**
 * No-argument callback that translation views forward up to their parents.
 */
public interface OnCheckedTranslationListener {
    void OnCheckedTranslation();
}
