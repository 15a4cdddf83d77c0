/*
 * Manages one image slot of a word-editing row: it shows either an empty placeholder or a loaded
 * picture, with a close button and gallery, camera and Google pickers. The pickers only ask the
 * IWordEdit parent for an image; the parent later calls setImage or setImageFromFile, which load
 * through Glide, update the visible state and call checkAndSaveWord for the WordItem reached
 * through mWordControls. setWordControls must therefore be called before any image change, since
 * those paths dereference mWordControls. isUpdated is a dirty flag: every image change sets it,
 * and callers clear it with clearUpdateIndex.
 */
package com.syladex.fc.editing;

import U2.b_2;

import W0.f_2;

import Y0.a_2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.c_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.load.resource.bitmap.E_2;
import com.bumptech.glide.load.resource.bitmap.w_2;
import com.syladex.fc.editing.enums.ImageAppType;
import com.syladex.fc.editing.interfaces.IWordEdit;
import com.syladex.fc.helpers.GlideHelper;

import java.io.File;

public class ImageViewElement {
    /**
     * Reference to this instance so the listener lambdas can pass it to the parent.
     */
    private final ImageViewElement self;
    private final IWordEdit mParent;
    private final LinearLayout linearLayoutEmpty;
    private final ProgressBar progressLoading;
    private final ConstraintLayout mParentLayout;
    private final ImageView imageView, imageViewEmpty, closeButton;
    public boolean isEmpty;
    public static final int CORNER_ROUNDING_RADIUS = 12;
    public static final int MAX_IMAGE_WIDTH = 320;
    public static final int MAX_IMAGE_HEIGHT = 240;
    private boolean isUpdated = false;
    /**
     * The undecorated source bitmap; getImage(true) returns it, while the view shows a transformed
     * copy.
     */
    public Bitmap bitmap;
    private WordControl mWordControls;

    public void setWordControls(WordControl wordControls) {
        mWordControls = wordControls;
    }

    private View.OnClickListener closeListener;

    public WordControl getWordControls() {
        return mWordControls;
    }

    public void setOnCloseListener(View.OnClickListener onCloseListener) {
        closeListener = onCloseListener;
    }

