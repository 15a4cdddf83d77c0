/*
 * Builds a non-cancelable dialog that shows images in a three-column grid under a search field
 * prefilled from the TextPair. Typing a term and pressing Next, or tapping the direction icon to
 * advance the TextPair, asks the ImageProvider for new images. Each answer replaces the grid
 * adapter on the UI thread. Tapping an image or the close icon dismisses the dialog and reports
 * through the OnDialogClickListener. The gallery list and width must be set on the Builder before
 * build() or show(), because build() reads them once.
 */
package com.syladex.fc.dialogs;

import U2.AppUtils;
import app.util2.Logger;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syladex.fc.R;
import com.syladex.fc.controls.views.SyladexEditText;
import com.syladex.fc.editing.ImageLoading;
import com.syladex.fc.editing.ImageLoading.ImageProvider;
import com.syladex.fc.editing.ImageLoading.Item;
import com.syladex.fc.editing.ImageLoading.OnImageProviderResultListener;
import com.syladex.fc.editing.auxiliary.TextPair;
import com.syladex.fc.main.ISupportLanguageOperationActivity;
import com.syladex.fc.presentation.viewadapter.ImageGalleryAdapter;

import java.util.List;

public class SyladexImageGalleryDialog {

	public enum Results {
		OK, CANCEL
	}

	public interface OnDialogClickListener {
		public void onClick(Dialog dialog, DialogResult result);
	}

	/**
	 * id carries the tapped image index, or -1 when the close icon was used; result starts as OK
	 * and is overwritten by exit().
	 */
	public static class DialogResult {
		public Results result = Results.OK;
		public int id;

		public DialogResult(int id) {
			this.id = id;
		}
	}

	public static class Builder {
		private ISupportLanguageOperationActivity parent;
		private OnDialogClickListener listener = null;
		private List<Item> _items = null;
		/**
		 * Fraction of the screen width given to the dialog; the constructor replaces the 0.95
		 * default with a resource value, and restrictWidth() can override that afterwards.
		 */
		private Float widthCoeff = 0.95f;
		private ImageProvider imageProvider = null;
		
		private ImageView imageViewClose = null;
		private ImageView imageViewChangeDirection = null;
		private SyladexEditText editTextSearch = null;

		private RecyclerView recyclerViewImages;
		private ImageGalleryAdapter adapter;
		private GridLayoutManager gridLayoutManager;

		
		private Dialog dialog;
		private TextPair textPair = null;

		protected void recycle() {
		}

		public Builder(ISupportLanguageOperationActivity parent, TextPair textPair) {
			this.parent = parent;
			this.textPair = textPair;
			widthCoeff = AppUtils
					.getInstance()
					.getResourceValue(parent.getActivity(), R.dimen.popupImageGalleryDialogSize)
					.getFloat();
		}
		
		/**
		 * Each call creates a new Dialog and replaces the stored one, so exit() and the async
		 * callbacks always act on the most recently built dialog.
		 */
		public Dialog build() {
			dialog = new Dialog(parent.getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_image_gallery_old);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			LinearLayout mainContainer = (LinearLayout) dialog.findViewById(R.id.toast_layout_root);

			recyclerViewImages = dialog.findViewById(R.id.recyclerview_images);
			imageViewClose = dialog.findViewById(R.id.imageview_close);
			imageViewChangeDirection = dialog.findViewById(R.id.imageview_change_direction);
			editTextSearch = (SyladexEditText) dialog.findViewById(R.id.edittext_search);
			
			editTextSearch.setImeOptions(EditorInfo.IME_ACTION_NONE);
			editTextSearch.setRawInputType(InputType.TYPE_CLASS_TEXT);

			editTextSearch.setText(textPair.getString());
			editTextSearch.moveCursorToTheEnd();
			
			// The options set last are the ones in effect, and IME_ACTION_NEXT is the only action
			// onTextEditAction responds to.
			editTextSearch.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			editTextSearch.setRawInputType(InputType.TYPE_CLASS_TEXT);
			editTextSearch.setOnEditorActionListener((v, actionId, event) -> onTextEditAction(v, actionId, event));
			
			// Any exception while wiring the grid, listeners or width is logged and the dialog is
			// still returned, possibly without those parts.
			try {
				gridLayoutManager = new GridLayoutManager(parent.getActivity(), 3);
				recyclerViewImages.setLayoutManager(gridLayoutManager);
				// Starts from the list passed to setImageGallery(); later searches swap in a new
				// adapter rather than changing this one.
				adapter = new ImageGalleryAdapter(dialog.getContext(), _items, adapterListener);
				recyclerViewImages.setAdapter(adapter);

				// Never intercepts and ignores touches, so taps reach the item views and their
				// adapter listener.
				recyclerViewImages.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
					@Override
					public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
						return false;
					}

					@Override
					public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
					}

