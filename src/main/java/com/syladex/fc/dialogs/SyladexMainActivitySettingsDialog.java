/*
 * Shows a modal settings dialog with one checkbox for the main screen's extended item view. The
 * Builder keeps the activity and current settings. build() inflates the layout, wires both buttons
 * to exit(), finds the checkbox and seeds it from the settings, then sizes the root to a fraction
 * of the screen width. Either button sends OK or NO with a new settings object built from the
 * checkbox to the registered listener, then closes the dialog.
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
import android.widget.LinearLayout;

import com.syladex.fc.R;
import com.syladex.fc.game.data.MainActivityVisualizationSettings;
import com.syladex.fc.util.Helper;

import java.util.HashMap;

public class SyladexMainActivitySettingsDialog {

	/**
	 * The settings field holds only the extended-view flag read from the checkbox.
	 */
	public static class DialogResult {
		public RESULT_ENUM result;
		public MainActivityVisualizationSettings settings;

	}

	public interface OnDialogClickListener {
		void onClick(DialogResult result);
	}

	public enum RESULT_ENUM {
		OK, NO,
	};

	public static class Builder {
		HashMap<CONTROLS, CheckBox> checkBoxes;
		Button btNegative;
		Button btPositive;

		private Activity parent;
		private Float widthCoeff = 0.80f;
		private Dialog dialog;
		private OnDialogClickListener onClicklistener;
		private MainActivityVisualizationSettings settings;

		public Builder(Activity activity, MainActivityVisualizationSettings settings) {
			checkBoxes = new HashMap<CONTROLS, CheckBox>();
			this.parent = activity;
			this.settings = settings;
			// Replaces the 0.80 default with the dialog_width dimension resource.
			widthCoeff = Helper.getResource(parent, R.dimen.dialog_width).getFloat();
		}

		/**
		 * Receives both OK and NO results, not only the positive one.
		 */
		public Builder onResultPositive(OnDialogClickListener action) {
			onClicklistener = action;
			return this;
		}

		/**
		 * The checkbox state is read before the dialog is dismissed.
		 */
		private void exit(RESULT_ENUM result) {
			generateResult(result);
			dialog.dismiss();
		}

		private void generateResult(RESULT_ENUM result) {
			if (onClicklistener != null) {
				DialogResult dialogResult = new DialogResult();
				// The checkbox must already be in the map, which build() does before any button
				// can be pressed.
				boolean extendedView = checkBoxes.get(CONTROLS.CB_EXTENDED_ITEM_VIEW).isChecked();
				dialogResult.result = result;
				dialogResult.settings = new MainActivityVisualizationSettings(extendedView);
				onClicklistener.onClick(dialogResult);
			}
		}

		private void updateCheckBoxes() {
			checkBoxes.get(CONTROLS.CB_EXTENDED_ITEM_VIEW).setChecked(settings.getExtendedViewItem());
		}

		public Dialog build() {
			dialog = new Dialog(parent);
			if (parent == null) {
				return null;
			}
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.activity_main_settings);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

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

			// Must be stored before updateCheckBoxes() runs, since that method reads it from the
			// map.
			checkBoxes.put(CONTROLS.CB_EXTENDED_ITEM_VIEW, (CheckBox) dialog.findViewById(R.id.cbMainItemView));
			updateCheckBoxes();

			Helper.hideKeyboard(dialog.getWindow());
			LinearLayout llMainLayout = (LinearLayout) dialog.findViewById(R.id.llMainLayout);
			ViewGroup.LayoutParams params = llMainLayout.getLayoutParams();

			// For example, a 720 px screen and a 0.80 fraction give a 576 px wide root.
			params.width = (int) (Helper.getScreenSizeWidthInPixels(parent) * widthCoeff);
			llMainLayout.setLayoutParams(params);
			return dialog;
		}

		public Dialog show() {
			Dialog dialog = build();
			dialog.show();
			return dialog;
		}
	}

	private enum CONTROLS {
		CB_EXTENDED_ITEM_VIEW,
	}
}
