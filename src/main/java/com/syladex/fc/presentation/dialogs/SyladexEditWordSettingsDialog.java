/*
 * Shows a modal dialog with four checkboxes for word-editing options, preloaded from the stored
 * WordEditSettings. Builder.build inflates the layout, collects the checkboxes in a map keyed by
 * CONTROLS, fills them from the settings and links the duplicates box to the all-categories box.
 * Button clicks go through exit, which on OK writes the checkbox states back to the settings,
 * reports the result to the listener and then dismisses the dialog.
 */
package com.syladex.fc.presentation.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.syladex.fc.R;
import com.syladex.fc.presentation.controls.buttons.GeneralButton;
import com.syladex.fc.presentation.controls.buttons.RoundedCheckbox;
import com.syladex.fc.presentation.core.helpers.CheckedChangeDispatcher;
import com.syladex.fc.presentation.core.settings.WordEditSettings;
import com.syladex.fc.presentation.features.app.MainApplication;

import java.util.HashMap;

import app.util2.AppUtilsKt;

public class SyladexEditWordSettingsDialog {
    public enum ResultEnum {
        OK, NO
    }

    public interface OnDialogClickListener {
        void onClick(ResultEnum result);
    }

    public enum CONTROLS {
        CB_GO_BY_ENTER_TO_NEXT_FIELD, CB_SHOW_COPY_CLEAR_ICONS, CB_CHECK_DUPLICATES, CB_CHECK_DUPLICATES_IN_ALL_CATEGORIES
    }

    public static class Builder {

        private final Activity parent;
        /**
         * Wraps the application's preferences; updateCheckBoxes reads it and generateResult writes
         * it.
         */
        private final WordEditSettings settings;

        private Dialog dialog;
        /**
         * Default that the constructor always replaces with a dimension resource value.
         */
        private Float widthCoeff = 0.8f;
        private OnDialogClickListener onClicklistener;
        GeneralButton btPositive;
        GeneralButton btNegative;

        /**
         * Empty until build fills it; generateResult and updateCheckBoxes look up every key, so
         * they must run after build.
         */
        HashMap<CONTROLS, RoundedCheckbox> checkBoxes = new HashMap<CONTROLS, RoundedCheckbox>();

        public Builder(Activity parent) {
            this.parent = parent;
            widthCoeff = AppUtilsKt.getResourceValue(parent, R.dimen.popupInfoDialogSize).getFloat();
            settings = new WordEditSettings(((MainApplication) parent.getApplicationContext()).getProvider()
                    .getInfrastructure().getPreferences().getPreferences());
        }

        // Entry points for the listener classes created in build()
        public static void handleDuplicatesCheckedChanged(Builder builder, RoundedCheckbox checkbox, boolean checked) {
            builder.onDuplicatesCheckedChanged(checkbox, checked);
        }

        public static void handleNegativeClick(Builder builder, View view) {
            builder.onNegativeClick(view);
        }

        public static void handlePositiveClick(Builder builder, View view) {
            builder.onPositiveClick(view);
        }

        /**
         * The listener also gates saving: without one, generateResult neither saves nor reports.
         */
        public Builder onResultPositive(OnDialogClickListener listener) {
            this.onClicklistener = listener;
            return this;
        }

        private void onPositiveClick(View view) {
            this.exit(ResultEnum.OK);
        }

        private void onNegativeClick(View view) {
            this.exit(ResultEnum.NO);
        }

        /**
         * The listener runs before dismiss, so the dialog is still showing while it runs.
         */
        private void exit(ResultEnum result) {
            generateResult(result);
            dialog.dismiss();
        }

        /**
         * Values are read from the checkboxes but stored only for OK; for NO the stored settings
         * stay as they were, and the listener is still told the result.
         */
        private void generateResult(ResultEnum result) {
            if (this.onClicklistener != null) {
                boolean goToNextField = this.checkBoxes.get(CONTROLS.CB_GO_BY_ENTER_TO_NEXT_FIELD).isChecked();
                boolean showCopyClearIcons = this.checkBoxes.get(CONTROLS.CB_SHOW_COPY_CLEAR_ICONS).isChecked();
                boolean checkDuplicates = this.checkBoxes.get(CONTROLS.CB_CHECK_DUPLICATES).isChecked();
                boolean checkDuplicatesInAllCategories = this.checkBoxes.get(CONTROLS.CB_CHECK_DUPLICATES_IN_ALL_CATEGORIES).isChecked();
                if (result == ResultEnum.OK) {
                    settings.setByEnterGoToNextField(goToNextField);
                    settings.setShowCopyClearIcons(showCopyClearIcons);
                    settings.setCheckDuplicates(checkDuplicates);
                    settings.setCheckDuplicatesInAllCategories(checkDuplicatesInAllCategories);
                }
                this.onClicklistener.onClick(result);
            }
        }

