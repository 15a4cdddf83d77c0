/*
 * A checkable button built from an inflated layout holding an image beside a scrollable word.
 * Construction runs initializeViews, which reads the imageGravity attribute to pick the
 * image-first or image-last layout, binds the child views and wires a click on the main layout to
 * toggle and notify the listener. setChecked and toggle go through changeState, which recolours
 * the text and swaps the background. setText, setImage and setFieldVisualizationType each store
 * their value and then re-run updateControlVisibility to decide whether the image, the word or
 * both show. disableButton and enableButton gate only the click handler.
 */
package com.syladex.fc.game.learn.controls.togglebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;
import com.syladex.fc.R;
import com.syladex.fc.game.learn.controls.auxiliary.ButtonDrawingState;
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType;
import com.syladex.fc.helpers.GlideHelper;
import com.syladex.fc.helpers.StringHelper;

import androidx.core.content.ContextCompat;

public class ToggleCustomButton extends ConstraintLayout implements Checkable {

	/**
	 * Bitmap from the last setImage; null means no image, which hides the image view whatever the
	 * visualization type.
	 */
	protected Bitmap mBitmap;
	protected boolean mChecked = false;
	protected ConstraintLayout _constraintLayoutMain;
	protected ImageView mImageView;
	protected TextView mTextView;
	protected ScrollView _scrollViewWord;
	protected OnCheckedChangeListener mListener;
	/**
	 * Same object as this, kept so the click lambda can hand the button to the listener.
	 */
	protected ToggleCustomButton mSelf;
	protected int mImageGravity = Gravity.START;
	/**
	 * Text as given to setText, kept apart from the shown text so the recoloured pressed copy can
	 * be replaced by it again when the state returns to normal.
	 */
	protected CharSequence mOriginalText = StringHelper.Companion.empty();
	protected FieldVisualizationType mFieldVisualizationType = FieldVisualizationType.TEXT_IMAGE;

	private boolean _touchable = true;
	/**
	 * Current visual state; its text colour is applied at inflation, and changeState replaces it.
	 */
	private ButtonDrawingState _drawingState = ButtonDrawingState.NORMAL;
	/**
	 * Glide load for the current bitmap, kept so the next setImage can clear it before starting
	 * another.
	 */
	private CustomTarget<Drawable> _imageTarget;

	/**
	 * First applies the TEXT_IMAGE default: the image shows only if a bitmap exists, and the word
	 * always shows. TEXT then hides the image, and IMAGE shows the image alone, falling back to
	 * the word when the bitmap is null. Any other type keeps the default.
	 */
	protected void updateControlVisibility() {
		mImageView.setVisibility(mBitmap != null ? View.VISIBLE : View.GONE);
		_scrollViewWord.setVisibility(View.VISIBLE);
        if (mFieldVisualizationType.equals(FieldVisualizationType.TEXT)) {
        	mImageView.setVisibility(View.GONE);
			_scrollViewWord.setVisibility(View.VISIBLE);
		} else if (mFieldVisualizationType.equals(FieldVisualizationType.IMAGE)) {
			if (mBitmap != null) {
				mImageView.setVisibility(View.VISIBLE);
				_scrollViewWord.setVisibility(View.GONE);
			} else {
				mImageView.setVisibility(View.GONE);
				_scrollViewWord.setVisibility(View.VISIBLE);
			}
		}
    }

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		// Checked maps to ANY_PRESSED and unchecked to NORMAL, so the wrong and right states are
		// reached only by calling changeState directly.
		changeState(mChecked ?
				ButtonDrawingState.ANY_PRESSED : ButtonDrawingState.NORMAL);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void initializeViews(Context context, AttributeSet attrs) {
		// Attributes are read before inflating because imageGravity picks the layout; with null
		// attrs the gravity stays START.
		if (attrs != null)
			updateCustomAttributes(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (mImageGravity == Gravity.START)
			inflater.inflate(R.layout.toggle_custom_button_layout_image_start, this);
		else
			inflater.inflate(R.layout.toggle_custom_button_layout_image_end, this);

		mSelf = this;

		_constraintLayoutMain = findViewById(R.id.constraintlayout_main);
		mImageView = findViewById(R.id.imageview_image);
		_scrollViewWord = findViewById(R.id.scrollview_word);
		mTextView = findViewById(R.id.textview_word);


		// The image starts hidden; the final updateControlVisibility call decides its visibility
		// from the bitmap and the type.
		mImageView.setVisibility(View.GONE);
		mTextView.setTextColor(_drawingState.getTextColor(context));

		_constraintLayoutMain.setOnClickListener(v -> {
			// A disabled button swallows the click: no toggle and no listener call.
			if (!_touchable) {
				return;
			}

			// toggle runs first, so the listener receives the new checked value.
			toggle();
			if (mListener != null) {
				mListener.onCheckedChanged(mSelf, isChecked());
			}
		});

		// A touch on the scrollable word area is forwarded as a click on the button
		_scrollViewWord.setOnTouchListener((v, event) -> {
			// Each press becomes one click at touch-down; other actions return false and go on to
			// the scroll view's own handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				_constraintLayoutMain.performClick();
				return true;
			}
			return false;
		});

		// The scroll bar stays off for 500 ms after setup and is then switched back on by the
		// posted runnable.
		_scrollViewWord.setVerticalScrollBarEnabled(false);
		_scrollViewWord.postDelayed(() -> _scrollViewWord.setVerticalScrollBarEnabled(true), 500);

		updateControlVisibility();
	}

