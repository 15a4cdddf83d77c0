/*
 * Builds option chains whose every call keeps the GlideOptions type: each instance method
 * overrides a superclass method, delegates to super and casts the result back, so chained calls
 * need no casts by the caller. The static ...Of factories, option and bitmapTransform each start a
 * chain from a fresh default instance with one setting applied. Six static fields hold shared
 * presets (fit-center, center-inside, center-crop, circle-crop, no transformation, no animation),
 * built on first request and reused after that. Presets pass through autoClone before they are
 * stored, so in Glide a later change made on a shared preset lands on a copy and the cached object
 * stays as built.
 */
package com.syladex.fc.main;

import W0.b_2;
import W0.e_2;
import W0.g_2;
import W0.l_2;

import Y0.a_2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.m_2;
import com.bumptech.glide.request.h_2;

/**
 * Declared final and given only the implicit public constructor, so new GlideOptions() is the same
 * default starting point every factory below uses.
 */
public final class GlideOptions extends h_2 implements Cloneable {
  /**
   * Lazily filled preset slots, one per static preset accessor below; each stays null until its
   * accessor first runs and from then on the same object is handed to every caller.
   */
  private static GlideOptions fitCenterTransform0;
  private static GlideOptions centerInsideTransform1;
  private static GlideOptions centerCropTransform2;
  private static GlideOptions circleCropTransform3;
  private static GlideOptions noTransformation4;
  private static GlideOptions noAnimation5;

  /**
   * @see h_2#sizeMultiplier(float)
   */
  @NonNull
  @CheckResult
  public static GlideOptions sizeMultiplierOf(float value) {
    // Each ...Of factory starts from a new default instance, so the returned options carry only
    // the one setting applied here and share no state with earlier results.
    return new GlideOptions().sizeMultiplier(value);
  }

  /**
   * @see h_2#diskCacheStrategy(a_2)
   */
  @NonNull
  @CheckResult
  public static GlideOptions diskCacheStrategyOf(@NonNull a_2 strategy) {
    // The strategy is forwarded unchanged; no static default is kept, so two calls with the same
    // strategy still give two separate instances.
    return new GlideOptions().diskCacheStrategy(strategy);
  }

  /**
   * @see h_2#priority(com.bumptech.glide.h_2)
   */
  @NonNull
  @CheckResult
  public static GlideOptions priorityOf(@NonNull com.bumptech.glide.h_2 priority) {
    return new GlideOptions().priority(priority);
  }

  /**
   * @see h_2#placeholder(Drawable)
   */
  @NonNull
  @CheckResult
  public static GlideOptions placeholderOf(@Nullable Drawable drawable) {
    // The drawable is @Nullable here as in the instance placeholder override, so a null drawable
    // is passed straight through rather than rejected.
    return new GlideOptions().placeholder(drawable);
  }

  /**
   * @see h_2#placeholder(int)
   */
  @NonNull
  @CheckResult
  public static GlideOptions placeholderOf(int id) {
    // Integer overload: the id is forwarded as a resource id, the counterpart of the drawable form
    // above.
    return new GlideOptions().placeholder(id);
  }

  /**
   * @see h_2#error(Drawable)
   */
  @NonNull
  @CheckResult
  public static GlideOptions errorOf(@Nullable Drawable drawable) {
    return new GlideOptions().error(drawable);
  }

  /**
   * @see h_2#error(int)
   */
  @NonNull
  @CheckResult
  public static GlideOptions errorOf(int id) {
    // Mirrors the placeholder pair: a nullable drawable overload above and this resource-id
    // overload.
    return new GlideOptions().error(id);
  }

  /**
   * @see h_2#skipMemoryCache(boolean)
   */
  @NonNull
  @CheckResult
  public static GlideOptions skipMemoryCacheOf(boolean skip) {
    return new GlideOptions().skipMemoryCache(skip);
  }

  /**
   * @see h_2#override(int,int)
   */
  @NonNull
  @CheckResult
  public static GlideOptions overrideOf(int width, int height) {
    // Width and height are forwarded as given; in Glide the single-size overload below sets both
    // dimensions to the same value, so overrideOf(200) matches overrideOf(200, 200).
    return new GlideOptions().override(width, height);
  }

  /**
   * @see h_2#override(int)
   */
  @NonNull
  @CheckResult
  public static GlideOptions overrideOf(int size) {
    return new GlideOptions().override(size);
  }

  /**
   * @see h_2#signature(e_2)
   */
  @NonNull
  @CheckResult
  public static GlideOptions signatureOf(@NonNull e_2 signature) {
    return new GlideOptions().signature(signature);
  }

  /**
   * @see h_2#timeout(int)
   */
  @NonNull
  @CheckResult
  public static GlideOptions timeoutOf(int value) {
    // Only a chain start; the value is passed to the timeout override without range checks here.
    return new GlideOptions().timeout(value);
  }

