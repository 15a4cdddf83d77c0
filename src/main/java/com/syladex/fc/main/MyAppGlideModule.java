/*
 * Glide app module with an empty registerComponents, so nothing is added to Glide's component
 * registry.
 */
package com.syladex.fc.main;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
  @Override public void registerComponents(@NonNull Context context, @NonNull Glide appGlideComponent, @NonNull Registry registry) {
  }
}
