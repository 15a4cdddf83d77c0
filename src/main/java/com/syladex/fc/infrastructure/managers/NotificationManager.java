/*
 * Builds and posts two kinds of reminder notifications. The first shows one target word,
 * optionally colored by gender and followed by gender labels and a bracketed transcription, above
 * its native-language word. The second is a spaced-repetition summary that lists categories with
 * their word counts. Both take colors from the theme wrapper that ThemeHelper returns, open the
 * app's launch activity when tapped, and post on one shared channel. Each kind has its own
 * notification id and pending-intent request code, so posting one kind replaces only an earlier
 * notification of the same kind.
 */
package com.syladex.fc.infrastructure.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.data.coordinators.reminders.ReminderInformation;
import com.syladex.fc.data.coordinators.reminders.SpacedReminderChecker;
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper;
import com.syladex.fc.infrastructure.helpers.themes.ThemeHelper;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.features.main.screens.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppUtilsKt;
import app.util2.Localizer;

public class NotificationManager {
    private static final String CHANNEL_ID = "syladex_notification_channel";
    private static final String CHANNEL_NAME = "Sample App Notifications";
    /**
     * Id for single-word reminders; notifying again with this id replaces the shown reminder
     * instead of stacking a new one.
     */
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Id for the spaced summary; it is also the summary's pending-intent request code, which keeps
     * that intent apart from the word reminder's intent, which uses request code 0.
     */
    private static final int SPACED_NOTIFICATION_ID = 1002;

    private final Context applicationContext;
    private final ThemeHelper themeHelper;
    private final LanguageHelper languageHelper;
    private final PreferenceParams preferences;
    private final Localizer localizer;

    /**
     * Looked up on each call rather than cached; both display methods fetch it at their start.
     */
    private android.app.NotificationManager getNotificationManager() {
        return (android.app.NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationManager(Context applicationContext, ThemeHelper themeHelper,
            LanguageHelper languageHelper, PreferenceParams preferences, Localizer localizer) {
        // Only the application context is kept, so a passed Activity is not held alive by this
        // long-lived manager.
        this.applicationContext = applicationContext.getApplicationContext();
        this.themeHelper = themeHelper;
        this.languageHelper = languageHelper;
        this.preferences = preferences;
        this.localizer = localizer;
    }

    /**
     * Returns false when the word has two or more genders; with no genders or exactly one it
     * returns the user's colorize preference. Example: genders {m} with the preference on gives
     * true, and genders {m, f} gives false whatever the preference is.
     */
    private boolean shouldWeColorizedByGender(IWord applicableWord) {
        boolean shouldWeColorizeThisTypeOfWord = preferences.getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR);
        return !AppUtilsKt.isEmptyCollection(applicableWord.getGenders()) && applicableWord.getGenders().size() != 1 ? false : shouldWeColorizeThisTypeOfWord;
    }

    /**
     * Colors the whole text with one span; when hasTextCs rejects the text, it returns an empty
     * string instead of a span.
     */
    private CharSequence buildColoredText(CharSequence text, Integer color) {
        CharSequence spannable = "";
        if (AppUtilsKt.hasTextCs(text)) {
            SpannableString coloredText = new SpannableString(text);
            coloredText.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);
            spannable = coloredText;
        }
        return spannable;
    }

