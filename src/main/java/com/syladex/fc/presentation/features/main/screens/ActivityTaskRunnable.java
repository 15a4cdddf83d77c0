/*
 * Runs one of two MainActivity actions, chosen by an index fixed at construction, so one Runnable
 * class can be posted for either task.
 */
package com.syladex.fc.presentation.features.main.screens;

public final class ActivityTaskRunnable implements Runnable {

   public final int taskIndex;
   public final MainActivity activity;

   public ActivityTaskRunnable(MainActivity activity, int taskIndex) {
      this.taskIndex = taskIndex;
      this.activity = activity;
   }

   @Override
   public final void run() {
      switch(this.taskIndex) {
         case 0:
            MainActivity.invokeDecideShowAdBanner(this.activity);
            return;
         // Any index other than 0 leads to the delayed play-button hint check.
         default:
            MainActivity.invokeCheckPlayButtonHintDelayed(this.activity);
      }
   }
}
