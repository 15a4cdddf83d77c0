/*
 * Builds a titled-less modal dialog with four checkboxes for word-editing options and OK/NO
 * buttons. build inflates the layout, wires the buttons, maps each CONTROLS key to its checkbox,
 * then loads their states from settings. Turning the "check duplicates" box on or off enables or
 * disables the all-categories box. A button press goes through exit, which copies the checkbox
 * states into settings only on OK, notifies the listener and dismisses. Without a listener set
 * through onResultPositive, generateResult does nothing, so settings are left unchanged.
 */
package com.syladex.fc.dialogs;

import U2.DisplayHelper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.syladex.fc.R;
import com.syladex.fc.controls.buttons.RoundedCheckbox;
import com.syladex.fc.controls.views.GeneralButton;
import com.syladex.fc.data.WordEditSettings;

import java.util.HashMap;

public class SyladexEditWordSettingsDialog {

    public enum ResultEnum {
        OK,
        NO
    }

    public interface OnDialogClickListener {
        void onClick(ResultEnum result);
    }

    private enum CONTROLS {
        CB_GO_BY_ENTER_TO_NEXT_FIELD,
        CB_SHOW_COPY_CLEAR_ICONS,
        CB_CHECK_DUPLICATES,
        CB_CHECK_DUPLICATES_IN_ALL_CATEGORIES
    }

    public static class Builder {

        private Activity parent;
        private Dialog dialog;
        private OnDialogClickListener onClicklistener;
        /**
         * Fraction of the screen width given to the dialog; the constructor replaces the 0.8
         * default with a dimension resource value.
         */
        private Float widthCoeff = 0.8F;
        GeneralButton btPositive;
        GeneralButton btNegative;
        private WordEditSettings settings;
        HashMap<CONTROLS, RoundedCheckbox> checkBoxes;

        /**
         * The result is reported before dismissal, so the listener still sees the dialog's
         * checkbox states.
         */
        private void exit(ResultEnum re) {
            generateResult(re);
            dialog.dismiss();
        }

        /**
         * Reads all four checkboxes, but writes them into settings only for OK; NO reports the
         * result and leaves settings as they were.
         */
        private void generateResult(ResultEnum re) {
            if (onClicklistener != null) {
                boolean byEnterGoByEnterToNext = this.checkBoxes.get(CONTROLS.CB_GO_BY_ENTER_TO_NEXT_FIELD).isChecked();
                boolean showCopyClearIcons = this.checkBoxes.get(CONTROLS.CB_SHOW_COPY_CLEAR_ICONS).isChecked();
                boolean checkDuplicates = this.checkBoxes.get(CONTROLS.CB_CHECK_DUPLICATES).isChecked();
                boolean checkDuplicatesInAllCategories = this.checkBoxes.get(CONTROLS.CB_CHECK_DUPLICATES_IN_ALL_CATEGORIES).isChecked();
                if (re == ResultEnum.OK) {
                    settings.setByEnterGoToNextField(byEnterGoByEnterToNext);
                    settings.setShowCopyClearIcons(showCopyClearIcons);
                    settings.setCheckDuplicates(checkDuplicates);
                    settings.setCheckDuplicatesInAllCategories(checkDuplicatesInAllCategories);
                }
                onClicklistener.onClick(re);
            }
        }

        public Builder(Activity parent) {
            this.parent = parent;
            this.settings = new WordEditSettings();
            this.checkBoxes = new HashMap<>();
            this.widthCoeff = DisplayHelper.INSTANCE.getDimension(parent, R.dimen.popupInfoDialogSize).getFloat();
        }