	/**
	 * Each constructor ends in initializeViews, so the child views exist before any subclass
	 * constructor body runs.
	 */
	public ToggleCustomButton(Context context) {
		super(context);
		initializeViews(context, null);
	}

	public ToggleCustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeViews(context, attrs);
	}

	public ToggleCustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeViews(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	public void setImage(Bitmap bitmap) {
		this.mBitmap = bitmap;
		// Visibility is updated before the load starts, so the image view is already shown while
		// Glide is still decoding the bitmap.
		reArrange();
		// Clearing the earlier target cancels that load, so an older bitmap cannot land in the
		// image view after this one.
		if (_imageTarget != null) {
			Glide.with(getContext()).clear(_imageTarget);
			_imageTarget = null;
		}
		if (mBitmap != null) {
			// The bitmap is already in memory, so disk and memory caches are skipped; the only
			// transformation rounds the corners with a radius of 8.
			_imageTarget = Glide.with(getContext()).load(mBitmap)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.skipMemoryCache(true)
					.transform(new MultiTransformation<>(new RoundedCorners(8)))
					.into(new CustomTarget<Drawable>() {
						@Override
						public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
							mImageView.setImageDrawable(resource);
						}

						@Override
						public void onLoadCleared(@Nullable Drawable placeholder) {
							// Runs when Glide clears this target, for example on a later setImage,
							// and puts back the placeholder Glide supplies.
							mImageView.setImageDrawable(placeholder);
						}
					});
		} else {
			mImageView.setImageDrawable(null);
		}

	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.mListener = listener;
	}

	public void reArrange() {
		updateControlVisibility();
	}

	/**
	 * Shows the text as given even when pressed; the pressed colouring is applied only by a later
	 * changeState.
	 */
	public void setText(CharSequence text) {
		mOriginalText = text;
		mTextView.setText(text);
		updateControlVisibility();
	}

	public void setFieldVisualizationType(FieldVisualizationType fieldVisualizationType) {
        this.mFieldVisualizationType = fieldVisualizationType;
        updateControlVisibility();
	}

	/**
	 * Copies the original text, removes every existing foreground colour span and lays one span of
	 * textColor over the whole length, so other styling stays but the colour is uniform. Example:
	 * a five-letter word with a red first letter comes back with all five letters in textColor.
	 * Null or empty text gives an empty string.
	 */
	private CharSequence generatePressedText(int textColor, boolean isAnswerButton) {
		if (mOriginalText == null || mOriginalText.length() == 0) {
			return "";
		}

		SpannableStringBuilder result = new SpannableStringBuilder(mOriginalText);
		int length = result.length();

		ForegroundColorSpan[] spans = result.getSpans(0, length, ForegroundColorSpan.class);
		for (ForegroundColorSpan span : spans) {
			result.removeSpan(span);
		}

		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(textColor);
		result.setSpan(foregroundColorSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}


	/**
	 * Pressed states show the recoloured copy and others show the stored original. The background
	 * then follows the state: ANY_PRESSED, WRONG_PRESSED and RIGHT_PRESSED each have their own
	 * drawable, and every other state uses the plain frame. mChecked is not touched, so a right or
	 * wrong state can be shown without changing the checked flag.
	 */
	public void changeState(ButtonDrawingState drawingState) {
		_drawingState = drawingState;

		mTextView.setText(drawingState.isPressedState() ?
				generatePressedText(_drawingState.getTextColor(getContext()), _drawingState.isAnswerPressedState()) :
				mOriginalText);

		int backgroundId;
		switch (drawingState) {
			case ANY_PRESSED:
				backgroundId = R.drawable.edit_word_pressed_background;
				break;
			case WRONG_PRESSED:
				backgroundId = R.drawable.edit_word_wrong_background;
				break;
			case RIGHT_PRESSED:
				backgroundId = R.drawable.edit_word_right_background;
				break;
			default:
				backgroundId = R.drawable.edit_word_frame;
				break;
		}

		_constraintLayoutMain.setBackground(ContextCompat.getDrawable(getContext(), backgroundId));

	}

	/**
	 * <p>Changes the checked state of this button.</p>
	 */
	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	/**
	 * Only imageGravity is read, and only when present; the TypedArray is recycled afterwards.
	 */
	private void updateCustomAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
					R.styleable.ToggleCustomButton);

			if (styledAttributes.hasValue(R.styleable.ToggleCustomButton_imageGravity))
				mImageGravity = styledAttributes.getInt(R.styleable.ToggleCustomButton_imageGravity, Gravity.START);

			styledAttributes.recycle();
		}
	}

    /**
     * Detaches the click listener and releases the Glide image, so the button stops reacting to
     * taps and drops its picture; the checked state and text are left as they are.
     */
    public void clear() {
		if (_constraintLayoutMain != null) {
			_constraintLayoutMain.setOnClickListener(null);
		}
	    if (mImageView != null) {
		    GlideHelper.clearGlidedImageViewBitmap(getContext(), mImageView);
	    }
    }

    /**
     * Called after each user tap that toggles, with the button and its new state; setChecked
     * called from code does not trigger it.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleCustomButton view, boolean isChecked);
    }

    /**
     * Only the click path reads this flag; setChecked, toggle and changeState still work while the
     * button is disabled.
     */
    public void disableButton() {
        _touchable = false;
    }

	public void enableButton() {
		_touchable = true;
	}
}
