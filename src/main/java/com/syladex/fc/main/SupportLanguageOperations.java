/*
 * Adapts a Fragment to the ISupportLanguageOperationActivity contract: activity access, result
 * launching and the repository lookup all go through the parent fragment, while the database comes
 * from the global application object.
 */
package com.syladex.fc.main;

import H2.e_2;
import app.util2.Logger;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.data_layer.repositories.LanguageRepository;
import com.syladex.fc.main.application.MainApplication;

import n2.g_2;

public class SupportLanguageOperations implements ISupportLanguageOperationActivity {

    private final Fragment mFragmentParent;
    private final e_2 mLocalizer;

    public SupportLanguageOperations(Fragment fragmentParent) {
        this.mFragmentParent = fragmentParent;
        this.mLocalizer = e_2.c();
    }

    /**
     * requireActivity throws if the fragment is not attached, so this works only while it is
     * attached.
     */
    private LanguageRepository getLanguageRepository() {
        MainApplication app = (MainApplication) this.mFragmentParent.requireActivity().getApplicationContext();
        return app.getGeneralProvider().getRepositoriesProvider().getLanguageRepository();
    }

    @Override
    public AppCompatActivity getActivity() {
        // Returns null when the fragment has no activity; the host must be an AppCompatActivity or
        // the cast throws.
        return (AppCompatActivity) this.mFragmentParent.getActivity();
    }

    @Override
    public IEntireDataBase getEntireDatabase() {
        MainApplication app = MainApplication.Companion.getApplication();
        return app.getDataBaseList().getEntireDataBase();
    }

    @Override
    public e_2 getLocalizer() {
        return this.mLocalizer;
    }

    @Override
    public g_2 recoverLanguages() {
        // Any failure in the repository lookup is logged and turned into a null result, which
        // callers must handle.
        try {
            return getLanguageRepository().getLanguagePair();
        } catch (Exception ex) {
            Logger2.error("SupportLanguageOperations::recoverLanguages", ex);
        }

        return null;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        this.mFragmentParent.startActivityForResult(intent, requestCode);
    }

}
