/*
 * Static helpers shared by the app's activities: keeping the screen on while learning, copying the
 * current word to the clipboard with a toast, and building error, hint and info popups. Every
 * service lookup casts the context's application to MainApplication and walks its provider, so the
 * helpers only work inside that application. For the error dialog, createErrorDialog attaches a
 * DialogResultClickListener to each button; its click calls reportSendEmailResult or
 * reportCancelResult, which hand RETURN_CODE_SEND_EMAIL or RETURN_CODE_OK to the caller's
 * listener. showErrorDialog adds runOnErrorDialogPositive as that listener, so its runnable runs
 * only on the send-email code. The statistic helpers are a pair: the id returned by
 * startCountingUserStatistic is meant to be passed back to stopCountingUserStatistic.
 */
package com.syladex.fc.presentation.features.main.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.IdRes;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.domain.interfaces.services.ClipboardService;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.core.helpers.ClickDispatcher;
import com.syladex.fc.presentation.core.screens.AbstractThemeActivityAppCompat;
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.dialogs.popup.SyladexToast;
import com.syladex.fc.presentation.dialogs.popup.OneButtonDialog;
import com.syladex.fc.presentation.enums.SeverityType;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.interfaces.OnResultListener;
import com.syladex.fc.services.billing.GooglePlayBilling;
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE;


import app.util2.AppUtilsKt;
import app.util2.Localizer;

import com.syladex.fc.base.sqlite.IndexType;
import app.grammar.LanguagePair2;

public class ActivityHelper {
    /**
     * Codes handed to the error dialog's OnResultListener: 0 comes from the positive button and 1
     * from the negative "write letter" button.
     */
    public static final int RETURN_CODE_OK = 0;
    public static final int RETURN_CODE_SEND_EMAIL = 1;

    /**
     * Each constant's name() is used as an Intent extra key, so renaming a constant changes the
     * key that readers of the result must look up.
     */
    public enum ActivityCommonResultCode {
        NEED_TO_BUY,
        SKU_TO_BUY,
        CATEGORY_ID,
        RECORD_ID,
        NATIVE_LANGUAGE_ID,
        LEARNING_LANGUAGE_ID,
        WORDS_ADDED,
        WORDS_IMPORTED
    }

    /**
     * Values stored under the keys above; generatedBuyingIntent stores PRO_VERSION.name() under
     * NEED_TO_BUY.
     */
    public enum ActivityCommonOutValue {
        PRO_VERSION
    }

    /**
     * Runs the given body when the error dialog returned {@link #RETURN_CODE_SEND_EMAIL}.
     *
     * @param runnable sending email
     * @param result   dialog result code
     */
    public static void runOnErrorDialogPositive(Runnable runnable, Integer result) {
        handleErrorDialogResult(runnable, result);
    }