  /**
   * @see h_2#encodeFormat(Bitmap.CompressFormat)
   */
  @NonNull
  @CheckResult
  public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
    return new GlideOptions().encodeFormat(format);
  }

  /**
   * @see h_2#encodeQuality(int)
   */
  @NonNull
  @CheckResult
  public static GlideOptions encodeQualityOf(int value) {
    // No clamping is done here; any range rule is left to the superclass method.
    return new GlideOptions().encodeQuality(value);
  }

  /**
   * @see h_2#format(b_2)
   */
  @NonNull
  @CheckResult
  public static GlideOptions formatOf(@NonNull b_2 format) {
    return new GlideOptions().format(format);
  }

  /**
   * @see h_2#frame(long)
   */
  @NonNull
  @CheckResult
  public static GlideOptions frameOf(long value) {
    return new GlideOptions().frame(value);
  }

  /**
   * @see h_2#downsample(m_2)
   */
  @NonNull
  @CheckResult
  public static GlideOptions downsampleOf(@NonNull m_2 strategy) {
    return new GlideOptions().downsample(strategy);
  }

  /**
   * @see h_2#decode(Class)
   */
  @NonNull
  @CheckResult
  public static GlideOptions decodeTypeOf(@NonNull Class<?> clazz) {
    // Class<?> accepts any resource class; the type is not carried into GlideOptions' own type,
    // which stays unparameterised.
    return new GlideOptions().decode(clazz);
  }

  /**
   * @see h_2#set(g_2,Object)
   */
  @NonNull
  @CheckResult
  public static <T> GlideOptions option(@NonNull g_2<T> option, @NonNull T value) {
    // T ties the value's type to the option's type argument, so a mismatched option and value pair
    // fails to compile instead of failing at run time.
    return new GlideOptions().set(option, value);
  }

  @CheckResult
  @NonNull
  public static GlideOptions bitmapTransform(@NonNull l_2<Bitmap> transformation) {
    // A new instance is built on every call, not cached like the presets, because the
    // transformation comes from the caller.
    return new GlideOptions().transform(transformation);
  }

  @CheckResult
  @NonNull
  public static GlideOptions fitCenterTransform() {
    if (fitCenterTransform0 == null) {
      // Stored only after autoClone, so callers that keep changing the shared preset leave the
      // cached fit-center options as they were built.
      fitCenterTransform0 = new GlideOptions().fitCenter().autoClone();
    }
    return fitCenterTransform0;
  }

  @CheckResult
  @NonNull
  public static GlideOptions centerInsideTransform() {
    if (centerInsideTransform1 == null) {
      // Same lazy pattern as the fit-center preset: built on the first call, then this exact
      // instance is returned each time.
      centerInsideTransform1 = new GlideOptions().centerInside().autoClone();
    }
    return centerInsideTransform1;
  }

  @CheckResult
  @NonNull
  public static GlideOptions centerCropTransform() {
    if (centerCropTransform2 == null) {
      // Shared center-crop preset, built once and reused.
      centerCropTransform2 = new GlideOptions().centerCrop().autoClone();
    }
    return centerCropTransform2;
  }

  @CheckResult
  @NonNull
  public static GlideOptions circleCropTransform() {
    if (circleCropTransform3 == null) {
      // Shared circle-crop preset, built once and reused.
      circleCropTransform3 = new GlideOptions().circleCrop().autoClone();
    }
    return circleCropTransform3;
  }

  @CheckResult
  @NonNull
  public static GlideOptions noTransformation() {
    if (noTransformation4 == null) {
      // Preset with transformation turned off, cached like the others so repeated calls allocate
      // nothing after the first.
      noTransformation4 = new GlideOptions().dontTransform().autoClone();
    }
    return noTransformation4;
  }

  @CheckResult
  @NonNull
  public static GlideOptions noAnimation() {
    if (noAnimation5 == null) {
      // Preset with animation turned off, the last of the six cached presets.
      noAnimation5 = new GlideOptions().dontAnimate().autoClone();
    }
    return noAnimation5;
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions sizeMultiplier(float value) {
    // Pattern shared by every instance override from here on: call super, then cast; the cast
    // narrows the return type so a chain started by a static factory stays GlideOptions.
    return (GlideOptions) super.sizeMultiplier(value);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    // This flag and the next two have no static factory, so a chain for them starts from new
    // GlideOptions() or from any factory result.
    return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions useAnimationPool(boolean flag) {
    return (GlideOptions) super.useAnimationPool(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions onlyRetrieveFromCache(boolean flag) {
    return (GlideOptions) super.onlyRetrieveFromCache(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions diskCacheStrategy(@NonNull a_2 strategy) {
    return (GlideOptions) super.diskCacheStrategy(strategy);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions priority(@NonNull com.bumptech.glide.h_2 priority) {
    return (GlideOptions) super.priority(priority);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions placeholder(@Nullable Drawable drawable) {
    return (GlideOptions) super.placeholder(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions placeholder(int id) {
    return (GlideOptions) super.placeholder(id);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions fallback(@Nullable Drawable drawable) {
    // fallback has no static factory either, unlike placeholder and error.
    return (GlideOptions) super.fallback(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions fallback(int id) {
    return (GlideOptions) super.fallback(id);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions error(@Nullable Drawable drawable) {
    return (GlideOptions) super.error(drawable);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions error(int id) {
    return (GlideOptions) super.error(id);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions theme(@Nullable Resources.Theme theme) {
    // The theme is nullable and, with no static counterpart, is only reachable on an existing
    // chain.
    return (GlideOptions) super.theme(theme);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions skipMemoryCache(boolean flag) {
    return (GlideOptions) super.skipMemoryCache(flag);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions override(int width, int height) {
    return (GlideOptions) super.override(width, height);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions override(int size) {
    return (GlideOptions) super.override(size);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions signature(@NonNull e_2 signature) {
    return (GlideOptions) super.signature(signature);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions timeout(int value) {
    return (GlideOptions) super.timeout(value);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
    return (GlideOptions) super.encodeFormat(format);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions encodeQuality(int value) {
    return (GlideOptions) super.encodeQuality(value);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions format(@NonNull b_2 format) {
    return (GlideOptions) super.format(format);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions frame(long value) {
    return (GlideOptions) super.frame(value);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions downsample(@NonNull m_2 strategy) {
    return (GlideOptions) super.downsample(strategy);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions decode(@NonNull Class<?> clazz) {
    return (GlideOptions) super.decode(clazz);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions disallowHardwareConfig() {
    // Takes no argument: calling it is itself the setting.
    return (GlideOptions) super.disallowHardwareConfig();
  }

  @NonNull
  @CheckResult
  @Override
  public <T> GlideOptions set(@NonNull g_2<T> option, @NonNull T value) {
    return (GlideOptions) super.set(option, value);
  }

  @CheckResult
  @NonNull
  @Override
  public GlideOptions transform(@NonNull l_2<Bitmap> transformation) {
    // Single-transformation form; the varargs overload further down takes several Bitmap
    // transformations at once.
    return (GlideOptions) super.transform(transformation);
  }

  @SuppressWarnings({"unchecked", "varargs"})
  @SafeVarargs
  @NonNull
  @CheckResult
  @Deprecated
  @Override
  public final GlideOptions transforms(@NonNull l_2<Bitmap>... transformations) {
    // Java allows @SafeVarargs on an instance method only when it cannot be overridden, which is
    // why this varargs override is final.
    return (GlideOptions) super.transforms(transformations);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions fitCenter() {
    return (GlideOptions) super.fitCenter();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions centerInside() {
    return (GlideOptions) super.centerInside();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions centerCrop() {
    return (GlideOptions) super.centerCrop();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions circleCrop() {
    return (GlideOptions) super.circleCrop();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions dontTransform() {
    return (GlideOptions) super.dontTransform();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions dontAnimate() {
    return (GlideOptions) super.dontAnimate();
  }

  @NonNull
  @Override
  public GlideOptions lock() {
    // Unlike the setters this carries no @CheckResult, so a bare lock() call with the result
    // ignored draws no lint warning.
    return (GlideOptions) super.lock();
  }

  @NonNull
  @Override
  public GlideOptions autoClone() {
    // Used by every preset accessor above before caching its instance.
    return (GlideOptions) super.autoClone();
  }

  @NonNull
  @CheckResult
  @SuppressWarnings({"CheckResult", "EqualsAndHashCode"})
  @Override
  public GlideOptions clone() {
    // In Glide the superclass clone goes through Object.clone, which keeps the runtime class, so
    // the cast to GlideOptions holds for a copy of this type.
    return (GlideOptions) super.clone();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions apply(@NonNull com.bumptech.glide.request.a_2<?> other) {
    // The wildcard lets options of any type argument be passed in; the result is still narrowed to
    // GlideOptions for further chaining.
    return (GlideOptions) super.apply(other);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideOptions transform(@NonNull Class<Y> resourceClass,
                                    @NonNull l_2<Y> transformation) {
    // Y binds the resource class to the transformation's type, so a transformation for a type
    // other than Bitmap can be attached only with its matching class.
    return (GlideOptions) super.transform(resourceClass, transformation);
  }

  @NonNull
  @CheckResult
  @Override
  public <Y> GlideOptions optionalTransform(@NonNull Class<Y> resourceClass,
                                            @NonNull l_2<Y> transformation) {
    // Optional counterpart of the class-bound transform above, with the same Y binding between
    // class and transformation.
    return (GlideOptions) super.optionalTransform(resourceClass, transformation);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions optionalTransform(@NonNull l_2<Bitmap> transformation) {
    return (GlideOptions) super.optionalTransform(transformation);
  }

  @SuppressWarnings({"unchecked", "varargs"})
  @SafeVarargs
  @NonNull
  @CheckResult
  @Override
  public final GlideOptions transform(@NonNull l_2<Bitmap>... transformations) {
    // Final for the same @SafeVarargs reason as the deprecated transforms override.
    return (GlideOptions) super.transform(transformations);
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions optionalFitCenter() {
    // This and the three optional methods after it mirror fitCenter, centerInside, centerCrop and
    // circleCrop, and none of them has a cached preset.
    return (GlideOptions) super.optionalFitCenter();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions optionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  @NonNull
  @CheckResult
  @Override
  public GlideOptions optionalCircleCrop() {
    return (GlideOptions) super.optionalCircleCrop();
  }
}
