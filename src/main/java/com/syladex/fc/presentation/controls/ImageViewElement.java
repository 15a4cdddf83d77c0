/*
 * Controls one word's image slot: a container layout, the image, an empty placeholder, a progress
 * bar, a close button and source buttons for Google, camera and gallery. The source buttons
 * delegate to the `IWordEdit` parent. New images arrive as bytes or a bitmap; Glide decodes them
 * without caching, keeps the result in `bitmap`, draws it with rounded corners, and then saves the
 * word through the parent. `isUpdated` is set by every change and reset only by
 * `clearUpdateIndex`. `setWordControls` must be called before any clear, close or image update,
 * since each of those reads the word item from it.
 */
package com.syladex.fc.presentation.controls;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.RequestBuilder;
import com.syladex.fc.presentation.core.helpers.GlideHelper;
import com.syladex.fc.presentation.dialogfragments.utils.BitmapAuxKt;
import com.syladex.fc.presentation.enums.ImageAppType;
import com.syladex.fc.presentation.interfaces.IWordEdit;

import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.util2.Logger;
import app.util2.AppUtilsKt;

import com.bumptech.glide.load.Transformation;

public class ImageViewElement {
    /**
     * Reference to this instance, handed to the parent by the source-button handlers so it can
     * deliver the fetched image back here.
     */
    private final ImageViewElement self;
    private final IWordEdit mParent;
    private WordControl mWordControls;
    private View.OnClickListener closeListener;
    /**
     * Decoded bitmap from the last successful load. It is set in the Glide callback and reset to
     * null by `clearImageView`.
     */
    public Bitmap bitmap;
    private final ConstraintLayout mParentLayout;
    private final ImageView imageView;
    private final ImageView imageViewEmpty;
    private final ProgressBar progressLoading;
    private final ImageView closeButton;
    private final LinearLayout linearLayoutEmpty;
    /**
     * Mirrors the last value passed to `updateState`, starting as true from the constructor.
     */
    public boolean isEmpty;
    /**
     * Dirty flag raised by clear, close and successful image loads. The owner reads it with
     * `isUpdated` and resets it with `clearUpdateIndex`.
     */
    private boolean isUpdated = false;

    public ImageViewElement(IWordEdit parent,
                            ConstraintLayout parentView,
                            ImageView imageView,
                            ImageView imageViewEmpty,
                            ProgressBar progressBar,
                            ImageView closeButton,
                            LinearLayout linearLayout,
                            LinearLayout llGoogle,
                            LinearLayout llCamera,
                            LinearLayout llGallery) {
        mParent = parent;
        self = this;
        isEmpty = true;
        mParentLayout = parentView;
        this.imageView = imageView;
        this.imageViewEmpty = imageViewEmpty;
        progressLoading = progressBar;
        this.closeButton = closeButton;
        linearLayoutEmpty = linearLayout;

        // Puts the slot into its empty state before listeners exist, showing the placeholder and
        // hiding the image.
        updateState(true);

        //listeners
        if (this.closeButton != null) {
            // The close button does two jobs. With an image showing, it only removes the image and
            // keeps the section; without one, it closes the section and informs `closeListener`.
            this.closeButton.setOnClickListener(view -> {
                boolean isImage = isImageExist();
                if (isImage) {
                    clearImage();
                }
                else {
                    closeImageSection(view);
                }
            });
        }

        // Each source button is optional, and a null one simply gets no listener.
        if (llGoogle != null)
            llGoogle.setOnClickListener(this::handleGoogleClick);

        if (llCamera != null) {
            llCamera.setOnClickListener(this::handleCameraClick);
        }

        if (llGallery != null) {
            llGallery.setOnClickListener(this::handleGalleryClick);
        }
    }

    private void clearEmptyImageBitmap() {
        if (imageViewEmpty != null) {
            imageViewEmpty.setImageDrawable(null);
        }
    }

