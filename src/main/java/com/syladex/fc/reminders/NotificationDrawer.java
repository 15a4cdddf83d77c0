/*
 * Builds and posts the app's two kinds of system notifications: a word reminder showing one
 * record's target and native words, and a spaced-repetition summary listing categories with their
 * word counts. Both paths resolve colours through a context wrapped in the theme chosen in
 * preferences, so theme attributes match the app rather than the caller's context. Rich text is
 * assembled from SpannableStrings by the private build helpers and joined with TextUtils.concat,
 * which keeps the spans. Each kind posts under its own fixed notification id, so a new
 * notification of that kind replaces the previous one instead of stacking.
 */
package com.syladex.fc.reminders;

import U2.StringProvider;
import U2.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;

import androidx.core.app.NotificationCompat;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.main.MainActivity;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.theme.AndroidThemeSettings;

import java.util.List;

public class NotificationDrawer {
    /**
     * Channel id used by both kinds of notification; displaySpacedNotification repeats the same
     * string literally, so both share one channel.
     */
    private static final String CHANNEL_ID = "syladex_notification_channel";   
    private static final String CHANNEL_NAME = "Syladex Notifications";

    /**
     * Fixed ids passed to notify(); posting again with the same id replaces the shown
     * notification. SPACED_NOTIFICATION_ID is also the PendingIntent request code for the summary.
     */
    private static final int NOTIFICATION_ID = 1001;    
    private static final int SPACED_NOTIFICATION_ID = 1002;


    /**
     * Tints the whole text with one colour. Empty input returns Utils.emptyText() with no span
     * attached, so callers can concatenate the result without checking it first.
     */
    private static CharSequence buildColoredText(CharSequence text, Integer color) {
        CharSequence result = Utils.INSTANCE.emptyText();
        if (!Utils.INSTANCE.isNotEmpty(text)) {
            return result;
        }

        SpannableString sp = new SpannableString(text);
        sp.setSpan(new ForegroundColorSpan(color), 0, text.length(), 0);
        return sp;
    }

