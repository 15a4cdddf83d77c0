/*
 * Shows a non-cancelable dialog with two image choices and a close icon, reports GAME, REPEAT or
 * CANCEL to a listener, and then dismisses itself. build() binds the views into a map keyed by
 * result and sizes each icon as an equal share of the scaled screen width, capped at a fixed dp
 * size. It also shows or hides the text labels according to the showLabels flag.
 */
package com.syladex.fc.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.util.Helper;

import java.util.HashMap;

public class SyladexGameModeDialog {

	static class Item {

		public ImageView image;
		public TextView text;

		public Item(ImageView image, TextView text) {
			this.image = image;
			this.text = text;
		}
	}

	public enum ResultEnum {
		CANCEL, GAME, REPEAT
	};

	public interface OnDialogClickListener {
		void onClick(ResultEnum res);
	}

	public static class Builder {

		/**
		 * Upper limit for each icon's side, converted to pixels by Helper.dpToPx.
		 */
		final private int MAXIMAL_DP_FOR_ICONS = 130;
		private Activity parent;
		private boolean showLabels;
		private Dialog dialog;
		private ImageView closeButton;
		private OnDialogClickListener onClicklistener;
		/**
		 * The 0.8 default is replaced in the constructor by a float resource.
		 */
		private Float widthCoeff = 0.8f;
		private HashMap<ResultEnum, Item> views = new HashMap<ResultEnum, Item>();

		public Builder(Activity parent, boolean showLabels) {
			this.parent = parent;
			this.widthCoeff = Helper.getResource(parent, 2131165359).getFloat();
			this.showLabels = showLabels;
		}

		private void exit(SyladexGameModeDialog.ResultEnum res) {
			generateResult(res);
			dialog.dismiss();
		}

		/**
		 * Each clickable view gets a listener bound to its own result, which it reports before
		 * dismissing.
		 */
		private View.OnClickListener generateListener(final SyladexGameModeDialog.ResultEnum res) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exit(res);
				}
			};
		}

		private void generateResult(ResultEnum result) {
			if (onClicklistener != null) {
				onClicklistener.onClick(result);
			}
		}

		public Dialog build() {
			dialog = new Dialog(parent);
			if (parent == null) {
				return null;
			}

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(2131492932);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			views.put(ResultEnum.GAME, new Item((ImageView) dialog.findViewById(R.id.imageViewGameMode), (TextView) dialog.findViewById(R.id.tvGameMode)));
			views.put(ResultEnum.REPEAT, new Item((ImageView) dialog.findViewById(R.id.imageViewRepeatModeMode), (TextView) dialog.findViewById(R.id.tvRepeatMode)));

			views.get(ResultEnum.GAME).image.setOnClickListener(generateListener(ResultEnum.GAME));
			views.get(ResultEnum.REPEAT).image.setOnClickListener(generateListener(ResultEnum.REPEAT));
			closeButton = (ImageView) dialog.findViewById(R.id.imageViewClose);
			closeButton.setOnClickListener(generateListener(ResultEnum.CANCEL));

			Helper.hideKeyboard(dialog.getWindow());

			// For example, 1080 px times 0.8 over two icons gives 432 px; if 130 dp is 390 px on
			// that screen, each icon becomes 390 px square.
			int size = (int) ((Helper.getScreenSizeWidthInPixels(parent) * widthCoeff) / views.size());
			if (size > Helper.dpToPx(MAXIMAL_DP_FOR_ICONS)) {
				size = Helper.dpToPx(MAXIMAL_DP_FOR_ICONS);
			}
			for (Item item : views.values()) {
				item.image.getLayoutParams().width = size;
				item.image.getLayoutParams().height = size;

				// Labels follow the showLabels flag given to the constructor.
				item.text.setVisibility(showLabels ? View.VISIBLE : View.GONE);
			}
			return dialog;
		}

		public Builder onResult(OnDialogClickListener listener) {
			this.onClicklistener = listener;
			return this;
		}

		public Dialog show() {
			Dialog dialog = build();
			dialog.show();
			return dialog;
		}
	}
}