    /**
     * Restores the placeholder bitmap, hides the image, and releases Glide's hold and `bitmap`. It
     * then marks the slot changed and saves the word.
     */
    private void clearImage() {
        setupEmptyImageBitmap();
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(null);
        imageView.setVisibility(View.GONE);
        clearImageView();
        imageViewEmpty.setVisibility(View.VISIBLE);
        makeUpdated();
        mParent.checkAndSaveWord(mWordControls.getWordItem());
    }

    /**
     * Same reset as `clearImage`, but it leaves the placeholder view's visibility unchanged and
     * calls the close listener before the save.
     */
    private void closeImageSection(View view) {
        setupEmptyImageBitmap();
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(null);
        imageView.setVisibility(View.GONE);
        clearImageView();
        if (closeListener != null) {
            closeListener.onClick(view);
        }
        makeUpdated();
        mParent.checkAndSaveWord(mWordControls.getWordItem());
    }

    /**
     * Image presence is judged by the image view's visibility, not by whether `bitmap` is set.
     */
    private boolean isImageExist() {
        return imageView.getVisibility() == View.VISIBLE;
    }

    void handleGalleryClick(View view) {
        mParent.tryToGetImage(self, ImageAppType.GALLERY);
    }

    void handleCameraClick(View view) {
        mParent.tryToGetImage(self, ImageAppType.CAMERA);
    }

    /**
     * The Google source is rate-limited by the parent, which shows a limit dialog instead of
     * fetching once the limit is reached.
     */
    void handleGoogleClick(View view) {
        if (mParent.canGetImageWithGoogle())
            mParent.tryToGetImageFromGoogle(self);
        else
            mParent.showDialogForReachingLimitForGettingImageWithGoogle();

    }

    private void saveImageAfterUpdate() {
        mParent.checkAndSaveWord(mWordControls.getWordItem());
        AppUtilsKt.hideKeyboard(mParent.getActivity(), mWordControls.layout);
    }

    private void setupEmptyImageBitmap() {
        if (imageViewEmpty != null) {
            imageViewEmpty.setImageBitmap(mParent.getEmptyImageBitmap());
        }
    }

    public void clearImageView() {
        GlideHelper.clearGlidedImageViewBitmap(mParent.getActivity(), imageView);
        bitmap = null;
    }

    public void clearUpdateIndex(){
        isUpdated = false;
    }

    /**
     * Returns null whenever the container is not VISIBLE. With true, it returns the stored decoded
     * `bitmap`, which can be null before a load finishes. With false, it reads the view's drawable
     * and assumes it is a `BitmapDrawable`.
     */
    public Bitmap getImage(boolean getOriginalBitmap) {
        if (imageView != null && mParentLayout.getVisibility() == View.VISIBLE) {
            Bitmap bitmapImage = null;
            if (getOriginalBitmap) {
                bitmapImage = bitmap;
            } else {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                if (bitmapDrawable != null) {
                    bitmapImage = bitmapDrawable.getBitmap();
                }
            }

            return bitmapImage;
        }
        else {
            return null;
        }
    }

    public WordControl getWordControls() {
        return mWordControls;
    }

