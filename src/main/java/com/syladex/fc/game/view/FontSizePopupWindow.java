/*
 * Shows a popup holding a font-size seek bar, with an arrow pointing at an anchor view. The
 * constructor inflates the layout, sizes the popup to 80% of the screen width, and wires the seek
 * bar so each change is stored through PreferenceParams and passed to the font-size listener. show
 * measures the content, places it above or below the anchor while keeping it inside the window
 * horizontally, and aims the visible arrow at the anchor's center. Dismissal drops the popup
 * reference and notifies the dismiss listener.
 */
package com.syladex.fc.game.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.syladex.fc.R;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.util.Helper;

public class FontSizePopupWindow {

	/**
	 * Receives the font size that PreferenceParams returns after storing a new normalized seek bar
	 * value.
	 */
	public interface OnFontSizeChangeListener {
		public void OnFontSizeChanged(int fontSize);
	}

	public interface OnDismissListener {
		public void onDismiss();
	}

	private ImageView mUpImageView;
	private ImageView mDownImageView;
	private PopupWindow popupWindow;
	private WindowManager mWindowManager;
	private SeekBar fontSizeSeek;
	private OnFontSizeChangeListener listener;
	private OnDismissListener dismissListener;
	private View mView;
    private Context context;

	public FontSizePopupWindow(Context context) {
        this.context = context;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_font_link, null);
		// Gives the root full-size layout params when inflating without a parent left it with
		// none.
		if (mView.getLayoutParams() == null) {
			ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mView.setLayoutParams(lp);
		}
		fontSizeSeek = (SeekBar) mView.findViewById(R.id.font_size_seek);
		mUpImageView = (ImageView) mView.findViewById(R.id.font_link_up_img);
		mDownImageView = (ImageView) mView.findViewById(R.id.font_link_down_img);
		// When the layout has no seek bar, construction stops here and no popup is created.
		if (fontSizeSeek == null)
			return;

		popupWindow = new PopupWindow(context);
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		int screenWidth = Helper.getScreenSizeWidthInPixels(context);
		popupWindow.setWidth((int) (screenWidth * 0.8));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(mView);

        fontSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                PreferenceParams preferenceEditor = PreferenceParams.getInstance();
                // The raw progress is stored as the normalized modifier, and the value returned is
                // the font size handed to the listener; this also runs for programmatic changes,
                // not only for user drags.
                int fontSize = preferenceEditor.setFontSizeModifierNormalized(progress);
                if (listener != null) {
                    listener.OnFontSizeChanged(fontSize);
                }
            }
        });

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Dropping the reference makes later dismiss calls do nothing.
				popupWindow = null;
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}

		});
        PreferenceParams preferenceEditor = PreferenceParams.getInstance();
		// Runs after the seek bar listener is attached, so if the stored value moves the bar,
		// onProgressChanged stores it again; the font-size listener is still null during
		// construction, so nothing is forwarded to it.
		fontSizeSeek.setProgress(preferenceEditor.getFontSizeModifierNormalized());
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	public void setDismissListener(OnDismissListener listener) {
		this.dismissListener = listener;
	}

	public void setFontSizeListener(OnFontSizeChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * contentView is only the view handed to showAtLocation as the parent; the anchor alone
	 * decides the position.
	 */
	public void show(View contentView, View anchor) {
		int offsets[] = new int[2];
		anchor.getLocationOnScreen(offsets);

		Rect anchotRect = new Rect(offsets[0], offsets[1], offsets[0]
				+ anchor.getWidth(), offsets[1] + anchor.getHeight());

		// Get window's size
		Point windowSize = new Point();
		mWindowManager.getDefaultDisplay().getSize(windowSize);
		int windowWidth = windowSize.x;
		int windowHeight = windowSize.y;

		// If the anchor is in the upper half of the window, the content view is shown below it.
		boolean reverse = false;

		int contentPaddingBottom = 0;

		// Measure the content view's size
		int widthSpec = View.MeasureSpec.makeMeasureSpec(
				(int) (windowWidth * 0.8), View.MeasureSpec.AT_MOST);

		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		mView.measure(widthSpec, heightSpec);

		int contentHeight = mView.getMeasuredHeight();
		int contentWidth = mView.getMeasuredWidth();

		int x = 0;
		int y = 0;

		y = anchotRect.top - contentHeight - contentPaddingBottom;


		// Example: in a window 1920 pixels high, an anchor whose top is at 300 lies in the upper
		// half, so the popup goes below it at its bottom edge and uses the up arrow; with the top
		// at 1200, the popup goes above, at 1200 minus the content height.
		if (anchotRect.top < (windowHeight / 2)) {
			y = anchotRect.bottom;
			reverse = true;
		}

		// Choose the arrow according to the reverse variable
		int arrowImgViewId;
		if (reverse)
			arrowImgViewId = R.id.font_link_up_img;
		else
			arrowImgViewId = R.id.font_link_down_img;


		// Arrow points to the anchor's center
		int arrowLeft = anchotRect.centerX();

		// Set x
		int contentViewLeft = 0;
		// If reaches the right bound of the window
		if ((anchotRect.left + contentWidth) > windowWidth) {
			contentViewLeft = windowWidth - contentWidth;
		} else if (anchotRect.left - (contentWidth / 2) < 0) {
			// Near the left edge the popup starts at the anchor's left instead of centering on it,
			// which would put part of it off screen.
			contentViewLeft = anchotRect.left;
		} else {
			contentViewLeft = anchotRect.centerX() - (contentWidth / 2);
		}

		x = contentViewLeft;
		View anchorImgView = null;
		View shadowImgView = null;

		if (arrowImgViewId == R.id.font_link_up_img) {
			anchorImgView = mUpImageView;
			shadowImgView = mDownImageView;
		} else {
			anchorImgView = mDownImageView;
			shadowImgView = mUpImageView;
		}

		// The arrow image's measured width serves as its size, and half of it is subtracted so
		// that the arrow's middle sits over the anchor's center.
		int triangleHeight = anchorImgView.getMeasuredWidth();
		// Show only the arrow that points to the anchor
		anchorImgView.setVisibility(View.VISIBLE);
		shadowImgView.setVisibility(View.INVISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) anchorImgView
				.getLayoutParams();
		// Continuing the example, an anchor center of 550 and an arrow 40 wide give a left margin
		// of 550 minus 216 minus 20, which is 314.
		param.leftMargin = arrowLeft - x - triangleHeight /2;

		float sh = context.getResources().getDimension(R.dimen.font_shadowheight);
		if (reverse) {
			param.bottomMargin = - (int) (sh);
		} else {
			param.topMargin = - (int) (sh);
		}

		popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY , x, y);
	}
}
