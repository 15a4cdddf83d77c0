/*
 * Loads a template library for a chosen language pair as a job and, on success, saves the pair and
 * switches the activity into its main mode. CoroutineJobMaker calls onJob for the work, then
 * onAfterJob or onError. onJob stores the load result in a field that onAfterJob reads, so they
 * depend on being called in that order on the same instance. Both failure paths show an error
 * dialog whose action calls the view model's email handler.
 */
package com.syladex.fc.presentation.features.main.screens;

import com.syladex.core.languages.LanguageType;
import app.grammar.LanguagePair2;
import app.util2.Logger;

import com.syladex.fc.presentation.features.main.helpers.ActivityHelper;
import com.syladex.fc.presentation.utils.CoroutineJobMaker;

class MainActivity$1CallbackRealizer implements CoroutineJobMaker.CallbackListener {

   private final LanguageType firstLang;
   private final LanguageType secondLang;
   final MainActivity mainActivity;
   final MainActivity parentActivity;
   /**
    * Written only by onJob and read by onAfterJob; it stays false when the load fails or onJob
    * never ran.
    */
   private boolean loadTemplateLibraryResult;


   /**
    * The trailing int is ignored; it only selects this public overload, which delegates to the
    * private constructor.
    */
   public MainActivity$1CallbackRealizer(MainActivity activity, LanguageType firstLang, LanguageType secondLang, MainActivity parentActivity, int i) {
      this(activity, firstLang, secondLang, parentActivity);
   }

   private MainActivity$1CallbackRealizer(MainActivity activity, LanguageType firstLang, LanguageType secondLang, MainActivity parentActivity) {
      this.mainActivity = activity;
      this.parentActivity = parentActivity;
      this.loadTemplateLibraryResult = false;
      this.firstLang = firstLang;
      this.secondLang = secondLang;
   }

   private void emailOnAfterJob() {
      MainActivity.getViewModel(this.mainActivity).onEmailPressed();
   }

   private void emailOnError() {
      MainActivity.getViewModel(this.mainActivity).onEmailPressed();
   }

   @Override
   public void onAfterJob(Object result) {
      if(this.loadTemplateLibraryResult) {
         LanguagePair2 languagePair = new LanguagePair2();
         languagePair.setLanguages(this.firstLang, this.secondLang);
         this.mainActivity.saveLanguages(languagePair);
         // The languages are saved and the main mode is set before prepareDatabase runs, and the
         // view model is told only after the database is prepared.
         this.mainActivity.setEmptyDatabaseMode(MainActivity.SCREEN_MODE.MAIN_MODE);
         this.mainActivity.prepareDatabase();
         MainActivity.getViewModel(this.mainActivity).onPredefinedCategoriesLoaded();
      } else {
         // A false load result shows the error dialog without logging, unlike onError.
         ActivityHelper.showErrorDialog(this.parentActivity, () -> emailOnAfterJob());
      }
   }

   @Override
   public void onError(Throwable error, String message) {
      ActivityHelper.showErrorDialog(this.parentActivity, () -> emailOnError());
      Logger.getInstance().logError("Main Activity::createTemplateDatabase onError " + error, error);
   }

   @Override
   public Object onJob(CoroutineJobMaker.OnProgressUpdateListener listener) {
      // The result travels through the field instead of the return value, which is always null.
      this.loadTemplateLibraryResult = this.mainActivity.getDataProviders().getSources().getTemplateDatabaseSource().loadTemplateLibrary(this.mainActivity.getDependencies().getData().getSources().getDataBaseSource().getDataBase(), this.firstLang, this.secondLang);
      return null;
   }

}