    /**
     * Same pattern as buildColoredText, but applies an italic style span; used for category names
     * in the spaced summary.
     */
    private CharSequence buildItalicText(CharSequence text) {
        CharSequence spannable = "";
        if (AppUtilsKt.hasTextCs(text)) {
            SpannableString italicText = new SpannableString(text);
            italicText.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), 0);
            spannable = italicText;
        }
        return spannable;
    }

    /**
     * Wraps the transcription in brackets and shows it at 90% size in the theme's disabled-text
     * color. Example: transcription "abc" becomes "[abc]", and both spans cover characters 0 to 5.
     * A null word or empty transcription yields an empty string.
     */
    private CharSequence buildTranscription(ContextThemeWrapper wrapper, @Nullable IWord aWord) {
        SpannableString res = null;
        if (aWord != null && !AppUtilsKt.isEmptyString(aWord.getTranscription())) {
            String txt = "[" + aWord.getTranscription() + "]";
            res = new SpannableString(txt);
            int disableColor = AppUtilsKt.getThemeColor(wrapper, R.attr.colorDisabledText);
            res.setSpan(new RelativeSizeSpan(0.9f), 0, txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            res.setSpan(new ForegroundColorSpan(disableColor), 0, txt.length(), 0);
            return res;
        }
        return "";
    }

    /**
     * Plain word in the theme's primary text color, used when no gender coloring applies.
     */
    private CharSequence buildWord(ContextThemeWrapper wrapper, @Nullable IWord aWord) {
        if (aWord != null) {
            int colorPrimaryText = AppUtilsKt.getThemeColor(wrapper, R.attr.colorText);
            return buildColoredText(aWord.getWord(), colorPrimaryText);
        }
        return "";
    }

    /**
     * Composes the notification title in this order: the word, then a space and the gender labels,
     * then a space and the transcription. Example: a word with one gender and the preference on
     * gives the gender-colored word, " ", the gender string, " ", and "[transcription]".
     */
    private CharSequence buildNotificationText(ContextThemeWrapper wrapper, @Nullable IWord aWord) {
        if (aWord != null) {
            boolean weColorizedTargetWordByGender = shouldWeColorizedByGender(aWord);
            boolean targetWordDoesNotHaveGenders = AppUtilsKt.isEmptyCollection(aWord.getGenders());

            CharSequence targetWordWithGender = buildWord(wrapper, aWord);

            // Replaces the plain-colored word only when genders exist and
            // shouldWeColorizedByGender allows it, so a word with two or more genders keeps the
            // primary text color.
            if (!targetWordDoesNotHaveGenders && weColorizedTargetWordByGender) {
                targetWordWithGender =
                        languageHelper.colorizedWordWithGenderColor(aWord.getWord(), aWord.getGenders(),
                                languageHelper.excludeGenderFromShowing(aWord.getLanguage()), weColorizedTargetWordByGender);
            }

            // Gender labels are appended whenever genders exist, even when the word itself is not
            // gender-colored.
            if (!targetWordDoesNotHaveGenders) {
                targetWordWithGender = TextUtils.concat(targetWordWithGender,
                        " ", languageHelper.convertGendersIntoString(
                        aWord.getGenders(),
                        aWord.getLanguage(),
                        languageHelper.excludeGenderFromShowing(aWord.getLanguage()),
                        weColorizedTargetWordByGender));
            }

            if (!AppUtilsKt.isEmptyString(aWord.getTranscription())) {
                CharSequence targetTranscription = buildTranscription(wrapper, aWord);
                targetWordWithGender = TextUtils.concat(targetWordWithGender, " ", targetTranscription);
            }
            return targetWordWithGender;
        }
        return "";
    }

    /**
     * Native-language word in the secondary text color; it becomes the notification's content text
     * under the title.
     */
    private CharSequence buildTranslationText(ContextThemeWrapper wrapper, @Nullable IWord aWord) {
        if (aWord != null) {
            int colorSecondaryText = AppUtilsKt.getThemeColor(wrapper, R.attr.colorSecondaryText);
            return buildColoredText(aWord.getWord(), colorSecondaryText);
        }
        return "";
    }

    /**
     * Channels exist only from Android 8.0 (API 26); on older versions the channel id passed to
     * the builder is ignored. An existing channel is left as it is, so a user's changes to it are
     * kept.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationManager notificationManager = getNotificationManager();
            NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (channel == null) {
                channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * A null reminderInformation still posts a notification, but with the localized "no words"
     * title and label and a launch intent that carries no record extras.
     */
    public void displayNotification(ReminderInformation reminderInformation) {
        android.app.NotificationManager mManager = getNotificationManager();
        ContextThemeWrapper ctx = themeHelper.getCurrentContextTheme();

        createNotificationChannel();

        Intent defaultIntent = applicationContext.getApplicationContext().getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
        PendingIntent defaultPendingIntent = null;
        if (defaultIntent != null) {
            // Clearing the action and the launcher category, and adding the flags, makes the
            // intent bring the existing MainActivity task forward instead of starting a fresh
            // launcher entry.
            defaultIntent.setAction(null);
            defaultIntent.removeCategory(Intent.CATEGORY_LAUNCHER);
            defaultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (reminderInformation != null) {
                // MainActivity reads these extras to open the reminded record and its parent
                // category.
                defaultIntent.putExtra(MainActivity.NOTIFICATION_RECORD_ID, reminderInformation.getRecordId());
                defaultIntent.putExtra(MainActivity.NOTIFICATION_PARENT_CATEGORY_ID, reminderInformation.getParentCategoryId());
            }
            // FLAG_UPDATE_CURRENT swaps in the latest extras, because intents that differ only in
            // extras match the same PendingIntent for request code 0.
            defaultPendingIntent = PendingIntent.getActivity(applicationContext, 0, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        ArrayList<Notification.Action> actions = new ArrayList<Notification.Action>();
        ArrayList<NotificationCompat.Action> compatActions = new ArrayList<NotificationCompat.Action>();
        ArrayList<NotificationCompat.Action> extenders = new ArrayList<NotificationCompat.Action>();

        Notification mNotification = new Notification();

        // set the time that the event occurred:
        mNotification.when = System.currentTimeMillis();
        mNotification.audioStreamType = -1;
        new ArrayList<>();

        CharSequence translationTxt = localizer.getString(R.string.notifications_no_words_label);
        CharSequence contentTxt = localizer.getString(R.string.notifications_no_words_title);
        if (reminderInformation != null) {
            contentTxt = buildNotificationText(ctx, reminderInformation.getTargetWord());
            translationTxt = buildTranslationText(ctx, reminderInformation.getNativeWord());
        }

        NotificationCompat.Builder mBuilder = null;
        mBuilder = new NotificationCompat.Builder(applicationContext, CHANNEL_ID);
        mBuilder.setContentIntent(defaultPendingIntent);

        mBuilder.setSmallIcon(R.drawable.ic_notification);

        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(contentTxt);
        mBuilder.setContentText(translationTxt);
        NotificationCompat.BigTextStyle style;
        style = new NotificationCompat.BigTextStyle();

        style.setBigContentTitle(contentTxt);
        style.bigText(translationTxt);
        mBuilder.setStyle(style);

        // Accent color comes from the current theme wrapper, so the notification follows the
        // selected app theme.
        mBuilder.setColor(AppUtilsKt.getThemeColor(ctx, android.R.attr.colorPrimary));
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        if (reminderInformation != null) {
            // Only the first media entry becomes the large icon; the media is recycled once that
            // bitmap has been read.
            ILxMedia lxMedia = reminderInformation.getRecord().getMedia();
            if (lxMedia != null) {
                if (lxMedia.getSize() > 0) {
                    mBuilder.setLargeIcon(lxMedia.getValue(0).getBitmap());
                }
                lxMedia.recycle();
            }
        }

        mManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Posts one summary covering every category in categoryInfos; an empty list still posts with a
     * total of 0 and no category lines.
     */
    public void displaySpacedNotification(List<SpacedReminderChecker.CategoryInfo> categoryInfos) {
        android.app.NotificationManager mManager = getNotificationManager();
        ContextThemeWrapper ctx = themeHelper.getCurrentContextTheme();

        if (mManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Registers the same channel id that createNotificationChannel uses, so both kinds
                // of notification share one channel.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_NAME, android.app.NotificationManager.IMPORTANCE_DEFAULT);
                mManager.createNotificationChannel(channel);
            }
            Intent defaultIntent = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
            PendingIntent defaultPendingIntent = null;
            if (defaultIntent != null) {
                defaultIntent.setAction(null);
                defaultIntent.removeCategory(Intent.CATEGORY_LAUNCHER);
                defaultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                defaultPendingIntent = PendingIntent.getActivity(applicationContext, SPACED_NOTIFICATION_ID, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            ArrayList<Notification.Action> actions = new ArrayList<Notification.Action>();
            ArrayList<NotificationCompat.Action> compatActions = new ArrayList<NotificationCompat.Action>();
            ArrayList<NotificationCompat.Action> extenders = new ArrayList<NotificationCompat.Action>();

            Notification mNotification = new Notification();

            // set the time that the event occurred:
            mNotification.when = System.currentTimeMillis();
            mNotification.audioStreamType = -1;
            new ArrayList<>();

            NotificationCompat.Builder mBuilder = null;
            mBuilder = new NotificationCompat.Builder(applicationContext, CHANNEL_ID);
            mBuilder.setContentIntent(defaultPendingIntent);

            mBuilder.setSmallIcon(R.drawable.ic_notification);

            mBuilder.setAutoCancel(true);

            mBuilder.setColor(AppUtilsKt.getThemeColor(ctx, android.R.attr.colorPrimary));
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            int totalWords = 0;

            int colorSecondaryText = AppUtilsKt.getThemeColor(ctx, R.attr.colorSecondaryText);

            CharSequence notificationsText = "";
            // Sums the word counts and builds one line per category, made of the italic name, a
            // space and the pluralized count; a line separator goes before every line except the
            // first.
            for (SpacedReminderChecker.CategoryInfo item : categoryInfos) {
                totalWords += item.getNumberOfWord();
                if (notificationsText.length() > 0) {
                    notificationsText = TextUtils.concat(notificationsText, System.lineSeparator());
                }
                notificationsText = TextUtils.concat(notificationsText, buildItalicText(item.getName()),
                        " ", localizer.getQuantityString(R.plurals.spaced_notifications_tail_text, item.getNumberOfWord(), item.getNumberOfWord()));
            }

            String contentTitle = localizer.getString(R.string.spaced_notifications_title);
            // The label is nested: the category-count plural is formatted first, then passed as
            // the second argument of the total-word plural. Example: categories with 3 and 4 words
            // give totalWords 7, with the "2 categories" text inside the 7-word phrase.
            String str = localizer.getQuantityString(R.plurals.spaced_notifications_label_second, categoryInfos.size(), categoryInfos.size());
            int intValue = totalWords;
            str = localizer.context.getResources().getQuantityString(R.plurals.spaced_notifications_label_first, intValue, intValue, str);
            CharSequence contentText = buildColoredText(str, colorSecondaryText);

            // The expanded view shows the summary label, a blank line, and then the category list,
            // all in the secondary text color.
            CharSequence mBigContent = TextUtils.concat(contentText, System.lineSeparator(), System.lineSeparator(), buildColoredText(notificationsText, colorSecondaryText));
            mBuilder.setContentTitle(contentTitle);
            mBuilder.setContentText(contentText);
            NotificationCompat.BigTextStyle style;
            style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(contentTitle);
            style.bigText(mBigContent);
            mBuilder.setStyle(style);

            mManager.notify(SPACED_NOTIFICATION_ID, mBuilder.build());
        }
    }
}