    /**
     * updateState(true) runs before the null checks below and touches closeButton,
     * linearLayoutEmpty, imageView and imageViewEmpty, so those four views must be non-null.
     */
    public ImageViewElement(IWordEdit parent,
                            ConstraintLayout parentLayout,
                            ImageView imageView,
                            ImageView imageViewEmpty,
                            ProgressBar progressLoading,
                            ImageView closeButton,
                            LinearLayout linearLayoutEmpty,
                            LinearLayout galleryLayout,
                            LinearLayout photoLayout,
                            LinearLayout imageGoogleLayout) {
        mParent = parent;
        self = this;
        isEmpty = true;
        mParentLayout = parentLayout;
        this.imageView = imageView;
        this.imageViewEmpty = imageViewEmpty;
        this.progressLoading = progressLoading;
        this.closeButton = closeButton;
        this.linearLayoutEmpty = linearLayoutEmpty;
        updateState(true);

        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an image shown, the close button only clears it and keeps the section;
                    // with no image, it closes the section and notifies closeListener.
                    if (isImageExist()) {
                        clearImage();
                    } else {
                        closeImageSection(v);
                    }
                }
            });
        }

        if (galleryLayout != null) {
            galleryLayout.setOnClickListener(view -> {
                mParent.tryToGetImage(self, ImageAppType.GALLERY);
            });
        }

        if (photoLayout != null) {
            photoLayout.setOnClickListener(view -> {
                mParent.tryToGetImage(self, ImageAppType.CAMERA);
            });
        }

        if (imageGoogleLayout != null) {
            imageGoogleLayout.setOnClickListener(view -> {
                // The parent decides whether more Google lookups are allowed; when it refuses, the
                // limit dialog is shown instead of starting a search.
                if (mParent.canGetImageWithGoogle()) {
                    mParent.tryToGetImageFromGoogle(self);
                } else {
                    mParent.showDialogForReachingLimitForGettingImageWithGoogle();
                }
            });
        }

    }

    /**
     * true shows the placeholder and hides the image view; false does the opposite. The close
     * button stays visible in both states.
     */
    protected void updateState(boolean state) {
        this.isEmpty = state;
        if (this.isEmpty) {
            this.closeButton.setVisibility(View.VISIBLE);
            this.linearLayoutEmpty.setVisibility(View.VISIBLE);
            this.imageView.setVisibility(View.GONE);
            this.imageViewEmpty.setVisibility(View.VISIBLE);
        } else {
            this.closeButton.setVisibility(View.VISIBLE);
            this.linearLayoutEmpty.setVisibility(View.GONE);
            this.imageView.setVisibility(View.VISIBLE);
            this.imageViewEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Drops any previous load and bitmap first. A null bitmap hides the whole section instead of
     * showing a placeholder. Either way the word is saved afterwards, and a Google pick counts
     * toward the limit only when a bitmap actually arrived.
     */
    public void setImage(Bitmap bitmap, ImageAppType appType) {
        clearImageView();
        updateTimesForGettingImageWithGoogle(bitmap != null, appType);
        if (bitmap != null) {
            mParentLayout.setVisibility(View.VISIBLE);
            updateState(false);
            this.bitmap = bitmap;
            // this.bitmap keeps the raw bitmap, and Glide then draws a transformed copy with the
            // memory cache skipped, so the view never reuses a stale cached result.
            makeUpdated();
            linearLayoutEmpty.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            clearEmptyImageBitmap();
            c_2.A(mParent.getActivity())
                    .asBitmap().load(bitmap)
                    .diskCacheStrategy(a_2.b)
                    .skipMemoryCache(true)
                    .transform(
                            new f_2(
                                    new w_2(),
                                    new E_2(8)
                            )
                    ).into(imageView);
        } else {
            updateState(true);
            mParentLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            linearLayoutEmpty.setVisibility(View.VISIBLE);
        }
        mParent.checkAndSaveWord(mWordControls.getWordItem());
        b_2.a.c0(mParent.getActivity(), mWordControls.layout);
    }

    /**
     * Loads asynchronously, so nothing changes on screen until a callback runs. A null file or a
     * missing imageView does nothing; a null file is not counted as a Google pick.
     */
    public void setImageFromFile(File imageFile, ImageAppType appType) {
        updateTimesForGettingImageWithGoogle(imageFile != null, appType);
        if (imageFile != null && imageView != null) {
            Uri uri = Uri.fromFile(imageFile);
            makeUpdated();
            c_2.C(mParent.getActivity())
                    .asBitmap()
                    .load(uri)
                    .diskCacheStrategy(a_2.b)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(new n1.c_2<Bitmap>(MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT) {
                        // A failed or cleared load goes back to the placeholder and forgets the
                        // bitmap. Exceptions are swallowed so these callbacks never throw into
                        // Glide.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            try {
                                clearImageView();
                                setupEmptyImageBitmap();
                                bitmap = null;
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable o1.b_2<? super Bitmap> transition) {
                            // The decoded bitmap becomes the stored copy before the word is saved,
                            // so the save sees the new image. It is then loaded a second time with
                            // the same transform as setImage for display.
                            bitmap = resource;
                            clearEmptyImageBitmap();
                            updateState(false);
                            mParent.checkAndSaveWord(mWordControls.getWordItem());
                            b_2.a.c0(mParent.getActivity(), mWordControls.layout);

                            c_2.C(mParent.getActivity())
                                    .asBitmap()
                                    .load(bitmap)
                                    .diskCacheStrategy(a_2.b)
                                    .skipMemoryCache(true)
                                    .transform(
                                            new f_2(
                                                    new w_2(),
                                                    new E_2(8)
                                            )
                                    ).into(imageView);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            try {
                                clearImageView();
                                setupEmptyImageBitmap();
                                bitmap = null;
                            } catch (Exception ignored) {
                            }
                        }

                    });
        }
    }

    private void clearEmptyImageBitmap() {
        if (imageViewEmpty != null) imageViewEmpty.setImageDrawable(null);
    }

    private void setupEmptyImageBitmap() {
        if (imageViewEmpty != null)
            imageViewEmpty.setImageBitmap(mParent.getEmptyImageBitmap());
    }

    /**
     * Cancels Glide's hold on the view and drops the stored bitmap; getImage(true) then returns
     * null.
     */
    protected void clearImageView() {
        GlideHelper.clearGlidedImageViewBitmap(mParent.getActivity(), imageView);
        bitmap = null;
    }

    /**
     * Unlike clearImage, this leaves imageViewEmpty's visibility alone and fires closeListener,
     * through which the caller can hide the section.
     */
    private void closeImageSection(View view) {
        setupEmptyImageBitmap();
        linearLayoutEmpty.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(null);
        imageView.setVisibility(View.GONE);
        clearImageView();
        if (closeListener != null) closeListener.onClick(view);
        makeUpdated();
        mParent.checkAndSaveWord(mWordControls.getWordItem());
    }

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

    public void makeUpdated() {
        isUpdated = true;
    }

    public void clearUpdateIndex() {
        isUpdated = false;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    /**
     * Returns null unless the section is visible. dbImage=true gives the stored source bitmap;
     * false gives the bitmap currently drawn in the view, which is the transformed copy.
     */
    public Bitmap getImage(boolean dbImage) {
        if ((this.imageView != null) && (this.mParentLayout.getVisibility() == View.VISIBLE)) {

            if (dbImage) {
                return bitmap;
            }

            BitmapDrawable drawable = (BitmapDrawable) this.imageView.getDrawable();
            if (drawable != null) {
                return drawable.getBitmap();
            }
        }
        return null;
    }

    /**
     * The placeholder bitmap is attached only while the section is visible and released when it is
     * hidden.
     */
    public void setImageElementVisibility(boolean isVisible) {
        if (this.mParentLayout != null) {
            if (isVisible) setupEmptyImageBitmap();
            else clearEmptyImageBitmap();
            this.mParentLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setVisibility(int i) {
        if (mParentLayout != null) {
            mParentLayout.setVisibility(i);
        }
    }

    public void showImageLoadingProgress() {
        if (progressLoading != null) {
            progressLoading.setVisibility(View.VISIBLE);
        }
    }

    public void hideImageLoadingProgress() {
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Whether an image is present is read from imageView's visibility, not from the bitmap field.
     */
    private boolean isImageExist() {
        return imageView.getVisibility() == View.VISIBLE;
    }

    /**
     * Releases both the loaded image and the placeholder bitmap.
     */
    public void recycle() {
        clearImageView();
        clearEmptyImageBitmap();
    }

    protected void updateTimesForGettingImageWithGoogle(boolean isSet, ImageAppType appType) {
        if (isSet && (appType == ImageAppType.GOOGLE))
            mParent.increaseTimesForGettingImageWithGoogle(self);
    }

}
