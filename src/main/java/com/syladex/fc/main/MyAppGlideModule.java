package com.syladex.fc.main;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;
import com.bumptech.glide.c_2;

import l1.a_2;

/**
 * Registers no components, so Glide keeps its default registry.
 */
public final class MyAppGlideModule extends a_2 {
  @Override public void registerComponents(@NonNull Context context, @NonNull c_2 appGlideComponent, @NonNull Registry registry) {
  }
}
