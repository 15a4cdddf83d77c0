/*
 * Shows one dialog for each feature introduced between the previously recorded app version and the
 * current one. check reads the current version id, compares it with the one stored in preferences
 * and queues the matching dialog parameters. showAllDialogs then pops the queue one dialog at a
 * time, and each dialog's close callback triggers the next. The queue and the current version live
 * in fields shared by these steps, and every check that completes overwrites the stored version.
 */
package com.syladex.fc.updates;

import H2.a_2;
import app.util2.Logger;

import android.app.Activity;
import android.util.Pair;

import com.syladex.fc.R;
import com.syladex.fc.dialogs.SyladexFeaturesDialog;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.updates.enums.AppVersion;

import java.util.ArrayList;
import java.util.List;

public class NewFeaturesChecker
{
    private final Activity _activity;
    private final PreferenceParams _params;
    private final Logger2 _log;
    /**
     * Registration order here is also the order in which queued dialogs are shown.
     */
    private final List<Pair<AppVersion, SyladexFeaturesDialog.InputParameters>> features = new ArrayList<>();
    private Integer currentVersionId = AppVersion.DEFAULT_VERSION_CODE.getId();
    private final List<SyladexFeaturesDialog.InputParameters> queueOfShows = new ArrayList<>();

    public NewFeaturesChecker(Activity activity, PreferenceParams params, Logger2 log)
    {
        this._activity = activity;
        this._params = params;
        this._log = log;
        features.add(Pair.create(AppVersion.VERSION_CODE_FOR_AUTO_PLAYER, new SyladexFeaturesDialog.InputParameters(2131558536, R.string.dialogs_features_auto_player, true)));
        features.add(Pair.create(AppVersion.VERSION_CODE_FOR_THEMES_MANAGER, new SyladexFeaturesDialog.InputParameters(2131558536, R.string.dialogs_features_themes_manager, true)));
        features.add(Pair.create(AppVersion.VERSION_CODE_FOR_DEEPL_API_FREE_SUPPORT, new SyladexFeaturesDialog.InputParameters(2131558536, R.string.dialogs_features_deepl_free_support, true)));
        features.add(Pair.create(AppVersion.VERSION_CODE_FOR_EXTENDED_TTS_SETTINGS, new SyladexFeaturesDialog.InputParameters(2131558536, R.string.dialogs_features_extended_tts_settings, true)));
        features.add(Pair.create(AppVersion.VERSION_CODE_FOR_NEW_UI_TRANSLATIONS_ARABIC, new SyladexFeaturesDialog.InputParameters(2131558536, R.string.dialogs_arabic_ui_translation, true)));
        features.add(Pair.create(AppVersion.VERSION_CODE_FOR_UI_SWITCHER, new SyladexFeaturesDialog.InputParameters(2131558536, R.string.dialogs_switch_ui_language_theme, true)));
        features.add(Pair.create(AppVersion.VERSION_CODE_FOR_BOXES_LESS_THAN_A_DAY, new SyladexFeaturesDialog.InputParameters(2131558536, R.string.dialogs_play_boxes_less_than_a_day, true)));
        features.add(Pair.create(AppVersion.VERSION_CODE_FOR_GAME_FIELD_SCROLLING_120525, new SyladexFeaturesDialog.InputParameters(2131558536, R.string.dialogs_scrolling_game_field, true)));

    }

    public void check()
    {
        try {
            currentVersionId = a_2.a.C(this._activity, AppVersion.DEFAULT_VERSION_CODE.getId());
            if (currentVersionId == null) {
                currentVersionId = AppVersion.UNKNOWN.getId();
            }
            // With no stored version, as on a first run, nothing is shown and only the current
            // version is recorded.
            if (_params.paramExist(PreferenceParams.Types.LAST_VERSION_CODE)) {
                // Falls back to the current id, which makes the range empty, so nothing is shown.
                final Integer lastVersion = _params.getParam(PreferenceParams.Types.LAST_VERSION_CODE, currentVersionId);
                onVersionUpdate(lastVersion, currentVersionId);
            }
            // Written after the comparison so the next run compares against this version; if
            // anything above throws, the write is skipped and the old value stays.
            _params.setParam(PreferenceParams.Types.LAST_VERSION_CODE, currentVersionId);
        }
        catch (Exception ex) {
            this._log.error("NewFeaturesChecker::check, error: " + ex.getMessage(), ex);
        }
    }

    protected void onVersionUpdate(final Integer lastVersion, final Integer currentVersion) {
        // Clearing first keeps repeated calls from queuing the same dialog twice.
        queueOfShows.clear();
        for (Pair<AppVersion, SyladexFeaturesDialog.InputParameters> feature:features) {
            int featureVersion = feature.first.getId();
            // A feature is queued when last < feature <= current. For example, with last 10 and
            // current 12, a feature at 11 or 12 is queued, one at 10 was already seen and one at
            // 13 is not out yet; a downgrade queues nothing.
            if (lastVersion < featureVersion && currentVersion >= featureVersion) {
                queueOfShows.add(feature.second);
            }
        }
        showAllDialogs();
    }

    protected void showAllDialogs() {
        if (queueOfShows.size() > 0) {
            // show the next queued dialog; the rest follow once it is closed
            SyladexFeaturesDialog.InputParameters params = queueOfShows.get(0);
            // Removed before showing so the close callback, which re-enters this method, moves on
            // to the next entry instead of showing this one again.
            queueOfShows.remove(0);
            showDialog(params);
        }
    }

    protected void showDialog(SyladexFeaturesDialog.InputParameters params) {
        SyladexFeaturesDialog.makeDialog(this._activity, params,
                        a_2.a.U(_activity, 2131166112).getFloat(),
                        (SyladexFeaturesDialog.DialogClickResultEnum result) -> {
                            this.showAllDialogs();
                        })
                .show();

    }

    public void showTestDialog(AppVersion appVersion) {
    }

    private static void onTestDialogResult(SyladexFeaturesDialog.DialogClickResultEnum result) {

    }
}
