/*
 * Adapts one of three MainActivity callbacks to a Kotlin no-argument function, picking the
 * callback by an index fixed at construction and returning whatever that callback returns.
 */
package com.syladex.fc.presentation.features.main.screens;

import kotlin.jvm.functions.Function0;

public final class ActivityValueSupplier implements Function0 {

   public final int valueIndex;
   public final MainActivity activity;

   public ActivityValueSupplier(MainActivity activity, int valueIndex) {
      this.valueIndex = valueIndex;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      switch(this.valueIndex) {
         case 0:
            return MainActivity.invokeEmailOnActivityResult(this.activity);
         case 1:
            return MainActivity.invokeShowAdBannerCallback(this.activity);
         // Every index other than 0 and 1, including negative ones, selects the ad banner consent
         // step.
         default:
            return MainActivity.invokePrepareAndShowAdBannerConsent(this.activity);
      }
   }
}
