/*
 * Adds to the localizer contract a non-null whole-database accessor and a recoverLanguages call.
 */
package com.syladex.fc.main;

import androidx.annotation.NonNull;

import com.syladex.fc.base.sqlite.IEntireDataBase;

import z2.g_2;

public interface ISupportLanguageOperationActivity extends ISupportLocalizerActivity {
  @NonNull
  IEntireDataBase getEntireDatabase();

  g_2 recoverLanguages();
}
