/*
 * Builds a non-cancelable settings dialog for one game type. A static map chooses the layout for
 * each type. The Builder inflates that layout, creates the matching content object that fills and
 * reads the controls, and wires the positive and negative buttons. Both buttons ask the content to
 * generate an OK or NO result and then dismiss the dialog. The result listener reaches the content
 * only through its constructor, so it must be set before build. hasGameSetting lets callers check
 * that a type has a layout before building.
 */
package com.syladex.fc.presentation.dialogs.gamesettings;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.syladex.core.languages.LanguageType;
import app.util2.AppUtilsKt;

import com.syladex.fc.R;
import com.syladex.fc.domain.enums.GameTypeMode;
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings;
import com.syladex.fc.presentation.controls.buttons.GeneralButton;
import com.syladex.fc.statistic.sqlite.GameType;

import java.util.Objects;

import java.util.EnumMap;
import java.util.Map;

public class SyladexGameSettingsDialog {

    /**
     * build needs the game type to be a key here. A missing key yields null, which throws when
     * unboxed to the int layout id for setContentView.
     */
    private static final Map<GameType, Integer> mGameTypeLayoutIds = new EnumMap<>(GameType.class);
    static {
        mGameTypeLayoutIds.put( GameType.LEARN_IT, R.layout.dialog_review_it_game_settings );
        mGameTypeLayoutIds.put( GameType.PAIR_IT, R.layout.dialog_pair_it_game_settings );
        mGameTypeLayoutIds.put( GameType.TYPE_IT, R.layout.dialog_type_it_game_settings );
        mGameTypeLayoutIds.put( GameType.CHECK_IT, R.layout.dialog_recall_it_game_settings );
        mGameTypeLayoutIds.put( GameType.SELECT_IT, R.layout.dialog_guess_it_game_settings );
    }
    /**
     * Returns the shared map itself, not a copy, so changes made through it affect every later
     * build and hasGameSetting call.
     */
    public static Map getGameTypeLayoutIds() {
        return mGameTypeLayoutIds;
    }
    public static boolean hasGameSetting(GameType gameType) {
        return mGameTypeLayoutIds.containsKey(gameType);
    }

    public static enum RESULT_ENUM{ OK, NO };

    public static class DialogResult {
        public RESULT_ENUM result;
        public GameSettings settings;
    }
    public interface OnDialogClickListener {
        public void onClick(final DialogResult result);
    }

    public static class Builder {
        private Dialog dialog;
        private final Activity parent;
        private final GameType mGameType;
        private final GameTypeMode mGameTypeMode;
        private final LanguageType learningLanguage;
        GeneralButton btPositive;
        GeneralButton btNegative;
        private Float widthCoeff = 0.8f;
        private OnDialogClickListener onClicklistener;
        private IDialogContent mDialogContent;
        private final GameSettings settings;

        public Builder(Activity parent, final GameSettings settings, GameType gameType, GameTypeMode gameTypeMode, final LanguageType learningLanguage) {
            this.parent = parent;
            this.mGameType = gameType;
            this.mGameTypeMode = gameTypeMode;
            this.settings = settings;
            // Replaces the 0.8 default with the popupImageGalleryDialogSize dimension resource,
            // read as a float fraction of screen width.
            this.widthCoeff = AppUtilsKt.getResourceValue( parent, R.dimen.popupImageGalleryDialogSize).getFloat();
            this.learningLanguage = learningLanguage;
        }

        /**
         * Must run after the Dialog is created, because each content object is given the current
         * dialog field and listener.
         */
        private IDialogContent createDialogContent(GameType gameType) {
            IDialogContent result;
            switch (gameType) {
                case LEARN_IT:
                    result = new ReviewItSettingsDialog( dialog, settings, mGameTypeMode, onClicklistener );
                    break;
                case PAIR_IT:
                    result = new PairItSettingsDialog( dialog, settings, mGameTypeMode, onClicklistener );
                    break;
                case TYPE_IT:
                    result = new TypeItSettingsDialog( dialog, learningLanguage,  settings, mGameTypeMode, onClicklistener );
                    break;
                case CHECK_IT:
                    result = new RecallItSettingsDialog( dialog, settings, mGameTypeMode, onClicklistener );
                    break;
                case SELECT_IT:
                    result = new GuessItSettingsDialog( dialog, settings, mGameTypeMode, onClicklistener );
                    break;
                // Game types outside the five listed cases get the TypeIt content, and they also
                // have no layout in the map.
                default:
                    result = new TypeItSettingsDialog( dialog, learningLanguage, settings, mGameTypeMode, onClicklistener );
            }
            return result;
        }

        /**
         * The content builds and delivers the result before the dialog is dismissed. The positive
         * button passes OK and the negative button passes NO.
         */
        private void exit(RESULT_ENUM res) {
            this.mDialogContent.generateResult(res);
            dialog.dismiss();
        }

        public Dialog build() {
            this.dialog = new Dialog( parent );
            this.dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            this.dialog.setCancelable( false );
            // The layout is set before the content is created and before the buttons are looked
            // up, so findViewById can find the views in it.
            this.dialog.setContentView( mGameTypeLayoutIds.get(mGameType) );
            // A transparent window background lets the layout's own shape show. requireNonNull
            // throws if the dialog has no window.
            Objects.requireNonNull( this.dialog.getWindow() ).setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );

            this.mDialogContent = createDialogContent(mGameType);

            // The layouts must contain btPositive and btNegative, otherwise the setOnClickListener
            // calls below fail on null.
            btPositive = dialog.findViewById( R.id.btPositive );
            btNegative = dialog.findViewById( R.id.btNegative );

            btNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exit( RESULT_ENUM.NO );
                }
            });

            btPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exit( RESULT_ENUM.OK );
                }
            });

            mDialogContent.create();
            mDialogContent.update();
            AppUtilsKt.setSoftInputAdjustPan(dialog.getWindow());

            LinearLayout rootElement = dialog.findViewById( R.id.toast_layout_root );
            final ViewGroup.LayoutParams params = rootElement.getLayoutParams();
            // Width is the screen width times the coefficient, truncated by the cast. For example,
            // 1080 px times 0.8 gives 864 px.
            params.width = (int)( AppUtilsKt.getScreenWidth( parent ) * widthCoeff);;
            rootElement.setLayoutParams(params);

            return dialog;
        }

        /**
         * Call this before build or show. The listener is passed into the content object only when
         * build creates it, so setting it later does not reach an already built dialog.
         */
        public Builder onResultPositive(final OnDialogClickListener listener ) {
            onClicklistener = listener;
            return this;
        }

        /**
         * Each call builds a new Dialog and a new content object, replacing the ones this Builder
         * held before.
         */
        public Dialog show() {
            Dialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
