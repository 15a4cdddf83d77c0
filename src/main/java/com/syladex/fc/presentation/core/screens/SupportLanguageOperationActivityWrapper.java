/*
 * Adapts an AbstractThemeActivityAppCompat to ISupportLanguageOperationActivity by forwarding
 * every call to the wrapped activity, so helpers typed on the interface can use it. It holds no
 * state besides the parent reference.
 */
package com.syladex.fc.presentation.core.screens;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity;

import app.util2.Localizer;

import app.grammar.LanguagePair2;

public class SupportLanguageOperationActivityWrapper implements ISupportLanguageOperationActivity {
    private final AbstractThemeActivityAppCompat parent;

    public SupportLanguageOperationActivityWrapper(AbstractThemeActivityAppCompat parent) {
        this.parent = parent;
    }

    @Override
    public LanguagePair2 recoverLanguages() {
        return parent.recoverLanguages();
    }

    @Override
    public IEntireDataBase getEntireDatabase() {
        return parent.getEntireDataseBase();
    }

    /**
     * Returns the wrapped activity itself rather than the wrapper, so callers get the real
     * AppCompatActivity.
     */
    @Override
    public AppCompatActivity getActivity() {
        return parent;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        parent.startActivityForResult(intent, requestCode);
    }

    @Override
    public Localizer getLocalizer() {
        return parent.getLocalizer();
    }
}