        /**
         * Relies on build having filled checkBoxes first, since every lookup here expects an
         * entry. The all-categories box is disabled when duplicate checking is off, because that
         * option depends on it.
         */
        private void updateCheckBoxes() {
            this.checkBoxes.get(CONTROLS.CB_GO_BY_ENTER_TO_NEXT_FIELD).setChecked(this.settings.getByEnterGoToNextField());
            this.checkBoxes.get(CONTROLS.CB_SHOW_COPY_CLEAR_ICONS).setChecked(this.settings.getShowCopyClearIcons());
            this.checkBoxes.get(CONTROLS.CB_CHECK_DUPLICATES).setChecked(this.settings.getCheckDuplicates());
            this.checkBoxes.get(CONTROLS.CB_CHECK_DUPLICATES_IN_ALL_CATEGORIES).setChecked(this.settings.getCheckDuplicatesInAllCategories());
            if ( this.settings.getCheckDuplicates() == false )
                this.checkBoxes.get(CONTROLS.CB_CHECK_DUPLICATES_IN_ALL_CATEGORIES).setEnabled(false);
        }

        public Dialog build() {
            this.dialog = new Dialog(this.parent);
            if (this.parent == null) return null;

            this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses and outside taps do not close the dialog, so the buttons close it
            // through exit.
            this.dialog.setCancelable(false);
            this.dialog.setContentView(R.layout.dialog_edit_word_settings);
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Set buttons
            this.btPositive = (GeneralButton) this.dialog.findViewById(R.id.btPositive);
            this.btNegative = (GeneralButton) this.dialog.findViewById(R.id.btNegative);

            btPositive.setOnClickListener((view) -> {
                exit(ResultEnum.OK);
            });
            btNegative.setOnClickListener((view) -> {
                exit(ResultEnum.NO);
            });

            // Init CheckBoxes
            this.checkBoxes.put(CONTROLS.CB_GO_BY_ENTER_TO_NEXT_FIELD, (RoundedCheckbox) this.dialog.findViewById(R.id.checkbox_go_by_enter_to_next_field));
            this.checkBoxes.put(CONTROLS.CB_SHOW_COPY_CLEAR_ICONS, (RoundedCheckbox) this.dialog.findViewById(R.id.checkbox_show_copy_clear_icons));
            this.checkBoxes.put(CONTROLS.CB_CHECK_DUPLICATES, (RoundedCheckbox) this.dialog.findViewById(R.id.checkbox_check_duplicates));
            this.checkBoxes.put(CONTROLS.CB_CHECK_DUPLICATES_IN_ALL_CATEGORIES, (RoundedCheckbox) this.dialog.findViewById(R.id.checkbox_check_duplicates_for_all_categories));

            // The initial states are loaded before the change listener below is attached.
            updateCheckBoxes();

            // Keeps the all-categories box usable only while duplicate checking is on.
            this.checkBoxes.get(CONTROLS.CB_CHECK_DUPLICATES).setOnCheckedChangeListener((checkbox, isChecked) -> {
                this.checkBoxes.get(CONTROLS.CB_CHECK_DUPLICATES_IN_ALL_CATEGORIES).setEnabled(isChecked);
            });

            DisplayHelper.INSTANCE.setTransparentWindow(this.dialog.getWindow());

            LinearLayout linearLayoutRoot = (LinearLayout) this.dialog.findViewById(R.id.toast_layout_root);
            ViewGroup.LayoutParams params = linearLayoutRoot.getLayoutParams();
            // For example, a 1080-pixel-wide screen with a coefficient of 0.8 gives a root layout
            // 864 pixels wide.
            params.width = (int) (DisplayHelper.INSTANCE.getScreenWidth(this.parent) * widthCoeff);
            linearLayoutRoot.setLayoutParams(params);

            return this.dialog;
        }

        /**
         * Builds and shows in one step and returns the dialog so the caller can dismiss it later.
         */
        public Dialog show() {
            Dialog dialog = this.build();
            dialog.show();
            return dialog;
        }

        /**
         * Whichever listener is set last receives both OK and NO, despite the method's name, and
         * returns the builder for chaining.
         */
        public Builder onResultPositive(OnDialogClickListener listener) {
            onClicklistener = listener;
            return this;
        }
    }
}