        public Dialog show() {
            Dialog resultDialog = this.build();
            resultDialog.show();
            return resultDialog;
        }

        public Dialog build() {
            this.dialog = new Dialog(parent);
            if (this.parent == null)
                return null;

            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses and outside taps do not dismiss it; only the buttons close it, through
            // exit.
            this.dialog.setCancelable(false);
            this.dialog.setContentView(R.layout.dialog_edit_word_settings);

            this.dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));

            btPositive = dialog.findViewById(R.id.btPositive);
            btNegative = dialog.findViewById(R.id.btNegative);
            btPositive.setOnClickListener(new EditWordSettingsClickListener(this, 0));
            btNegative.setOnClickListener(new EditWordSettingsClickListener(this, 1));
            checkBoxes.put(CONTROLS.CB_GO_BY_ENTER_TO_NEXT_FIELD, dialog.findViewById(R.id.checkbox_go_by_enter_to_next_field));
            checkBoxes.put(CONTROLS.CB_SHOW_COPY_CLEAR_ICONS, dialog.findViewById(R.id.checkbox_show_copy_clear_icons));
            checkBoxes.put(CONTROLS.CB_CHECK_DUPLICATES, dialog.findViewById(R.id.checkbox_check_duplicates));
            checkBoxes.put(CONTROLS.CB_CHECK_DUPLICATES_IN_ALL_CATEGORIES, dialog.findViewById(R.id.checkbox_check_duplicates_for_all_categories));

            // Runs before the checked-change listener is attached, so loading the stored values
            // does not trigger onDuplicatesCheckedChanged.
            updateCheckBoxes();
            this.checkBoxes.get(CONTROLS.CB_CHECK_DUPLICATES).setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 2));
            AppUtilsKt.setSoftInputAdjustPan(this.dialog.getWindow());

            LinearLayout toastLayout = this.dialog.findViewById(R.id.toast_layout_root);
            ViewGroup.LayoutParams resultLayoutParams = toastLayout.getLayoutParams();
            // Example: a 720-pixel screen at 0.8 gives 576 pixels.
            resultLayoutParams.width = (int) (AppUtilsKt.getScreenWidth(parent) * this.widthCoeff);
            toastLayout.setLayoutParams(resultLayoutParams);

            return this.dialog;
        }

        /**
         * The all-categories box is enabled exactly while the duplicates box is checked; its own
         * checked state is kept either way.
         */
        private void onDuplicatesCheckedChanged(RoundedCheckbox btn, boolean duplicates) {
            this.checkBoxes.get(CONTROLS.CB_CHECK_DUPLICATES_IN_ALL_CATEGORIES).setEnabled(duplicates);
        }

        private void updateCheckBoxes() {
            this.checkBoxes.get(CONTROLS.CB_GO_BY_ENTER_TO_NEXT_FIELD).setChecked(this.settings.getByEnterGoToNextField());
            this.checkBoxes.get(CONTROLS.CB_SHOW_COPY_CLEAR_ICONS).setChecked(this.settings.getShowCopyClearIcons());
            this.checkBoxes.get(CONTROLS.CB_CHECK_DUPLICATES).setChecked(this.settings.getCheckDuplicates());
            this.checkBoxes.get(CONTROLS.CB_CHECK_DUPLICATES_IN_ALL_CATEGORIES).setChecked(this.settings.getCheckDuplicatesInAllCategories());
            // Matches onDuplicatesCheckedChanged for the initial state, because that listener is
            // not attached yet.
            if (!this.settings.getCheckDuplicates())
                this.checkBoxes.get(CONTROLS.CB_CHECK_DUPLICATES_IN_ALL_CATEGORIES).setEnabled(false);
        }
    }
}
