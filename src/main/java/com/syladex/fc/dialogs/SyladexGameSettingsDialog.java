/*
 * Builds a modal, untitled settings dialog for one of three games, choosing a layout per game and
 * a content helper that wires that layout's controls. The Builder keeps the activity, the current
 * settings and the game. build() inflates the layout, creates the helper and hooks the two
 * buttons, then calls create() to look up views and update() to copy the current settings into
 * them. Either button goes through exit(): the helper packs the control state into a new
 * DialogResult for the registered listener, if any, and then the dialog is dismissed. The static
 * tables decide which games offer a settings dialog at all.
 */
package com.syladex.fc.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.game.controls.common.FieldVisualizationType;
import com.syladex.fc.game.data.GameVisualizationSettings;
import com.syladex.fc.game.view.GameActivity.GAME;
import com.syladex.fc.statistic.sqlite.GameType;
import com.syladex.fc.util.Helper;
import com.syladex.fc.util.Localizer;
import com.syladex.fc.viewadapter.StringAdapter;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SyladexGameSettingsDialog {
    /**
     * Keys for the TypeIt checkbox map, so update() and generateResult() reach the same two boxes
     * that create() found.
     */
    private enum CONTROLS {
        CB_COMMA,
        CB_SEMICOLON,
    }

    /**
     * Maps each game to the layout that build() passes to setContentView; only games with an entry
     * here can be built.
     */
    private static Map<GAME, Integer> mLayoutIds = new EnumMap<GAME, Integer>(GAME.class);

    /**
     * True only for PairIt, TypeIt and RecallIt, the key set copied from the layout table.
     */
    public static boolean hasGameSetting(GAME mGameType) {
        return mGamesSupportedSettings.contains(mGameType);
    }

    static {
        // Static initializers run in textual order, so this block fills the layout table before
        // the later block copies its keys.
        mLayoutIds.put(GAME.PairIt, R.layout.activity_pair_it_game_settings);
        mLayoutIds.put(GAME.TypeIt, R.layout.activity_type_it_game_settings);
        mLayoutIds.put(GAME.RecallIt, R.layout.activity_recall_it_game_settings);
    }

    /**
     * Filled once during class initialization from the layout table's keys; nothing in this class
     * changes it afterwards.
     */
    private static Set<GAME> mGamesSupportedSettings;
    static {
        mGamesSupportedSettings = new HashSet<GAME>();
        mGamesSupportedSettings.addAll(mLayoutIds.keySet());
    }

    /**
     * The settings object in a result holds only what the matching dialog edits. For example, a
     * RecallIt result carries just the timer limit, and a PairIt result carries just the
     * visualization map.
     */
    public static class DialogResult {
        public RESULT_ENUM result;
        public GameVisualizationSettings settings;

    }

    public interface OnDialogClickListener {
        void onClick(DialogResult result);
    }

    /**
     * OK comes from the positive button and NO from the negative one; both reach the listener.
     */
    public enum RESULT_ENUM {
        OK,
        NO,
    };

    /**
     * Create it with the constructor, set the listener with onResultPositive, then call build() or
     * show(); the helpers read the listener field when a button is pressed.
     */
    public static class Builder {
        Button btNegative;
        Button btPositive;
        private Activity parent;
        private GAME mGameType;
        /**
         * The 0.80 default is replaced in the constructor by the dialog_width dimension resource.
         */
        private Float widthCoeff = 0.80f;
        private Dialog dialog;
        private OnDialogClickListener onClicklistener;
        private GameVisualizationSettings settings;
        private Localizer mLocalizer;
        /**
         * Chosen in build() from the game type; exit() delegates result building to it.
         */
        private IDialogContent mDialogContent;

        /**
         * Edits the PAIR_IT field visualization with a single spinner.
         */
        class PairItDialog implements IDialogContent {

            private ArrayList<String> mListPriority;
            private Spinner mSpinnerPriority;
            private StringAdapter<String> mAdapterPriority;
            private Dialog mDialog;
            private OnDialogClickListener mListener;

            public PairItDialog(Dialog dialog, OnDialogClickListener listener) {
                mDialog = dialog;
                mListener = listener;
                // update() selects the list position equal to a type's getId(), so the order of
                // these three entries decides which label is shown for each id.
                mListPriority = new ArrayList<String>();
                mListPriority.add(mLocalizer.getString(FieldVisualizationType.TEXT_IMAGE.getResourceId()));
                mListPriority.add(mLocalizer.getString(FieldVisualizationType.IMAGE.getResourceId()));
                mListPriority.add(mLocalizer.getString(FieldVisualizationType.TEXT.getResourceId()));
            }

            @Override
            public void create() {
                // The views are looked up from the builder's dialog field, which is the same
                // Dialog that build() passed to this constructor.
                if (mDialog != null) {
                    mSpinnerPriority = (Spinner) dialog.findViewById(R.id.spPriority);
                    mAdapterPriority = new StringAdapter<String>(parent, R.layout.spinner_item, R.layout.spinner_dropdown_item, mListPriority);
                    mSpinnerPriority.setAdapter(mAdapterPriority);
                }

            }

            @Override
            public void update() {
                // With no PAIR_IT entry the spinner keeps its default first position, the
                // TEXT_IMAGE label.
                Map<GameType, FieldVisualizationType> tmp = settings.getFieldVisualization();
                if (tmp.containsKey(GameType.PAIR_IT)) {
                    FieldVisualizationType priority = tmp.get(GameType.PAIR_IT);
                    mSpinnerPriority.setSelection(priority.getId());
                }
            }

            @Override
            public void generateResult(RESULT_ENUM result) {
                if (onClicklistener != null) {
                    DialogResult dialogResult = new DialogResult();
                    dialogResult.result = result;
                    dialogResult.settings = new GameVisualizationSettings();

                    // Starts from the current settings' map so entries for other game types go
                    // into the result; only the PAIR_IT key is set or removed.
                    Map<GameType, FieldVisualizationType> priority = settings.getFieldVisualization();
                    priority.putAll(settings.getFieldVisualization());

                    // The selected item id is mapped back to a type; an id with no matching type
                    // removes PAIR_IT from the result.
                    FieldVisualizationType pr = FieldVisualizationType.getById((int) mSpinnerPriority.getSelectedItemId());
                    if (pr != null) {
                        priority.put(GameType.PAIR_IT, pr);
                    } else {
                        priority.remove(GameType.PAIR_IT);
                    }

                    dialogResult.settings.setFieldVisualization(priority);
                    onClicklistener.onClick(dialogResult);
                }

            }

        }

        /**
         * Edits the translation separators with two checkboxes and the TYPE_IT field visualization
         * with a spinner.
         */
        class TypeItDialog implements IDialogContent {

            private HashMap<CONTROLS, CheckBox> checkBoxes;
            private ArrayList<String> mListPriority;
            private Spinner mSpinnerPriority;
            private StringAdapter<String> mAdapterPriority;
            private Dialog mDialog;
            private OnDialogClickListener mListener;

            public TypeItDialog(Dialog dialog, OnDialogClickListener listener) {
                checkBoxes = new HashMap<CONTROLS, CheckBox>();
                mDialog = dialog;
                mListener = listener;
                mListPriority = new ArrayList<String>();
                mListPriority.add(mLocalizer.getString(FieldVisualizationType.TEXT_IMAGE.getResourceId()));
                mListPriority.add(mLocalizer.getString(FieldVisualizationType.IMAGE.getResourceId()));
                mListPriority.add(mLocalizer.getString(FieldVisualizationType.TEXT.getResourceId()));
            }

            @Override
            public void create() {
                if (mDialog != null) {

                    // create() must run before update() or generateResult(), or the map lookups
                    // return null.
                    checkBoxes.put(CONTROLS.CB_COMMA, (CheckBox) dialog.findViewById(R.id.cbComma));
                    checkBoxes.put(CONTROLS.CB_SEMICOLON, (CheckBox) dialog.findViewById(R.id.cbSemicolon));
                    mSpinnerPriority = (Spinner) dialog.findViewById(R.id.spPriority);
                    mAdapterPriority = new StringAdapter<String>(parent, R.layout.spinner_item, R.layout.spinner_dropdown_item, mListPriority);
                    mSpinnerPriority.setAdapter(mAdapterPriority);
                }
            }


            @Override
            public void update() {
                // Each box reflects whether its character is in the current separators; for
                // example {",", ";"} checks both boxes and {","} checks only the comma box.
                checkBoxes.get(CONTROLS.CB_COMMA).setChecked(settings.getTranslationSeparator().contains(","));
                checkBoxes.get(CONTROLS.CB_SEMICOLON).setChecked(settings.getTranslationSeparator().contains(";"));

                Map<GameType, FieldVisualizationType> tmp = settings.getFieldVisualization();
                if (tmp.containsKey(GameType.TYPE_IT)) {
                    FieldVisualizationType priority = tmp.get(GameType.TYPE_IT);
                    mSpinnerPriority.setSelection(priority.getId());
                }
            }

            @Override
            public void generateResult(RESULT_ENUM result) {


                if (onClicklistener != null) {

                    DialogResult dialogResult = new DialogResult();
                    // Rebuilt from the checkboxes on every result, so clearing both boxes yields
                    // an empty separator set.
                    Set<String> newSet = new HashSet<>();

                    if (checkBoxes.get(CONTROLS.CB_COMMA).isChecked()) {
                        newSet.add(",");
                    }
                    if (checkBoxes.get(CONTROLS.CB_SEMICOLON).isChecked()) {
                        newSet.add(";");
                    }
                    // Keeps other games' visualization entries and only changes the TYPE_IT key
                    // below.
                    Map<GameType, FieldVisualizationType> priority = settings.getFieldVisualization();
                    priority.putAll(settings.getFieldVisualization());

                    FieldVisualizationType pr = FieldVisualizationType.getById((int) mSpinnerPriority.getSelectedItemId());
                    if (pr != null) {
                        priority.put(GameType.TYPE_IT, pr);
                    } else {
                        priority.remove(GameType.TYPE_IT);
                    }
                    dialogResult.result = result;
                    // The separators go to the constructor and the visualization map is set
                    // afterwards, so the result holds both.
                    dialogResult.settings = new GameVisualizationSettings(newSet);
                    dialogResult.settings.setFieldVisualization(priority);
                    onClicklistener.onClick(dialogResult);
                }

            }
        }

        /**
         * Edits the RecallIt timer limit with two image buttons; the text view's number is the
         * only state between clicks.
         */
        class RecallItDialog implements IDialogContent {

            private ImageView mButtonDecrease;
            private ImageView mButtonIncrease;
            private TextView mTextViewValue;

            private Dialog mDialog;
            private OnDialogClickListener mListener;

            public RecallItDialog(Dialog dialog, OnDialogClickListener listener) {
                mDialog = dialog;
                mListener = listener;
            }


            @Override
            public void create() {
                if (mDialog != null) {

                    mButtonDecrease = (ImageView) dialog.findViewById(R.id.ivRecallItTimerDecrease);

                    mButtonIncrease = (ImageView) dialog.findViewById(R.id.ivRecallItTimerIncrease);

                    mTextViewValue = (TextView) dialog.findViewById(R.id.tvRecallItTimerCounter);

                    // Increasing has no upper limit; each click parses the shown number and writes
                    // back one more.
                    mButtonIncrease.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The text must hold a plain integer, which update() guarantees by
                            // writing the stored limit.
                            Integer tmp = Integer.parseInt(mTextViewValue.getText().toString());
                            tmp++;
                            mTextViewValue.setText(String.valueOf(tmp));
                        }
                    });
                    mButtonDecrease.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Integer tmp = Integer.parseInt(mTextViewValue.getText().toString());
                            // the timer limit never goes below 1
                            if (tmp > 1) {
                                tmp--;
                            }
                            mTextViewValue.setText(String.valueOf(tmp));
                        }
                    });


                }
            }

            @Override
            public void update() {
                // Seeds the counter from the settings so the first click and generateResult() can
                // parse it.
                mTextViewValue.setText(String.valueOf(settings.getRecallItTimerLimit()));
            }

            @Override
            public void generateResult(RESULT_ENUM result) {
                if (onClicklistener != null) {
                    DialogResult dialogResult = new DialogResult();
                    dialogResult.result = result;
                    dialogResult.settings = new GameVisualizationSettings();

                    // The shown text becomes the limit; for example "7" gives a timer limit of 7.
                    Integer tmp = Integer.parseInt(mTextViewValue.getText().toString());
                    dialogResult.settings.setRecallItTimerLimit(tmp);
                    onClicklistener.onClick(dialogResult);
                }
            }

        }

        /**
         * build() calls create() and then update(); generateResult() runs when either button is
         * pressed.
         */
        interface IDialogContent {
            void create();

            void update();

            void generateResult(RESULT_ENUM result);
        }

        /**
         * Reads the width fraction from resources at once, so the activity must be usable here.
         */
        public Builder(Activity activity, GameVisualizationSettings settings,
                       Localizer localizer, GAME mGameType) {
            this.parent = activity;
            this.mGameType = mGameType;
            this.settings = settings;
            this.mLocalizer = localizer;
            widthCoeff = Helper.getResource(parent, R.dimen.dialog_width).getFloat();
        }

        /**
         * Despite the name, the listener receives both OK and NO results; DialogResult.result
         * tells them apart.
         */
        public Builder onResultPositive(OnDialogClickListener action) {
            onClicklistener = action;
            return this;
        }

        /**
         * Any game not matched by a case falls back to the TypeIt helper.
         */
        private IDialogContent createDialogContent(GAME type) {
            switch (type) {
                case PairIt:
                    // The helpers receive the dialog field, so this must run after build() has
                    // created the Dialog.
                    return new PairItDialog(dialog, onClicklistener);
                case RecallIt:
                    return new RecallItDialog(dialog, onClicklistener);
                case TypeIt:
                    return new TypeItDialog(dialog, onClicklistener);
            }
            return new TypeItDialog(dialog, onClicklistener);

        }

        /**
         * The result is read from the controls first, then the dialog closes.
         */
        private void exit(RESULT_ENUM result) {
            mDialogContent.generateResult(result);
            dialog.dismiss();
        }

        public Dialog build() {
            dialog = new Dialog(parent);
            if (parent == null) {
                return null;
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so back and outside touches do nothing; only the two buttons close
            // the dialog.
            dialog.setCancelable(false);

            dialog.setContentView(mLayoutIds.get(mGameType));


            // Clears the window's default background so only the inflated layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialogContent = createDialogContent(mGameType);

            btPositive = (Button) dialog.findViewById(R.id.btPositive);

            btNegative = (Button) dialog.findViewById(R.id.btNegative);

            btPositive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    exit(RESULT_ENUM.OK);
                }
            });
            btNegative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    exit(RESULT_ENUM.NO);
                }
            });

            // update() uses the views that create() looked up, so this order must stay.
            mDialogContent.create();
            mDialogContent.update();

            Helper.hideKeyboard(dialog.getWindow());
            LinearLayout llMainLayout = (LinearLayout) dialog.findViewById(R.id.llMainLayout);
            ViewGroup.LayoutParams params = llMainLayout.getLayoutParams();

            // The root is sized to a fraction of the screen width; for example 1080 px at 0.80
            // gives 864 px.
            params.width = (int) (Helper.getScreenSizeWidthInPixels(parent) * widthCoeff);
            llMainLayout.setLayoutParams(params);
            return dialog;
        }

        /**
         * Each call builds and shows a new Dialog, replacing the builder's dialog field.
         */
        public Dialog show() {
            Dialog dialog = build();
            dialog.show();

            return dialog;
        }
    }
}
