/*
 * Builds and shows a settings dialog for one game type and hands the user's choice to per-game
 * content. The game type selects the layout from a static EnumMap and, in createDialogContent, the
 * IDialogContent implementation that fills it. Call order matters: the listener from
 * onResultPositive must be set before build(), because build() passes the current listener and the
 * new Dialog into the content's constructor. Both buttons route through exit, which asks the
 * content for its result and then dismisses the dialog.
 */
package com.syladex.fc.dialogs.gamesettings;

import U2.b_2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.syladex.fc.R;
import com.syladex.fc.controls.views.GeneralButton;
import com.syladex.fc.domain.enums.GameTypeMode;
import com.syladex.fc.settings.GameSettings;
import com.syladex.fc.statistic.sqlite.GameType;

import j$.util.Objects;

import java.util.EnumMap;
import java.util.Map;

import z2.e_2;

public class SyladexGameSettingsDialog {

    /**
     * Result holder: the chosen button plus the settings the dialog worked on.
     */
    public static class DialogResult {
        public RESULT_ENUM result;
        public GameSettings settings;
    }

    public enum RESULT_ENUM {OK, NO}


    public interface OnDialogClickListener {
        void onClick(DialogResult dialogResult);
    }

    public static class Builder {

        private final Activity parent;
        private final GameType mGameType;
        private final GameTypeMode mGameTypeMode;
        private final GameSettings settings;
        /**
         * The 0.8 default is replaced in the constructor by a float read from a dimension
         * resource, so it only matters if that read is skipped.
         */
        private Float widthCoeff = 0.8f;
        private OnDialogClickListener onClicklistener;
        GeneralButton btPositive, btNegative;
        private Dialog dialog;
        private IDialogContent mDialogContent;
        private final e_2 _learningLanguage;

        public Builder(Activity parent, GameSettings settings, GameType gameType,
                       GameTypeMode gameTypeMode, e_2 learningLanguage) {
            this.parent = parent;
            this.mGameType = gameType;
            this.mGameTypeMode = gameTypeMode;
            this.settings = settings;
            this.widthCoeff = b_2.a.R(parent, R.dimen.popupImageGalleryDialogSize).getFloat();
            this._learningLanguage = learningLanguage;
        }

        /**
         * Picks the content for the game type; any type without its own case falls back to the
         * TypeIt content. The content captures dialog and onClicklistener as they are at this
         * moment, so dialog must already exist and a later onResultPositive call does not reach
         * it.
         */
        private IDialogContent createDialogContent(GameType gameType) {
            switch (gameType) {
                case LEARN_IT:
                    return new ReviewItSettingsDialog(dialog, settings, mGameTypeMode, onClicklistener);
                case SELECT_IT:
                    return new GuessItSettingsDialog(dialog, settings, mGameTypeMode, onClicklistener);
                case PAIR_IT:
                    return new PairItSettingsDialog(dialog, settings, mGameTypeMode, onClicklistener);
                case TYPE_IT:
                    return new TypeItSettingsDialog(dialog, _learningLanguage, settings, mGameTypeMode, onClicklistener);
                case CHECK_IT:
                    return new RecallItSettingsDialog(dialog, settings, mGameTypeMode, onClicklistener);
                default:
                    return new TypeItSettingsDialog(dialog, _learningLanguage, settings, mGameTypeMode, onClicklistener);
            }
        }

        /**
         * The content generates its result before the dialog is dismissed, while its views still
         * exist.
         */
        private void exit(RESULT_ENUM result) {
            mDialogContent.generateResult(result);
            dialog.dismiss();
        }

        public Dialog build() {

            dialog = new Dialog(parent);
            dialog.requestWindowFeature(1);
            // Not cancelable, so the back key and outside touches do not close it; the two buttons
            // are the way out.
            dialog.setCancelable(false);

            // Unboxes the layout id from the map, so the game type must be one of the five mapped
            // ones (see hasGameSetting).
            dialog.setContentView(SyladexGameSettingsDialog.getGameTypeLayoutIds().get(mGameType));
            Window window = dialog.getWindow();
            Objects.requireNonNull(window);
            // A transparent window background lets the layout's own background and rounded shape
            // show instead of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            this.mDialogContent = createDialogContent(mGameType);

            btPositive = dialog.findViewById(R.id.btPositive);
            btNegative = dialog.findViewById(R.id.btNegative);
            btNegative.setOnClickListener(view -> exit(RESULT_ENUM.NO));
            btPositive.setOnClickListener(view -> exit(RESULT_ENUM.OK));

            // create() runs before update(), and both run after the layout is set, so the content
            // can find its views in the dialog.
            mDialogContent.create();
            mDialogContent.update();


            b_2.a.d0(dialog.getWindow());

            LinearLayout layout = dialog.findViewById(R.id.toast_layout_root);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // The width is b_2.a.T(parent) scaled by the coefficient and truncated by the int
            // cast; for example 1081 × 0.8 = 864.8 becomes 864.
            params.width = (int) (b_2.a.T(parent) * widthCoeff);

            layout.setLayoutParams(params);

            return dialog;
        }

        public Builder onResultPositive(OnDialogClickListener listener) {
            onClicklistener = listener;
            return this;
        }

        public Dialog show() {
            Dialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    private static final Map<GameType, Integer> mGameTypeLayoutIds;

    static {
        // Five game types map to layouts; hasGameSetting is true only for these keys.
        mGameTypeLayoutIds = new EnumMap<>(GameType.class);
        mGameTypeLayoutIds.put(GameType.LEARN_IT, R.layout.dialog_review_it_game_settings);
        mGameTypeLayoutIds.put(GameType.PAIR_IT, R.layout.dialog_pair_it_game_settings);
        mGameTypeLayoutIds.put(GameType.TYPE_IT, R.layout.dialog_type_it_game_settings);
        mGameTypeLayoutIds.put(GameType.CHECK_IT, R.layout.dialog_recall_it_game_settings);
        mGameTypeLayoutIds.put(GameType.SELECT_IT, R.layout.dialog_guess_it_game_settings);
    }

    static Map<GameType, Integer> getGameTypeLayoutIds() {
        return mGameTypeLayoutIds;
    }

    public static boolean hasGameSetting(GameType gameType) {
        return mGameTypeLayoutIds.containsKey(gameType);
    }
}
