/*
 * Static helpers shared by activities. They keep the screen on while learning and copy a record's
 * two words to the clipboard. They build and show error, hint and info dialogs, pack a purchase
 * request into an activity result, and start and stop user-statistic timers. The dialog helpers
 * build through builders and show at once, except createErrorDialog, which returns the dialog so
 * the caller decides when to show it. Button presses reach callers through listeners or Runnables.
 * startCountingUserStatistic returns an id that is later handed to stopCountingUserStatistic.
 */
package com.syladex.fc.helpers;

import U2.AppResources;
import U2.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Toast;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.billing.GooglePlayBilling;
import com.syladex.fc.dialogs.SyladexCustomLayoutDialog;
import com.syladex.fc.dialogs.SyladexPopupDialog;
import com.syladex.fc.dialogs.SyladexToast;
import com.syladex.fc.dialogs.OneButtonDialog;
import com.syladex.fc.dialogs.interfaces.OnResultListener;
import com.syladex.fc.main.AbstractThemeActivityAppCompat;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.presentation.enums.SeverityType;
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE;

import z2.LanguageSide;
import z2.StatisticSource;

public class ActivityHelper {
    /**
     * Shorthand that lets the stored preference decide.
     */
    public static void adjustScreenOnWhileLearning(Activity activity) {
        adjustScreenOnWhileLearning(activity, null);
    }