    public void hideImageLoadingProgress() {
        if (progressLoading != null)
            progressLoading.setVisibility(View.GONE);
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void makeUpdated(){
        isUpdated = true;
    }

    public void recycle() {
        clearImageView();
        clearEmptyImageBitmap();
    }

    /**
     * Releases the previous image first, and counts a Google fetch only when bytes are present and
     * the source is GOOGLE.
     */
    public void setImage(byte[] byteArray, ImageAppType imageAppType) {
        clearImageView();
        updateTimesForGettingImageWithGoogle(byteArray != null, imageAppType);
        if (byteArray != null) {
            mParentLayout.setVisibility(View.VISIBLE);
            updateState(false);
            makeUpdated();
            linearLayoutEmpty.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            clearEmptyImageBitmap();
            // First pass: decodes the bytes as a fit-centred bitmap with both disk and memory
            // caching disabled.
            com.bumptech.glide.request.BaseRequestOptions<?> options = (RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(imageView).asBitmap().load(byteArray).diskCacheStrategy(DiskCacheStrategy.NONE)).skipMemoryCache(true);
            RequestBuilder requestBuilder = (RequestBuilder) options.fitCenter();
            requestBuilder.into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    // Keeps the decoded bitmap as the original, then loads it again with FitCenter
                    // and 12 dp rounded corners into the view. Only the displayed copy is rounded.
                    bitmap = resource;
                    RequestBuilder request = com.bumptech.glide.Glide.with(imageView).asBitmap().load(resource);
                    com.bumptech.glide.request.BaseRequestOptions<?> requestOptions = new com.bumptech.glide.request.RequestOptions();
                    DiskCacheStrategy cacheStrategy = DiskCacheStrategy.NONE;
                    com.bumptech.glide.request.BaseRequestOptions<?> cachedRequest = (RequestBuilder) ((RequestBuilder) request.apply((com.bumptech.glide.request.RequestOptions) requestOptions.diskCacheStrategy(cacheStrategy)).diskCacheStrategy(cacheStrategy)).skipMemoryCache(true);
                    Transformation[] transformations = {new FitCenter(), new RoundedCorners(AppUtilsKt.dpToPx(12))};
                    ((RequestBuilder) cachedRequest.transform(new com.bumptech.glide.load.MultiTransformation(transformations))).into(imageView);

                    Logger.getInstance().error("===> drawing bitmap size: " + resource.getByteCount());
                    // Saving happens inside the callback, so it runs only after `bitmap` holds the
                    // new image.
                    saveImageAfterUpdate();
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } else {
            // Null bytes hide the whole container, reset to the empty state, and still save the
            // word.
            updateState(true);
            mParentLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            linearLayoutEmpty.setVisibility(View.VISIBLE);
            saveImageAfterUpdate();
        }
    }

    /**
     * Converts the bitmap to bytes so that both entry points share `setImage`, including Google
     * counting and saving.
     */
    public void setImageAsBitmap(Bitmap bitmap, ImageAppType imageAppType) {
        if (bitmap != null) {
            byte[] byteArray = BitmapAuxKt.toByteArrayWithTransparency(bitmap);
            setImage(byteArray, imageAppType);
        }
        else {
            setImage(null, imageAppType);
        }
    }

    /**
     * The placeholder bitmap is loaded only while the element is shown and released when it is
     * hidden.
     */
    public void setImageElementVisibility(boolean isVisible) {
        if (mParentLayout != null) {
            if (isVisible)
                setupEmptyImageBitmap();
            else
                clearEmptyImageBitmap();
            mParentLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    public void setVisibility(int visibility) {
        if (mParentLayout != null)
            mParentLayout.setVisibility(visibility);
    }

    public void setWordControls(WordControl controls) {
        mWordControls = controls;
    }

    public void showImageLoadingProgress() {
        if (progressLoading != null)
            progressLoading.setVisibility(View.VISIBLE);
    }

    /**
     * The close button stays visible in both states, because it either clears the image or closes
     * the section.
     */
    public void updateState(boolean isEmpty) {
        this.isEmpty = isEmpty;
        if (isEmpty) {
            closeButton.setVisibility(View.VISIBLE);
            linearLayoutEmpty.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            imageViewEmpty.setVisibility(View.VISIBLE);
        }
        else {
            closeButton.setVisibility(View.VISIBLE);
            linearLayoutEmpty.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageViewEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Only a successful Google fetch counts toward the parent's limit; failed fetches and other
     * sources do not.
     */
    public void updateTimesForGettingImageWithGoogle(boolean isImageSet, ImageAppType imageAppType) {
        if (isImageSet && imageAppType == ImageAppType.GOOGLE)
            mParent.increaseTimesForGettingImageWithGoogle(self);
    }
}
