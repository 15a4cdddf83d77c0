/*
 * Wraps two MainActivitySynchronizationExtensionPresenter callbacks as Kotlin one-argument
 * functions, picking one by the index stored at construction and returning its result.
 */
package com.syladex.fc.presentation.features.main.views;

public final class MainActivitySynchronizationExtensionPresenterArgFunction implements kotlin.jvm.functions.Function1 {
  public MainActivitySynchronizationExtensionPresenterArgFunction(
      MainActivitySynchronizationExtensionPresenter presenter, int index) {
    this.index=index;
    this.presenter=presenter;
  }

  // Selects which presenter callback this instance forwards to.
  public final int index;

  public final MainActivitySynchronizationExtensionPresenter presenter;

  @java.lang.Override
  public final Object invoke(@androidx.annotation.Nullable
  java.lang.Object value) {
    switch (index) {
    case 0:  {    return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionPresenter.handleSynchronizationInfo(presenter,(com.syladex.fc.domain.value_objects.google_drive.SynchronizationInfo)value);}

    // The value is unboxed to a primitive boolean before the call, so a null value throws
    // NullPointerException here and a non-Boolean value throws ClassCastException; index 1 and any
    // unlisted index come here.
    default:  {      boolean res = ((Boolean)(value));      return com.syladex.fc.presentation.features.main.views.MainActivitySynchronizationExtensionPresenter.handleContinueSynchronizationResult(presenter,res);}

    }
  }
}
