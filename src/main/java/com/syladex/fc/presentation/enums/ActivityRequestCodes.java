/*
 * Holds integer request codes for activity and dialog launches; every value is distinct, so a
 * returned code identifies its request.
 */
package com.syladex.fc.presentation.enums;

public class ActivityRequestCodes {
    public static final int CATEGORY_EDIT_ACTIVITY_REQUEST_CODE = 40;
    public static final int RECORD_EDIT_ACTIVITY_REQUEST_CODE = 30;
    public static final int REPEAT_ACTIVITY_REQUEST_CODE = 140;
    public static final int GAME_ACTIVITY_REQUEST_CODE = 120;
    public static final int CHECK_ACTIVITY_REQUEST_CODE = 220;
    public static final int SEND_CATEGORIES_TO_FRIEND_ACTIVITY_REQUEST_CODE = 20;
    /**
     * 12 is the only code here not a multiple of ten.
     */
    public static final int IMPORT_DIALOG_REQUEST_CODE = 12;
    public static final int AUTO_PLAY_ACTIVITY_REQUEST_CODE = 180;
    public static final int SIMPLE_MODE_ACTIVITY_REQUEST_CODE = 200;
    public static final int PLAYER_ACTIVITY_REQUEST_CODE = 190;
    public static final int STATISTIC_ACTIVITY_REQUEST_CODE = 160;


}
