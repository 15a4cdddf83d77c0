/*
 * Reports app events to Firebase Analytics as a select_content event whose item_name is the Event
 * constant's name. selectContent skips a null event, an Application that is not MainApplication,
 * or a missing FirebaseAnalytics instance. Any exception is logged instead of thrown, so callers
 * can report events without guarding the call.
 */
package com.syladex.fc.helpers;

import app.util2.Logger;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syladex.fc.main.application.MainApplication;

public class FirebaseEventsHelper {
    public static void selectContent(Application application, Event appEvent) {
        try {
            if (appEvent != null && application instanceof MainApplication) {
                MainApplication mainApplication = (MainApplication)application;
                FirebaseAnalytics analytics = mainApplication.getFirebaseAnalytics();
                if (analytics != null) {
                    Bundle bundle = new Bundle();
                    // item_id is the fixed string "id" for every event, so events differ only by
                    // item_name.
                    bundle.putString("item_id", "id");
                    // Event does not override toString, so this is the constant's name, such as
                    // RATE_US_DIALOG.
                    bundle.putString("item_name", appEvent.toString());
                    analytics.a("select_content", bundle);
                }
            }
        } catch (Exception e) {
            Logger2.logError("FirebaseEventsHelper::selectContent", e);
        }
    }

    /**
     * The constant names are the values recorded in analytics, so renaming one changes what is
     * reported. The suffixed groups (_2, _3, SECOND_TRY, THIRD_TRY) are distinct constants and are
     * reported separately.
     */
    public enum Event{
        PREMIUM_DIALOG,
        PREMIUM_BUTTON,
        RECOMMEND_DIALOG,
        ASK_CARDS_HELP,
        ADD_WORD_CATEGORY,
        ADD_WORD_WORD,
        ADD_CATEGORY,
        ADD_SUB_CATEGORY,
        IMPORT,
        EXPORT,
        SEND_TO_FRIENDS,
        DELETE_CATEGORIES,
        RESET_STATISTIC,
        MERGE_CATEGORIES,
        MOVE_PARENT_CATEGORIES,
        SELECT_ALL_CATEGORIES,
        SHOW_CATEGORIES,
        HIDE_CATEGORIES,
        BACKUP_IN_FILE,
        RATE_US_FROM_MENU,
        RATE_US_DIALOG,
        RATE_US_LATER,
        RATE_US_FEEDBACK,
        RATE_US_RATE,
        ALREADY_US_RATE,
        TELL_TO_FRIENDS,
        FEEDBACK,
        TELEGRAM,
        WHATSAPP,
        SHOW_FAQ,
        STATISTIC_DIALOG,
        GOOGLE_DRIVE_SYNC,
        ADD_WORD_LIST,
        ADD_WORD_SUB_LIST,
        DICT_MODE,
        CATEGORY_MODE,
        CHANGE_PAIR_CAT,
        CHANGE_PAIR_DICT,
        GET_TRANSLATION,
        GET_TRANSLATION_GOOGLE,
        GET_TRANSLATION_YANDEX,
        GET_TRANSLATION_DEEPL,
        RATE_US_DIALOG_2,
        RATE_US_LATER_2,
        RATE_US_FEEDBACK_2,
        RATE_US_RATE_2,
        RATE_US_DIALOG_3,
        RATE_US_LATER_3,
        RATE_US_FEEDBACK_3,
        RATE_US_RATE_3,

        LIKE_US_DIALOG,
        LIKE_US_LATER,
        LIKE_US_FEEDBACK,
        LIKE_US_RATE,

        LIKE_US_DIALOG_SECOND_TRY,
        LIKE_US_LATER_SECOND_TRY,
        LIKE_US_FEEDBACK_SECOND_TRY,
        LIKE_US_RATE_SECOND_TRY,
        LIKE_US_ALREADY_RATE_SECOND_TRY,

        LIKE_US_DIALOG_THIRD_TRY,
        LIKE_US_LATER_THIRD_TRY,
        LIKE_US_FEEDBACK_THIRD_TRY,
        LIKE_US_RATE_THIRD_TRY,
        LIKE_US_ALREADY_RATE_THIRD_TRY,
    }
}