    /**
     * Same shape as buildColoredText but applies an italic StyleSpan; used for category names in
     * the spaced summary.
     */
    private static CharSequence buildItalicText(CharSequence text) {
        CharSequence result = Utils.INSTANCE.emptyText();
        if (!Utils.INSTANCE.isNotEmpty(text)) {
            return result;
        }

        SpannableString sp = new SpannableString(text);
        sp.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), 0);
        return sp;
    }

    /**
     * Builds the body line for the target word: the word itself, then a gender label if the word
     * has genders, then a bracketed transcription if it has one. For a word with one gender,
     * colour-by-gender on and transcription "abc", the result is the gender-coloured word, a
     * space, the gender label, a space and "[abc]".
     */
    private static CharSequence buildNotificationText(Context context, IWord word) {
        CharSequence text = Utils.INSTANCE.emptyText();
        if (word == null) {
            return text;
        }
        
        // Both flags are computed once and passed down, so the word colour and the gender label
        // agree on whether colouring by gender is in effect.
        final boolean shouldWeColourizedByGender = shouldWeColourizedByGender(word);        
        final boolean hasNoGenders = Utils.INSTANCE.isEmpty(word.getGenders());

        // Plain word in the theme's colorText. It is replaced below only when the word has genders
        // and the preference allows colouring, which also needs at most one gender.
        CharSequence wordWithGender = buildWord(context, word);        
        if (!hasNoGenders && shouldWeColourizedByGender) {
            wordWithGender = LanguageHelper.colorizedWordWithGenderColor(context, word.getWord(), word.getGenders(), 
                LanguageHelper.excludeGenderFromShowing(word.getLanguage()), shouldWeColourizedByGender);
        }

        // The label is appended whenever genders exist, even when the word itself stays in the
        // plain colour.
        if (!hasNoGenders) {
            final CharSequence gender = LanguageHelper.convertGendersIntoString(context, word.getGenders(), word.getLanguage(),
                LanguageHelper.excludeGenderFromShowing(word.getLanguage()), shouldWeColourizedByGender);
            wordWithGender = TextUtils.concat(wordWithGender, " ", gender);
        }

        if (!Utils.INSTANCE.isEmpty(word.getTranscription())) {
            final CharSequence transcr = buildTranscription(context, word);
            return TextUtils.concat(wordWithGender, " ", transcr);
        } else {
            return wordWithGender;
        } 
    }

    /**
     * Wraps the transcription in square brackets, shrinks it to 90% size and greys it with
     * colorDisabledText. Both spans cover the bracket characters too, because the span range is
     * taken from the bracketed string.
     */
    private static CharSequence buildTranscription(Context context, IWord word) {
        CharSequence result = Utils.INSTANCE.emptyText();
        if (word == null || Utils.INSTANCE.isEmpty(word.getTranscription())) {
            return result;
        }

        final String transcrString = "[" + word.getTranscription() + "]";
        SpannableString transcr = new SpannableString(transcrString);
        int transcrColor = Utils.INSTANCE.getThemeColor(context, R.attr.colorDisabledText);
        transcr.setSpan(new RelativeSizeSpan(0.9f), 0, transcrString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        transcr.setSpan(new ForegroundColorSpan(transcrColor), 0, transcrString.length(), 0);
        return transcr;
    }

    /**
     * Renders the native word in colorSecondaryText; null yields empty text.
     */
    private static CharSequence buildTranslationText(Context context, IWord word) {
        CharSequence result = Utils.INSTANCE.emptyText();
        if (word == null) {
            return result;
        }

        return buildColoredText(word.getWord(), Utils.INSTANCE.getThemeColor(context, R.attr.colorSecondaryText));
    }

    /**
     * Renders the target word in colorText. Callers must pass the themed wrapper so the attribute
     * resolves against the selected theme.
     */
    private static CharSequence buildWord(Context context, IWord word) {
        CharSequence result = Utils.INSTANCE.emptyText();
        if (word == null) {
            return result;
        }

        return buildColoredText(word.getWord(), Utils.INSTANCE.getThemeColor(context, R.attr.colorText));
    }

    /**
     * Creates the channel once on API 26 and later; older versions have no channels and take their
     * behaviour from the builder's priority and defaults instead.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Check if channel already exists
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                final int importance = NotificationManager.IMPORTANCE_DEFAULT;
                final NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);

                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Posts a reminder for one record, or a fixed "no words" message when reminderInfo is null.
     * Tapping it opens the app's launch activity with the record and parent category ids as
     * extras. The channel is ensured first so notify() has a channel to post into on API 26 and
     * later.
     */
    public static void displayNotification(Context context, ReminderInformation reminderInfo) {
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
        final ContextThemeWrapper themeWrapper = getThemeContextWrapper(context);
        createNotificationChannel(context);
        // Create an intent to open the app when notification is clicked
        Intent appOpenIntent = null;
        PendingIntent appOpenPendingIntent = null;
        {
            final Context applicationContext = context.getApplicationContext();
            final PackageManager packageManager = applicationContext.getPackageManager();
            // Can return null when the package has no launcher activity; the notification is then
            // posted without a content intent.
            appOpenIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());

            if (appOpenIntent != null) {
                appOpenIntent.setAction(null);
                appOpenIntent.removeCategory(Intent.CATEGORY_LAUNCHER);
                // With CLEAR_TOP and SINGLE_TOP, an already running instance of the activity at
                // the top receives the intent instead of a new instance being stacked.
                appOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                if (reminderInfo != null) {
                    appOpenIntent.putExtra(MainActivity.NOTIFICATION_RECORD_ID, reminderInfo.getRecordId());
                    appOpenIntent.putExtra(MainActivity.NOTIFICATION_PARENT_CATEGORY_ID,
                                reminderInfo.getParentCategoryId());
                }

                // Request code 0 and FLAG_UPDATE_CURRENT mean every reminder reuses one
                // PendingIntent and overwrites its extras, so a tap opens the most recently posted
                // record. FLAG_IMMUTABLE is required on Android 12 and later.
                appOpenPendingIntent = PendingIntent.getActivity(context, 0, appOpenIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(appOpenPendingIntent);

        // Fallback strings used when there is no reminder information, for example when no
        // category had usable words.
        CharSequence contentTitle = StringProvider.getInstance().getString(R.string.notifications_no_words_label);
        CharSequence contentText = StringProvider.getInstance().getString(R.string.notifications_no_words_title);
        if (reminderInfo != null) {

            contentText = buildNotificationText(themeWrapper, reminderInfo.getTargetWord());
            contentTitle = buildTranslationText(themeWrapper, reminderInfo.getNativeWord());
        }
               
        // The target-word text from buildNotificationText becomes the title, and the native-word
        // text from buildTranslationText becomes the body, in both the collapsed and expanded
        // BigTextStyle views.
        builder.setContentIntent(appOpenPendingIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setContentTitle(contentText)
                .setContentText(contentTitle)
                .setStyle(
                        new NotificationCompat.BigTextStyle()
                                .setBigContentTitle(contentText)
                                .bigText(contentTitle))
                .setColor(Utils.INSTANCE.getThemeColor(themeWrapper, android.R.attr.colorPrimary))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        // Uses the first image of the record's media as the large icon. recycle is called on every
        // non-null media, including one with no images, after the bitmap has been handed to the
        // builder.
        if (reminderInfo != null) {
            final ILxMedia media = reminderInfo.getRecord().getMedia();
            if (media != null) {
                if (media.getSize() > 0) {
                    final ILxMedia.MltImageItem mltImageItem = media.getValue(0);
                    final Bitmap mediaImage = mltImageItem.getBitmap();
                    builder.setLargeIcon(mediaImage);
                }

                media.recycle();
            }
        }

        final Notification notification = builder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Posts one summary of categories due for spaced review: a coloured headline with the total
     * word and category counts, then a blank line and one line per category. The PendingIntent
     * uses request code SPACED_NOTIFICATION_ID so it does not share or overwrite the word
     * reminder's PendingIntent and extras.
     */
    public static void displaySpacedNotification(Context context, List<SpacedReminderChecker.CategoryInfo> categoryInfos) {
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final ContextThemeWrapper themeWrapper = getThemeContextWrapper(context);
        final String spacedChannelId = "syladex_notification_channel";
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second one; this call
                // reuses the word reminder's channel id.
                final NotificationChannel notificationChannel = new NotificationChannel(spacedChannelId,
                        CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Create an intent to open the app when notification is clicked
            Intent appOpenIntent = null;
            PendingIntent appOpenPendingIntent = null;
            final Context applicationContext = context.getApplicationContext();
            final PackageManager packageManager = applicationContext.getPackageManager();
            appOpenIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());

            if (appOpenIntent != null) {
                appOpenIntent.setAction(null);
                appOpenIntent.removeCategory(Intent.CATEGORY_LAUNCHER);
                appOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                appOpenPendingIntent = PendingIntent.getActivity(context, SPACED_NOTIFICATION_ID, appOpenIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, spacedChannelId)
                .setContentIntent(appOpenPendingIntent);

                builder.setContentIntent(appOpenPendingIntent)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setColor(Utils.INSTANCE.getThemeColor(themeWrapper, android.R.attr.colorPrimary))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX);

                // Accumulates one line per category, separated by line separators, and sums the
                // word counts. For categories with 3 and 5 words, totalCount becomes 8 and there
                // are two lines, each an italic name followed by the plural tail for its own
                // count.
                CharSequence contentSecondText = "";
                int totalCount = 0;
                final int infoColor = Utils.INSTANCE.getThemeColor(themeWrapper, R.attr.colorSecondaryText);
                for (SpacedReminderChecker.CategoryInfo info: categoryInfos) {                    
                    totalCount += info.getNumberOfWord();
                    if (contentSecondText.length() > 0) {
                        contentSecondText = TextUtils.concat(contentSecondText, System.lineSeparator());
                    }

                    contentSecondText = TextUtils.concat(contentSecondText, buildItalicText(info.getName()), " ",
                        StringProvider.getInstance().getPlural(R.plurals.spaced_notifications_tail_text, info.getNumberOfWord(), info.getNumberOfWord()));
                    
                }                

                final CharSequence contentText = StringProvider.getInstance().getString(R.string.spaced_notifications_title);
                // The first plural is chosen by totalCount and formatted with totalCount plus the
                // second plural string, which is chosen by the number of categories. For the
                // example above that gives a sentence built from 8 and 2. An empty list gives 0
                // for both and an empty category block.
                final CharSequence contentTitle = buildColoredText(StringProvider.getInstance().getPlural(R.plurals.spaced_notifications_label_first, totalCount, totalCount, StringProvider.getInstance().getPlural(R.plurals.spaced_notifications_label_second, categoryInfos.size(), categoryInfos.size())), infoColor);
                
                // The expanded text repeats the headline, then a blank line, then the category
                // lines, all tinted with colorSecondaryText. Only the headline shows when
                // collapsed.
                final CharSequence bigText = TextUtils.concat(contentTitle, System.lineSeparator(), System.lineSeparator(), buildColoredText(contentSecondText, infoColor));
                      
                builder.setContentTitle(contentText)
                    .setContentText(contentTitle)
                    .setStyle(
                            new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(contentText)
                                    
                                    .bigText(bigText));

                final Notification notification = builder.build();
                notificationManager.notify(SPACED_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Reads the theme currently selected in preferences and wraps the context with it, so
     * getThemeColor resolves app attributes like colorText against that theme.
     */
    private static ContextThemeWrapper getThemeContextWrapper(Context context) {
        final AndroidThemeSettings themeSettings = new AndroidThemeSettings(PreferenceParams.getInstance());
        return new ContextThemeWrapper(context, themeSettings.getCurrentTheme().getId());
    }

    /**
     * True only when the preference is on and the word has no genders or exactly one. With two or
     * more genders the word keeps its plain colour regardless of the preference.
     */
    private static boolean shouldWeColourizedByGender(IWord word) {
        boolean colourizedWord = PreferenceParams.getInstance().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR);
        colourizedWord &= Utils.INSTANCE.isEmpty(word.getGenders()) || word.getGenders().size() == 1;
        return colourizedWord;
    }

}