    /**
     * A null isScreenOn means the SCREEN_ON_WHILE_LEARNING preference decides; a non-null value
     * overrides it. The window flag is added or cleared on every call, so calling again with the
     * opposite value undoes an earlier setting.
     */
    public static void adjustScreenOnWhileLearning(Activity activity, Boolean isScreenOn) {
        boolean keepScreenOn;
        if (isScreenOn == null) {
            PreferenceParams sp = PreferenceParams.getInstance();
            keepScreenOn = sp.getParamBoolean(PreferenceParams.Types.SCREEN_ON_WHILE_LEARNING);
        } else {
            keepScreenOn = isScreenOn;
        }

        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Does nothing, with no toast, when context or currRecord is null. isShuffleSides goes to
     * LanguageSide so the clip keeps the order the sides are shown in. For the words cat and Katze
     * the clip text is "cat," then a line break, then "Katze".
     */
    public static void copyCurrentWordIntoClipboard(Context context, IRecord currRecord, boolean isShuffleSides) {
        if (context != null && currRecord != null) {
            ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            String firstWord = currRecord.getWord(LanguageSide.FIRST.getSide(isShuffleSides));
            String secondWord = currRecord.getWord(LanguageSide.SECOND.getSide(isShuffleSides));
            ClipData clip = ClipData.newPlainText("text",firstWord + "," + "\n" + secondWord);
            AppResources resources = AppResources.getInstance();
            SyladexToast.INSTANCE.makeText(context, resources.getString(R.string.toast_message_word_was_copied), Toast.LENGTH_SHORT, SeverityType.SUCCESS).show();
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Codes handed to the OnResultListener of createErrorDialog: OK for the positive button,
     * SEND_EMAIL for the negative write-letter button.
     */
    public static final int RETURN_CODE_OK = 0;
    public static final int RETURN_CODE_SEND_EMAIL = 1;

    /**
     * A null or empty fullMsg falls back to the default caption, and the chosen text is placed
     * into the dialog_fatal_error_text template. onResultListener must be non-null, since both
     * button handlers call it without a check.
     */
    public static Dialog createErrorDialog(Activity activity, String fullMsg, OnResultListener<Integer> onResultListener) {
        AppResources resources = AppResources.getInstance();
        String errorMsg = resources.getString(R.string.dialog_fatal_error_default_caption);
        if (Utils.INSTANCE.isNotEmpty(fullMsg)) {
            errorMsg = fullMsg;
        }

        CharSequence msgText = resources.getFormattedText(R.string.dialog_fatal_error_text, errorMsg);

        return new SyladexPopupDialog.Builder(activity)
                .content(msgText)
                .negativeButton()
                .negativeButtonText(resources.getString(R.string.dialog_button_write_letter))
                .onNegative((dialog) -> { onResultListener.onResult(RETURN_CODE_SEND_EMAIL); })
                .onPositive((dialog) -> { onResultListener.onResult(RETURN_CODE_OK); }).build();
    }

    /**
     * Default handling: only the write-letter code starts the feedback flow through LikeUsHelper;
     * the OK code is ignored.
     */
    public static void showErrorDialog(Activity activity) {
        showErrorDialog(activity, (buttonPressed) -> {
            if (buttonPressed == RETURN_CODE_SEND_EMAIL) {
                LikeUsHelper.INSTANCE.runFeedback(activity);
            }
        });
    }

    /**
     * Always passes a null message, so the default caption is shown.
     */
    public static void showErrorDialog(Activity activity, OnResultListener<Integer> listener) {
        createErrorDialog(activity, null, listener).show();
    }

    /**
     * Read from boolean resources, so the answer follows whichever resource qualifiers match the
     * current configuration.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getBoolean(R.bool.isLandscape);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * The result listener dismisses for any button type, and btPositive is the only view
     * registered as clickable.
     */
    public static void showLongPressDialog(Activity activity) {
        AppResources resources = AppResources.getInstance();
        new SyladexCustomLayoutDialog.Builder(activity)
                .restrictWidth(Utils.INSTANCE.getDimension(activity, R.dimen.popupInfoDialogSize).getFloat())
                .layout(R.layout.dialog_long_press)
                .setResultListener((dialog, btnType) -> {
                    dialog.dismiss();
                })
                .addClickableView(R.id.btPositive)
                .restrictWidth(Utils.INSTANCE.getDimension(activity, R.dimen.popupInfoDialogSize).getFloat())
                .setTextForView(R.id.tvFeature, resources.getText(R.string.dialog_long_press_text))
                .setTextForView(R.id.btPositive, resources.getString(R.string.dialog_ok_button))
                .build().show();
    }

    /**
     * Auto-link support is on, so links in the message text can be tapped.
     */
    public static void showDeleteLanguagePairDialog(Activity activity) {
        AppResources resources = AppResources.getInstance();
        new OneButtonDialog.Builder(activity)
                .content(resources.getText(R.string.dialog_delete_language_pair_text))
                .setButtonText(resources.getString(R.string.dialog_ok_button))
                .supportAutoLink(true)
                .show();
    }

    /**
     * Fills the shared image-and-text layout with the sub-category hint picture, caption and
     * message; any result only dismisses it.
     */
    public static void showSubCategoryButtonHint(Activity activity) {
        AppResources resources = AppResources.getInstance();
        new SyladexCustomLayoutDialog.Builder(activity)
                .restrictWidth(Utils.INSTANCE.getDimension(activity, R.dimen.popupInfoDialogSize).getFloat())
                .layout(R.layout.dialog_template_image_and_text)
                .setResultListener((dialog, btnType) -> {
                    dialog.dismiss();
                })
                .addClickableView(R.id.btPositive)
                .setImageResourceForView(R.id.imageview_picture, R.drawable.sub_categories_hint)
                .setTextForView(R.id.textview_caption, resources.getText(R.string.dialog_sub_category_button_hint_caption))
                .setTextForView(R.id.textview_message, resources.getText(R.string.dialog_sub_category_button_hint_text))
                .setAutoLinkSupport(R.id.textview_message, true)
                .setTextForView(R.id.btPositive, resources.getString(R.string.dialog_ok_button))
                .build().show();
    }

    /**
     * job runs only when the result comes from btPositive, and it runs before the dialog is
     * dismissed; other results only dismiss.
     */
    public static void showSpacedRepetitionRepeatedWordsHint(Activity activity, Runnable job) {
        AppResources resources = AppResources.getInstance();
        new SyladexCustomLayoutDialog.Builder(activity)
                .restrictWidth(Utils.INSTANCE.getDimension(activity, R.dimen.popupInfoDialogSize).getFloat())
                .layout(R.layout.dialog_template_image_and_text)
                .setResultListener((dialog, btnType) -> {
                    if (btnType == R.id.btPositive) {
                        job.run();
                    }
                    dialog.dismiss();
                })
                .addClickableView(R.id.btPositive)
                .setImageResourceForView(R.id.imageview_picture, R.drawable.spaced_repetition_words_count_hint)
                .setTextForView(R.id.textview_caption, resources.getText(R.string.dialog_spaced_repetition_words_number_hint_caption))
                .setTextForView(R.id.textview_message, resources.getText(R.string.dialog_spaced_repetition_words_number_hint_text))
                .setAutoLinkSupport(R.id.textview_message, true)
                .setTextForView(R.id.btPositive, resources.getString(R.string.dialog_ok_button))
                .build().show();
    }

    /**
     * Same flow as the repeated-words hint, with the first spaced-repetition picture and texts;
     * here the caption is set as a plain string rather than styled text.
     */
    public static void showSpacedRepetitionHint(Activity activity, Runnable job) {
        AppResources resources = AppResources.getInstance();
        new SyladexCustomLayoutDialog.Builder(activity)
                .restrictWidth(Utils.INSTANCE.getDimension(activity, R.dimen.popupInfoDialogSize).getFloat())
                .layout(R.layout.dialog_template_image_and_text)
                .setResultListener((dialog, btnType) -> {
                    if (btnType == R.id.btPositive) {
                        job.run();
                    }
                    dialog.dismiss();
                })
                .addClickableView(R.id.btPositive)
                .setImageResourceForView(R.id.imageview_picture, R.drawable.spaced_repetition_first_hint)
                .setAutoLinkSupport(R.id.textview_message, true)
                .setTextForView(R.id.textview_caption, resources.getString(R.string.dialog_spaced_repetition_first_hint_caption))
                .setTextForView(R.id.textview_message, resources.getText(R.string.dialog_spaced_repetition_first_hint_text))
                .setTextForView(R.id.btPositive, resources.getString(R.string.dialog_ok_button))
                .build().show();
    }

    /**
     * Constant names serve as Intent extra keys; generatedBuyingIntent uses NEED_TO_BUY and
     * SKU_TO_BUY. Renaming a constant changes the key string that readers of the result must
     * match.
     */
    public enum ActivityCommonResultCode {
        NEED_TO_BUY,
        SKU_TO_BUY,
        CATEGORY_ID,
        RECORD_ID,
        NATIVE_LANGUAGE_ID,
        LEARNING_LANGUAGE_ID,
        WORDS_ADDED,
        WORDS_IMPORTED,
    }

    /**
     * Names serve as extra values; PRO_VERSION is stored under the NEED_TO_BUY key.
     */
    public enum ActivityCommonOutValue {
        PRO_VERSION,
    }

    /**
     * The result is set before finish so that RESULT_OK and the purchase extras reach the activity
     * that started this one.
     */
    public static void finishWithBuyingSign(Activity activity, GooglePlayBilling.SkuProductId skuToBy) {
        Intent data = generatedBuyingIntent(skuToBy);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * For a SKU whose id is X, the intent carries NEED_TO_BUY=PRO_VERSION and SKU_TO_BUY=X.
     * skuToBy must be non-null.
     */
    public static Intent generatedBuyingIntent(GooglePlayBilling.SkuProductId skuToBy) {
        Intent out = new Intent();
        out.putExtra(ActivityCommonResultCode.NEED_TO_BUY.name(), ActivityCommonOutValue.PRO_VERSION.name());
        out.putExtra(ActivityCommonResultCode.SKU_TO_BUY.name(), skuToBy.getSkuId());
        return out;
    }

    /**
     * Returns the timer id from the user statistic, or Utils' default string when the activity has
     * no database or no entire database. Keep the id for stopCountingUserStatistic.
     */
    public static String startCountingUserStatistic(AbstractThemeActivityAppCompat firstActivity, TIME_TYPE timeType, StatisticSource statisticSource) {
        if (firstActivity.getDatabase() != null) {
            IEntireDataBase entireDataBase = firstActivity.getDatabase().getEntireDataBase();
            if (entireDataBase != null) {
                return entireDataBase.getUserStatistic().startCountingTime(timeType, statisticSource);
            }
        }

        return Utils.INSTANCE.getDefaultString();
    }

    /**
     * Does nothing when the database or entire database is missing, matching the fallback in
     * startCountingUserStatistic.
     */
    public static void stopCountingUserStatistic(AbstractThemeActivityAppCompat firstActivity, String uid) {
        if (firstActivity.getDatabase() != null) {
            IEntireDataBase entireDataBase = firstActivity.getDatabase().getEntireDataBase();
            if (entireDataBase != null) {
                entireDataBase.getUserStatistic().stopCountingTime(uid);
            }
        }
    }
}