					@Override
					public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
					}
				});

				imageViewClose.setOnClickListener((v) -> {
					exit(Results.CANCEL, -1);
				});

				// Advances the TextPair to its next term; when there is none (null) or no provider
				// was set, the tap does nothing.
				imageViewChangeDirection.setOnClickListener((v) -> {
					String textToSearch = textPair.getNext();
					if (imageProvider != null && textToSearch != null) {
						imageProvider.askImage(textToSearch, new ImageLoading.OnImageProviderResultListener() {
							@Override
							public void onImages(List<Item> imagesScrapped) {
								// View updates are posted to the main thread; the field is then
								// refreshed from textPair.getString() and the loading indicator is
								// hidden.
								parent.getActivity().runOnUiThread(() -> {
									adapter = new ImageGalleryAdapter(dialog.getContext(), imagesScrapped, adapterListener);
									recyclerViewImages.setAdapter(adapter);
									editTextSearch.setText(textPair.getString());
									editTextSearch.moveCursorToTheEnd();
									AppUtils.getInstance().hideLoadingIndicator();
								});
							}
						});
					}
				});

				ViewGroup.LayoutParams params = mainContainer.getLayoutParams();
				int screenWidth = AppUtils.getInstance().getScreenWidth(parent.getActivity());
				// For example, a 1080-pixel screen with a coefficient of 0.95 gives (int) 1026.0 =
				// 1026 pixels.
				int dialogWidth = (int) (screenWidth * widthCoeff);
				params.width = dialogWidth;
				mainContainer.setLayoutParams(params);
			} catch (Exception e) {
				Logger2.log("SyladexImageGalleryDialog::build", e);
			}

			return dialog;
		}
		
		/**
		 * Reacts only to the Next action with non-blank text. The text is stored and enabled as
		 * the CUSTOM entry and the keyboard is hidden before the provider check, so they persist
		 * even when no provider is set. Returning false in every case leaves the editor's default
		 * handling in place.
		 */
		private boolean onTextEditAction(TextView v, int actionId, KeyEvent event) {
			String textToSearch = v.getText().toString();
			if ((actionId == EditorInfo.IME_ACTION_NEXT)) {
				if (AppUtils.getInstance().isNotBlank(textToSearch)) {
					textPair.set(TextPair.Index.CUSTOM, textToSearch);
					textPair.enable(TextPair.Index.CUSTOM);
					AppUtils.getInstance().hideKeyboard(parent.getActivity(), editTextSearch);
					if (imageProvider == null) {
						return false;
					}
					imageProvider.askImage(textToSearch, new OnImageProviderResultListener() {
						@Override
						public void onImages(List<Item> imagesScrapped) {
							parent.getActivity().runOnUiThread(() -> {
								adapter = new ImageGalleryAdapter(dialog.getContext(), imagesScrapped, adapterListener);
								recyclerViewImages.setAdapter(adapter);
								editTextSearch.setText(textPair.getString());
								editTextSearch.moveCursorToTheEnd();
								AppUtils.getInstance().hideLoadingIndicator();
							});
						}
					});
				}
			}
			return false;
		}

		public Builder setResultListener(OnDialogClickListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Dismisses first, then calls the empty recycle() hook, and only then notifies the
		 * listener, which therefore receives an already dismissed dialog.
		 */
		protected void exit(Results buttonResult, int imageID) {
			DialogResult dialogResult = new DialogResult(imageID);
			dialogResult.result = buttonResult;

			dialog.dismiss();
			recycle();
			if (listener != null) {
				listener.onClick(dialog, dialogResult);
			}
		}

		public Builder restrictWidth(float coeff) {
			this.widthCoeff = coeff;
			return this;
		}
		
		public Builder setImageProvider(ImageProvider imageProvider) {
			this.imageProvider = imageProvider;
			return this;
		}
		/**
		 * Keeps the list reference as given; it is only read when build() creates the first
		 * adapter.
		 */
		public Builder setImageGallery(final List<Item> images) {
			_items = images;
			return this;
		}
		
		public Dialog show() {
			Dialog dlg = build();
			dlg.show();
			return dlg;
		}
		
	    /**
	     * Initialised with the Builder, so it exists before build() hands it to each adapter;
	     * clicks with a null index are ignored, and others close with OK and that index as the id.
	     */
	    private final ImageGalleryAdapter.OnClickListener adapterListener = (Item item, Integer clickIndex) -> {
	    	if (clickIndex != null) {
	    		exit(Results.OK, clickIndex);
	    	}
	    };
		
	}
}