    /**
     * Keeps the screen on while learning or lets it turn off.
     *
     * @param self      the activity
     * @param isChecked the option value, or null to read it from the preferences
     */
    public static void adjustScreenOnWhileLearning(Activity self, Boolean isChecked) {
        // Casting the application context assumes the app's Application class is MainApplication;
        // any other context application throws ClassCastException here.
        PreferenceParams params = ((MainApplication) self.getApplicationContext()).getProvider()
                .getInfrastructure().getPreferences().getPreferences();
        // A null argument falls back to the stored SCREEN_ON_WHILE_LEARNING preference; a non-null
        // argument wins and is not written back to the preferences.
        boolean turnOnWindow = isChecked == null ? params.getParamBoolean(PreferenceParams.Types.SCREEN_ON_WHILE_LEARNING) : isChecked;
        if (turnOnWindow) {
            self.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // The flag stays on the window from an earlier call, so it must be cleared explicitly
            // when the option is off.
            self.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Applies the screen-on option stored in the preferences.
     *
     * @param self is an activity that called this method
     */
    public static void adjustScreenOnWhileLearning(Activity self) {
        adjustScreenOnWhileLearning(self, null);
    }

    /**
     * Click callback for the repeated-words hint; showSpacedRepetitionRepeatedWordsHint routes its
     * dialog clicks here.
     */
    public static void onRepeatedWordsHintResult(Runnable yes, Dialog dialog, @IdRes int buttonId) {
        handleRepeatedWordsHintResult(yes, dialog, buttonId);
    }

    /**
     * Click callback for the first spaced-repetition hint; showSpacedRepetitionHint routes its
     * dialog clicks here.
     */
    public static void onSpacedRepetitionHintResult(Runnable yes, Dialog dialog, @IdRes int buttonId) {
        handleSpacedRepetitionHintResult(yes, dialog, buttonId);
    }

    public static void copyCurrentWordIntoClipboard(Context context, IRecord currentWord, boolean isReverseLanguages) {
        // A missing context or word makes this a silent no-op: nothing is copied and no toast is
        // shown.
        if (context == null || currentWord == null) {
            return;
        }
        MainApplication application = (MainApplication) context.getApplicationContext();
        ClipboardService clipboardService = application.getProvider().getInfrastructure().getServices().getClipboardService();
        Localizer appResources = getLocalizer(context);
        // The two sides are chosen by IndexType with the reverse flag and joined by a comma and
        // newline, so words "cat" and "Katze" give "cat,\nKatze".
        String wordForClipboard = currentWord.getWord(IndexType.FIRST.getType(isReverseLanguages))
                + ",\n" + currentWord.getWord(IndexType.SECOND.getType(isReverseLanguages));

        clipboardService.insertText(wordForClipboard);

        // The success toast is shown only after the text has been handed to the clipboard service.
        SyladexToast.INSTANCE.makeText(context, appResources.getString(R.string.toast_message_word_was_copied),
                        Toast.LENGTH_SHORT, SeverityType.SUCCESS)
                .show();
    }

    /**
     * Utility method.
     * Creates a dialog that will be shown in case that code makes exception
     *
     * @param context  a context
     * @param errorMsg an error message
     * @return a Dialog
     */
    public static Dialog createErrorDialog(Activity context, String errorMsg, OnResultListener<Integer> listener) {
        Localizer resources = getLocalizer(context);
        String csvFileText = resources.getString(R.string.dialog_fatal_error_default_caption);
        // An empty or null message keeps the default caption, so the dialog always has text to
        // insert.
        if (AppUtilsKt.isNotEmptyString(errorMsg)) {
            csvFileText = errorMsg;
        }
        // The caption is inserted into an HTML string resource, so the dialog content can carry
        // markup from the template.
        Spanned text = resources.getStringFromHtml(R.string.dialog_fatal_error_text, csvFileText);
        // The negative "write letter" button uses mode 0, which reports RETURN_CODE_SEND_EMAIL,
        // and the positive button uses mode 1, which reports RETURN_CODE_OK. The dialog is only
        // built here, and the caller must call show().
        Dialog dialog = new SyladexPopupDialog.Builder(context)
                .content(text)
                .negativeButton()
                .negativeButtonText(resources.getString(R.string.dialog_button_write_letter))
                .onNegative(new DialogResultClickListener(listener, 0))
                .onPositive(new DialogResultClickListener(listener, 1))
                .build();
        return dialog;
    }

    /**
     * Every string lookup in this helper goes through the application's Localizer instead of
     * calling context.getString directly.
     */
    private static Localizer getLocalizer(Context context) {
        MainApplication application = (MainApplication) context.getApplicationContext();
        return application.getProvider().getInfrastructure().getCores().getLocalizer();
    }

    public static void showErrorDialog(Activity context, Runnable sendMail) {
        // Wraps the runnable so that it runs only when the dialog reports RETURN_CODE_SEND_EMAIL;
        // the other button only closes the dialog.
        showErrorDialogWithListener(context, result -> runOnErrorDialogPositive(sendMail, result));
    }

    public static void showErrorDialogWithListener(Activity context, OnResultListener<Integer> listener) {
        // Passing null as the message makes the dialog use the default error caption.
        createErrorDialog(context, null, listener).show();
    }

    public static boolean isLandscape(Context context) {
        // Reads a boolean resource, which Android resolves for the current configuration, so the
        // answer follows the active resource qualifiers.
        return context.getResources().getBoolean(R.bool.isLandscape);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * The dialog result is not inspected; this path always reports RETURN_CODE_SEND_EMAIL.
     */
    private static void notifySendEmail(final OnResultListener listener, SyladexPopupDialog.DialogResult dialogResult) {
        listener.onResult(RETURN_CODE_SEND_EMAIL);
    }

    /**
     * Entry point for DialogResultClickListener in mode 0.
     */
    public static void reportSendEmailResult(final OnResultListener listener, SyladexPopupDialog.DialogResult dialogResult) {
        notifySendEmail(listener, dialogResult);
    }

    /**
     * The dialog result is not inspected; this path always reports RETURN_CODE_OK.
     */
    private static void notifyCancel(final OnResultListener listener, SyladexPopupDialog.DialogResult dialogResult) {
        listener.onResult(RETURN_CODE_OK);
    }

    /**
     * Entry point for DialogResultClickListener in any mode other than 0.
     */
    public static void reportCancelResult(final OnResultListener listener, SyladexPopupDialog.DialogResult dialogResult) {
        notifyCancel(listener, dialogResult);
    }

    /**
     * Builds the purchase-request result: extra "NEED_TO_BUY" holds "PRO_VERSION", and extra
     * "SKU_TO_BUY" holds the product's SKU id.
     */
    public static Intent generatedBuyingIntent(GooglePlayBilling.SkuProductId skuProductId)
    {
        Intent intent = new Intent();
        intent.putExtra(ActivityCommonResultCode.NEED_TO_BUY.name(), ActivityCommonOutValue.PRO_VERSION.name());
        intent.putExtra(ActivityCommonResultCode.SKU_TO_BUY.name(), skuProductId.getSkuId());
        return intent;
    }

    public static void finishWithBuyingSign(Activity activity, GooglePlayBilling.SkuProductId skuProductId)
    {
        // setResult must come before finish so that the purchase request reaches the activity that
        // started this one.
        activity.setResult(Activity.RESULT_OK, ActivityHelper.generatedBuyingIntent( skuProductId));
        activity.finish();
    }


    private static void handleErrorDialogResult(final Runnable runnable, Integer result) {
        // The Integer is unboxed for the comparison, so a null result throws. Only the value 1
        // runs the runnable.
        if (result == RETURN_CODE_SEND_EMAIL) {
            runnable.run();
        }
    }

    public static void onLongPressDialogResult(final Dialog dialog, final int which){
        dismissLongPressDialog(dialog, which);
    }

    /**
     * The button id is ignored, so every click closes the long-press dialog.
     */
    private static void dismissLongPressDialog(Dialog dialog, final int which){
        dialog.dismiss();
    }


    private static void handleSpacedRepetitionHintResult(Runnable sendMail, Dialog dialog, @IdRes int which){
        // The runnable runs only for the positive button, and it runs before the dialog is
        // dismissed. Other ids just close the dialog.
        if (which == R.id.btPositive) {
            sendMail.run();
        }
        dialog.dismiss();
    }


    /**
     * Same rule as the first hint: run the runnable on btPositive, then dismiss in every case.
     */
    private static void handleRepeatedWordsHintResult(Runnable sendMail, Dialog dialog, @IdRes int which){
        if (which == R.id.btPositive) {
            sendMail.run();
        }
        dialog.dismiss();
    }

    public static void onSubCategoryHintResult(Dialog dialog, @IdRes int which){
        dismissSubCategoryHint(dialog, which);
    }


    /**
     * The button id is ignored, so every click closes the sub-category hint.
     */
    private static void dismissSubCategoryHint(Dialog dialog, @IdRes int which){
        dialog.dismiss();
    }

    public static void showDeleteLanguagePairDialog(Activity activity)
    {
        Localizer resourceWrapper = getLocalizer(activity);
        // A single OK button with auto-linking enabled, so links in the text resource become
        // clickable. The builder shows the dialog itself.
        new OneButtonDialog.Builder(activity)
                .content(resourceWrapper.getText(resourceWrapper.context, R.string.dialog_delete_language_pair_text))
                .setButtonText(resourceWrapper.getString(R.string.dialog_ok_button))
                .supportAutoLink(true)
                .show();
    }


    public static void showLongPressDialog(Activity activity) {
        Localizer resourceWrapper = getLocalizer(activity);
        // Clicks go to a ClickDispatcher, and btPositive is the only view registered as clickable,
        // so other views in the layout produce no result.
        final SyladexCustomLayoutDialog dialog = new SyladexCustomLayoutDialog.Builder(activity)
                .restrictWidth(AppUtilsKt.getResourceValue(activity, R.dimen.popupInfoDialogSize).getFloat())
                .layout(R.layout.dialog_long_press)
                .setResultListener(new ClickDispatcher(5))
                .addClickableView(R.id.btPositive)
                .restrictWidth(AppUtilsKt.getResourceValue(activity, R.dimen.popupInfoDialogSize).getFloat())
                .setTextForView(R.id.tvFeature, resourceWrapper.getText(resourceWrapper.context, R.string.dialog_long_press_text))
                .setTextForView(R.id.btPositive, resourceWrapper.getString(R.string.dialog_ok_button))
                .build();
        dialog.show();
    }

    /**
     * Shows a popup with hint for the user
     *
     * @param activity - an activity
     * @param onYesRunnable - if user click positive button this body will run
     */
    public static void showSpacedRepetitionHint(Activity activity, Runnable onYesRunnable) {
        Localizer resourceWrapper = getLocalizer(activity);
        // Clicks are routed through onSpacedRepetitionHintResult, which runs onYesRunnable only
        // for btPositive and always dismisses the dialog.
        final SyladexCustomLayoutDialog dialog = new SyladexCustomLayoutDialog.Builder(activity)
                .restrictWidth(AppUtilsKt.getResourceValue(activity, R.dimen.popupInfoDialogSize).getFloat())
                .layout(R.layout.dialog_template_image_and_text)
                .setResultListener((dialog1, which) -> onSpacedRepetitionHintResult(onYesRunnable, dialog1, which))
                .addClickableView(R.id.btPositive)
                .setImageResourceForView(R.id.imageview_picture, R.drawable.spaced_repetition_first_hint)
                .setAutoLinkSupport(R.id.textview_message, true)
                .setTextForView(R.id.textview_caption, resourceWrapper.getString(R.string.dialog_spaced_repetition_first_hint_caption))
                .setTextForView(R.id.textview_message, resourceWrapper.getText(resourceWrapper.context, R.string.dialog_spaced_repetition_first_hint_text))
                .setTextForView(R.id.btPositive, resourceWrapper.getString(R.string.dialog_ok_button))
                .build();
        dialog.show();
    }

    /**
     * Shows a popup with hint for the user
     *
     * @param activity - an activity
     * @param onYesRunnable - if user click positive button this body will run
     */
    public static void showSpacedRepetitionRepeatedWordsHint(Activity activity, Runnable onYesRunnable) {
        Localizer resourceWrapper = getLocalizer(activity);
        // Uses the same image-and-text template as the first hint, but its clicks go to
        // onRepeatedWordsHintResult.
        final SyladexCustomLayoutDialog dialog = new SyladexCustomLayoutDialog.Builder(activity)
                .restrictWidth(AppUtilsKt.getResourceValue(activity, R.dimen.popupInfoDialogSize).getFloat())
                .layout(R.layout.dialog_template_image_and_text)
                .setResultListener((dialog1, which) -> onRepeatedWordsHintResult(onYesRunnable, dialog1, which))
                .addClickableView(R.id.btPositive)
                .setImageResourceForView(R.id.imageview_picture, R.drawable.spaced_repetition_words_count_hint)
                .setTextForView(R.id.textview_caption, resourceWrapper.getText(resourceWrapper.context,R.string.dialog_spaced_repetition_words_number_hint_caption))
                .setTextForView(R.id.textview_message, resourceWrapper.getText(resourceWrapper.context,R.string.dialog_spaced_repetition_words_number_hint_text))
                .setAutoLinkSupport(R.id.textview_message, true)
                .setTextForView(R.id.btPositive, resourceWrapper.getString(R.string.dialog_ok_button))
                .build();
        dialog.show();
    }

    /**
     * Shows a hint about sub-category features
     *
     * @param activity - an activity
     */
    public static void showSubCategoryButtonHint(Activity activity) {
        Localizer resourceWrapper = getLocalizer(activity);
        // Uses the same image-and-text template, with a ClickDispatcher handling clicks on
        // btPositive.
        final SyladexCustomLayoutDialog dialog = new SyladexCustomLayoutDialog.Builder(activity)
                .restrictWidth(AppUtilsKt.getResourceValue(activity, R.dimen.popupInfoDialogSize).getFloat())
                .layout(R.layout.dialog_template_image_and_text)
                .setResultListener(new ClickDispatcher(6))
                .addClickableView(R.id.btPositive)
                .setImageResourceForView(R.id.imageview_picture, R.drawable.sub_categories_hint)
                .setTextForView(R.id.textview_caption, resourceWrapper.getText(resourceWrapper.context, R.string.dialog_sub_category_button_hint_caption))
                .setTextForView(R.id.textview_message, resourceWrapper.getText(resourceWrapper.context, R.string.dialog_sub_category_button_hint_text))
                .setAutoLinkSupport(R.id.textview_message, true)
                .setTextForView(R.id.btPositive, resourceWrapper.getString(R.string.dialog_ok_button))
                .build();
        dialog.show();
    }

    /**
     * Starts counting the user statistic time of the current activity.
     *
     * @param activity an activity.
     * @param type     a type.
     * @return the id of the started counting, or an empty string if there is no database
     */
    public static String startCountingUserStatistic(AbstractThemeActivityAppCompat activity, TIME_TYPE type, LanguagePair2 pair) {
        // Both the database holder and the entire database are null-checked; if either is missing,
        // no counting starts and "" is returned.
        if (activity.getDatabase() != null) {
            IEntireDataBase entireDataBase = activity.getDatabase().getEntireDataBase();
            if (entireDataBase != null) {
                return entireDataBase.getUserStatistic().startCountingTime(type, pair);
            }
        }
        return "";
    }

    /**
     * Stops counting the user statistic time of the current activity.
     *
     * @param activity an activity.
     * @param id       the id returned when the counting was started.
     */
    public static void stopCountingUserStatistic(AbstractThemeActivityAppCompat activity, String id) {
        // The id should be the one returned by startCountingUserStatistic. If either database
        // level is missing, nothing is stopped.
        if (activity.getDatabase() != null) {
            IEntireDataBase entireDataBase = activity.getDatabase().getEntireDataBase();
            if (entireDataBase != null) {
                entireDataBase.getUserStatistic().stopCountingTime(id);
            }
        }
    }

}
