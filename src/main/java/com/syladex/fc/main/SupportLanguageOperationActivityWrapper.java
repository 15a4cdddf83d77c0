/*
 * Adapts an AbstractThemeActivityAppCompat to ISupportLanguageOperationActivity by forwarding
 * every interface method to the wrapped activity. Code written against the interface can then
 * reach the activity's database, localizer, language recovery and result-returning launches
 * without depending on the activity class.
 */
package com.syladex.fc.main;

import U2.g_2;

import android.content.Intent;

import androidx.appcompat.app.d_2;

import com.syladex.fc.base.sqlite.IEntireDataBase;

public class SupportLanguageOperationActivityWrapper implements ISupportLanguageOperationActivity {

    /**
     * The wrapped activity. It is returned as the activity itself and receives every delegated
     * call, so each method fails if it is null.
     */
    private final AbstractThemeActivityAppCompat parent;

    public SupportLanguageOperationActivityWrapper(AbstractThemeActivityAppCompat parent) {
        super();
        this.parent = parent;
    }

    @Override
    public d_2 getActivity() {
        return this.parent;
    }

    @Override
    public IEntireDataBase getEntireDatabase() {
        return this.parent.getEntireDataseBase();
    }

    @Override
    public g_2 getLocalizer() {
        return this.parent.getLocalizer();
    }

    @Override
    public z2.g_2 recoverLanguages() {
        return this.parent.recoverLanguages();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        this.parent.startActivityForResult(intent, requestCode);
    }

}
