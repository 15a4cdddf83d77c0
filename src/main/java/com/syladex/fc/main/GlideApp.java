/*
 * Static holder with a private constructor that exposes no state of its own. Each method forwards
 * directly to a static method of c_2 from the com.bumptech.glide package, passing its arguments
 * through unchanged. Each with overload casts the returned object to GlideRequests.
 */
package com.syladex.fc.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.j_2;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;

import java.io.File;

public final class GlideApp {
  private GlideApp() { }

  @SuppressLint("VisibleForTests")
  public static void enableHardwareBitmaps() {
    c_2.c();
  }

  public static c_2 get(Context context) {
    return c_2.d(context);
  }

  public static File getPhotoCacheDir(Context context) {
    return c_2.k(context);
  }

  /**
   * Same as the one-argument overload but passes the cache name through.
   */
  public static File getPhotoCacheDir(Context context, String cacheName) {
    return c_2.l(context, cacheName);
  }

  @Deprecated
  @SuppressLint("VisibleForTests")
  public static void init(c_2 c) {
    c_2.q(c);
  }

  @SuppressLint("VisibleForTests")
  public static void init(Context context, d_2 builder) {
    c_2.p(context, builder);
  }

  @SuppressLint("VisibleForTests")
  public static void isInitialized() {
    c_2.t();
  }

  @SuppressLint("VisibleForTests")
  public static void tearDown() {
    c_2.w();
  }

  /**
   * Both deprecated overloads accept platform Activity and android.app.Fragment types; the
   * androidx Fragment, Context, View and j_2 overloads below are not deprecated.
   */
  @Deprecated
  public static GlideRequests with(Activity activity) {
    return (GlideRequests) c_2.A(activity);
  }

  @Deprecated
  public static GlideRequests with(android.app.Fragment fragment) {
    return (GlideRequests) c_2.B(fragment);
  }

  public static GlideRequests with(Context context) {
    return (GlideRequests) c_2.C(context);
  }

  public static GlideRequests with(View view) {
    return (GlideRequests) c_2.D(view);
  }

  public static GlideRequests with(Fragment fragment) {
    return (GlideRequests) c_2.E(fragment);
  }

  public static GlideRequests with(j_2 activity) {
    return (GlideRequests) c_2.F(activity);
  }
}
