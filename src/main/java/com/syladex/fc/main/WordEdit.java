/*
 * Builds a screen for creating or editing records that each hold two words, one per language side,
 * with optional transcription and sample fields and an image slot on the second side. onCreate
 * reads the mode and ids from the intent extras and starts the database. onAfterDatabaseCreation
 * then loads the base and the user settings and calls addNewWordField, which adds one on-screen
 * block per record. In create mode more blocks can be added, up to 100. The accept menu item runs
 * checkWords and then saveWord, which writes every block in tvNames back to the base. Images come
 * from the gallery or camera through EasyImage, or from a scraped web image search, and free users
 * may keep only a limited number of search images.
 */
package com.syladex.fc.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.Factory;
import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.ILxMediaValue;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.controls.SyladexEditText;
import com.syladex.fc.data.PreferenceParams;
import com.syladex.fc.data.WordEditSettings;
import com.syladex.fc.dialogs.SyladexEditWordSettingsDialog;
import com.syladex.fc.dialogs.SyladexImageGalleryDialog;
import com.syladex.fc.dialogs.SyladexPopupDialog;
import com.syladex.fc.dialogs.SyladexToast;
import com.syladex.fc.main_auxiliary.ActivitiesHelper;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.util.AsyncJobMaker;
import com.syladex.fc.util.DownscaleBitmapTransformation;
import com.syladex.fc.util.Helper;
import android.util.Log;
import com.syladex.fc.util.RoundedCornersTransformation;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Hosts the whole editor. tvNames holds one WordItem per on-screen block in display order, and
 * most methods walk that list. Image requests find their block through the back-links from
 * ImageViewElement to WordControls to WordItem.
 */
public class WordEdit extends AbstractThemeActivityAppCompat {

    /**
     * Параметры, передаваемые при запуске Активити
     */
    public enum ACTIVITY_PARAM {
        /**
         * Each constant's name() is used as a Bundle key. onCreate reads every key with getInt, so
         * a missing key yields 0.
         */
        MODE_ID,
        CATEGORY_ID,
        RECORD_ID,
    }

    /**
     * Mode of dialog
     */
    public enum DIALOG_MODE {
        /**
         * The numeric id is what travels in the MODE_ID extra; getModeById maps it back to a
         * constant.
         */
        CREATE(1),
        EDIT(2),
        EDIT_FROM_DICTIONARY(3);

        private int mId;

        DIALOG_MODE(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        /**
         * Scans values() in order. Any unknown id, including the 0 that getInt returns for a
         * missing extra, falls back to CREATE.
         */
        public static DIALOG_MODE getModeById(int id) {
            for (DIALOG_MODE mode : values()) {
                if (mode.getId() == id) {
                    return mode;
                }
            }
            return CREATE;
        }

    }

    /**
     * Tags where an image came from. Only GOOGLE claims a place toward the free-user search limit
     * in updateTimesForGettingImageWithGoogle; any other value, null included, releases one.
     */
    enum ImageAppType {
        GALLERY,
        CAMERA,
        GOOGLE
    }

    /**
     * Sub-elements for the word input
     */
    private enum AUX_ELEMENT {
        /**
         * Tells the shared ClickListener which button of a WordControls was pressed.
         */
        TRANSCRIPTION,
        SAMPLE,
        IMAGE,
        IMAGE_CLOSE_BUTTON
    }

    /**
     * Groups the inputs of one side of a block. These are the word field, the transcription and
     * sample fields (each hidden behind its add button until it has content) and an optional image
     * slot. Only the SECOND side gets an image element and image button; the FIRST side passes
     * null for both.
     */
    final class WordControls {
        public RelativeLayout layout;

        public SyladexEditText word;
        public SyladexEditText transcription;
        public SyladexEditText sample;
        public ImageViewElement imageElement;

        public TextView transcriptionButton;
        public TextView sampleButton;
        public TextView imageButton;

        public WordItem mWordItem;
        public View.OnKeyListener newWordListener = null;
        /**
         * Always holds the three text fields in word, transcription, sample order. updateSettings
         * and the focus listeners iterate over it.
         */
        private List<SyladexEditText> editTexts = new ArrayList<>();
        private OnUpdateListener mUpdateListener;

        public WordControls(RelativeLayout layout, SyladexEditText word,
                            SyladexEditText transcription, SyladexEditText sample, ImageViewElement imageElement,
                            TextView transcriptionButton, TextView sampleButton, TextView imageButton) {

            editTexts.add(word);
            editTexts.add(transcription);
            editTexts.add(sample);

            this.layout = layout;
            mUpdateListener = null;

            this.word = word;
            this.transcription = transcription;
            this.sample = sample;

            this.imageElement = imageElement;

            this.transcriptionButton = transcriptionButton;
            this.sampleButton = sampleButton;
            this.imageButton = imageButton;

            // Only the word field carries the editor action at first. updateListener later moves
            // it to whichever field is lowest and visible. Instance initializers run before the
            // constructor body, so editorActionListener is already set here.
            this.word.setOnEditorActionListener(editorActionListener);
            // Each field reapplies the IME option whenever it gains focus, so a changed setting
            // also reaches fields when they are next focused.
            for (SyladexEditText edit : editTexts) {
                edit.setOnFocusChangeListener(new OnFocusChangeListener(this, edit));
            }
            this.transcriptionButton.setOnClickListener(new ClickListener(this, AUX_ELEMENT.TRANSCRIPTION));
            this.sampleButton.setOnClickListener(new ClickListener(this, AUX_ELEMENT.SAMPLE));

            // The FIRST side passes a null image button and element, so the image listeners are
            // wired only on the SECOND side.
            if (imageButton != null) {
                this.imageButton.setOnClickListener(new ClickListener(this, AUX_ELEMENT.IMAGE));
                this.imageElement.setOnCloseListener(new ClickListener(this, AUX_ELEMENT.IMAGE_CLOSE_BUTTON));
            }

            if(imageElement != null) {
                imageElement.setWordControls(this);
            }

            // Applies the current mSettings straight away. onAfterDatabaseCreation loads mSettings
            // before addNewWordField creates any WordControls, which this call depends on.
            updateSettings();
        }

        /**
         * Returns the trimmed text, or an empty string for a null field, so the getters never
         * return null.
         */
        private String getFieldText(SyladexEditText field) {
            String retValue = "";
            if (field != null) {
                retValue = field.getText().toString().trim();
            }
            return retValue;
        }

        /*
         * Use to call external method
         */
        public void callUpdateListener() {
            if (mUpdateListener != null) {
                mUpdateListener.OnUpdate();
            }
        }

        /**
         * The FIRST side has no image element and always returns null.
         */
        public Bitmap getImage(boolean original) {
            return imageElement != null ? imageElement.getImage(original) : null;
        }

        public String getSample() {
            return getFieldText(sample);
        }

        public String getTranscription() {
            return getFieldText(transcription);
        }

        public String getWord() {
            return getFieldText(word);
        }

        public WordItem getWordItem() {
            return mWordItem;
        }

        /**
         * Hides the add-image button while an image is present and shows it again for null. The
         * null app type sends the usage counter down the non-search path of
         * updateTimesForGettingImageWithGoogle.
         */
        public void setImage(Bitmap bitmap) {
            if (imageElement != null) {
                imageButton.setVisibility(bitmap != null ? View.GONE : View.VISIBLE);
                imageElement.setImage(bitmap, null);
            }
        }

        public void setOnKeyListener(View.OnKeyListener newWordListener) {
            this.newWordListener = newWordListener;
        }

        /**
         * After setting the text, the cursor goes to the end and the editor action listener is
         * moved to the lowest visible field.
         */
        public void setWord(String _word) {
            this.word.setText(_word);
            this.word.moveCursorToTheEnd();
            updateListener();
        }

        /**
         * A null or empty sample keeps the field hidden behind its add button. A non-empty one
         * shows and fills the field, gives it its own OnKeyListener, and removes the word field's
         * key listener, so hardware keys from the lower field reach newWordListener.
         */
        public void setSample(String _sample) {
            if (_sample == null) {
                _sample = "";
            }

            if (_sample.length() > 0) {
                this.sampleButton.setVisibility(View.GONE);
                this.sample.setVisibility(View.VISIBLE);
                this.sample.setText(_sample);
                this.sample.moveCursorToTheEnd();
                this.sample.setOnKeyListener(new OnKeyListener(this));
                this.word.setOnKeyListener(null);
            } else {
                this.sampleButton.setVisibility(View.VISIBLE);
                this.sample.setVisibility(View.GONE);
            }
            updateListener();
        }

        /**
         * Follows the same rules as setSample for the transcription field. addNewWordField calls
         * this before setSample, so when both have content each keeps its own key listener and the
         * word field has none.
         */
        public void setTranscription(String _transcription) {
            if (_transcription == null) {
                _transcription = "";
            }

            if (_transcription.length() > 0) {
                this.transcriptionButton.setVisibility(View.GONE);
                this.transcription.setVisibility(View.VISIBLE);
                this.transcription.setText(_transcription);
                this.transcription.moveCursorToTheEnd();
                this.transcription.setOnKeyListener(new OnKeyListener(this));
                this.word.setOnKeyListener(null);
            } else {
                this.transcriptionButton.setVisibility(View.VISIBLE);
                this.transcription.setVisibility(View.GONE);
            }
            updateListener();
        }

        public void setWordItem(WordItem wordItem) {
            this.mWordItem = wordItem;
        }

        /**
         * One instance per WordControls; updateListener keeps it attached to exactly one field at
         * a time.
         */
        TextView.OnEditorActionListener editorActionListener = new OnEditorActionListener(this);

        /*
         * Attach the editor action listener to the last visible field
         */
        private void updateListener() {

            // All three are cleared first, so that after the check below only one field carries
            // the listener.
            this.sample.setOnEditorActionListener(null);
            this.transcription.setOnEditorActionListener(null);
            this.word.setOnEditorActionListener(null);

            // The priority is sample, then transcription, then word, matching their order on
            // screen. The IME next action of the lowest visible field is therefore the one
            // forwarded to newWordListener.
            if (this.sample.getVisibility() == View.VISIBLE) {
                this.sample.setOnEditorActionListener(editorActionListener);
            } else if (this.transcription.getVisibility() == View.VISIBLE) {
                this.transcription.setOnEditorActionListener(editorActionListener);
            } else {
                this.word.setOnEditorActionListener(editorActionListener);
            }
        }

        /**
         * With go-to-next-field enabled, Enter becomes IME_ACTION_NEXT, which
         * OnEditorActionListener forwards to newWordListener; otherwise it is IME_ACTION_NONE.
         * Both branches set the raw input type to plain text.
         */
        public void setImeOption(SyladexEditText et) {
            if (mSettings.getByEnterGoToNextField()) {
                et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                et.setRawInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                et.setImeOptions(EditorInfo.IME_ACTION_NONE);
                et.setRawInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        /**
         * Reapplies both settings to all three fields. showSettingsDialog calls this on both sides
         * of every block after the user confirms new options.
         */
        public void updateSettings() {
            for (SyladexEditText edit : editTexts) {
                setImeOption(edit);
                edit.setIconsVisibility(mSettings.getShowCopyClearIcons());
            }
        }

    }

    /*
     * Interface to return back element with updated component state
     */
    interface OnUpdateListener {
        public void OnUpdate();
    }

    /**
     * Reapplies the IME option each time its field gains focus; losing focus does nothing.
     */
    class OnFocusChangeListener implements View.OnFocusChangeListener {

        private WordControls mControls;
        private SyladexEditText mEdit;

        public OnFocusChangeListener(WordControls controls, SyladexEditText edit) {
            mControls = controls;
            mEdit = edit;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mControls.setImeOption(mEdit);
            }
        }

    }

    /**
     * Only IME_ACTION_NEXT is forwarded, and the action id is passed as the keyCode argument of
     * newWordListener.onKey. The create-mode listener in addNewWordField compares keyCode with
     * EditorInfo.IME_ACTION_NEXT for this reason. Returning false leaves any other action to the
     * default handling.
     */
    class OnEditorActionListener implements TextView.OnEditorActionListener {

        private WordControls controls;

        public OnEditorActionListener(WordControls controls) {
            this.controls = controls;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (controls.newWordListener != null) {
                    return controls.newWordListener.onKey(v, actionId, event);
                }
            }

            return false;
        }

    }

    /**
     * Forwards hardware key events to newWordListener unchanged. Here keyCode is a real key code,
     * not an IME action id.
     */
    class OnKeyListener implements View.OnKeyListener {

        private WordControls controls;

        public OnKeyListener(WordControls controls) {
            this.controls = controls;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (controls.newWordListener != null) {
                return controls.newWordListener.onKey(v, keyCode, event);
            }

            return false;
        }
    }

    /**
     * One instance per button. aux_element selects whether it opens the image slot, closes it, or
     * reveals the transcription or sample field of its WordControls.
     */
    class ClickListener implements View.OnClickListener {

        private WordControls controls;
        private AUX_ELEMENT aux_element;

        public ClickListener(WordControls controls, AUX_ELEMENT aux_element) {
            this.controls = controls;
            this.aux_element = aux_element;
        }

        @Override
        public void onClick(View v) {
            if (controls != null) {

                // Opens the image slot in whatever empty or filled state ImageViewElement last
                // set, hides the keyboard and hides the add-image button.
                if (aux_element == AUX_ELEMENT.IMAGE) {
                    LinearLayout imageitem = controls.imageElement.parent;
                    TextView imageButton = controls.imageButton;
                    Helper.hideKeyboard(WordEdit.this, controls.word);
                    imageitem.setVisibility(View.VISIBLE);
                    imageButton.setVisibility(View.GONE);
                } else if (aux_element == AUX_ELEMENT.IMAGE_CLOSE_BUTTON) {
                    LinearLayout imageitem = controls.imageElement.parent;
                    TextView imageButton = controls.imageButton;
                    imageitem.setVisibility(View.GONE);
                    imageButton.setVisibility(View.VISIBLE);
                    controls.callUpdateListener();
                } else {
                    // The transcription or sample button reveals its field once, focuses it and
                    // hides the button. Pressing it again for a field that is already visible only
                    // redoes the listener wiring below.
                    SyladexEditText et;
                    TextView btn;
                    if (aux_element == AUX_ELEMENT.TRANSCRIPTION) {
                        et = controls.transcription;
                        btn = controls.transcriptionButton;
                    } else {
                        et = controls.sample;
                        btn = controls.sampleButton;
                    }

                    if (et.getVisibility() == View.GONE) {
                        et.setVisibility(View.VISIBLE);
                        et.askFocus();
                        btn.setVisibility(View.GONE);
                    }

                    // Rebuilds the key listeners: every field is cleared, then only the lowest
                    // visible one gets an OnKeyListener. push adds at the front, so after the loop
                    // pop returns the last visible field in word, transcription, sample order. For
                    // example, with word and sample visible, the sample field receives it.
                    List<SyladexEditText> eds = new ArrayList<SyladexEditText>(3);
                    eds.add(controls.word);
                    eds.add(controls.transcription);
                    eds.add(controls.sample);

                    Deque<SyladexEditText> visibleEdits = new ArrayDeque<>();
                    for (SyladexEditText e : eds) {
                        e.setOnKeyListener(null);
                        if (e.getVisibility() == View.VISIBLE) {
                            visibleEdits.push(e);
                        }
                    }
                    SyladexEditText last = visibleEdits.pop();
                    if (last != null) {
                        last.setOnKeyListener(new OnKeyListener(controls));
                    }

                    // Moves the editor action listener to that same lowest field.
                    controls.updateListener();
                }

            }
        }

    }

    /**
     * Holds a view chosen at construction. The base onClick replaces it with the clicked view, so
     * a subclass that overrides onClick without calling super keeps the original. The remove-word
     * button in addNewWordField relies on this to keep its block view.
     */
    class OnClickListenerWithView implements View.OnClickListener {
        protected View view;

        OnClickListenerWithView(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view = v;
        }
    }

    /**
     * One on-screen block: its inflated view, the FIRST and SECOND WordControls, and the record
     * they edit. The constructor back-links every WordControls to this item, which is how image
     * callbacks find their block.
     */
    final class WordItem {
        public HashMap<IndexType, WordControls> controls;
        public View child;
        public IRecord record;

        public WordItem(View child, HashMap<IndexType, WordControls> controls, IRecord record) {
            this.child = child;
            this.controls = controls;
            this.record = record;

            for(WordControls item : controls.values()) {
                item.setWordItem(this);
            }
        }

        /*
         * Check if Image belongs to current element
         */
        public boolean contains(ImageViewElement imageElement) {
            // Compares by identity, so only the exact element instance matches; null never
            // matches.
            if(imageElement != null) {
                for(WordControls items : controls.values()) {
                    if(items.imageElement == imageElement) {
                        return true;
                    }
                }
            }

            return  false;
        }

        /*
         * Get word for search images in Google
         */
        public String getSearchStringForGoogle(ImageViewElement imageElement) {
            // Prefers the FIRST side's word, falls back to the SECOND, and returns null when
            // Helper.isEmpty holds for both. For example, if the FIRST word counts as empty and
            // the SECOND is "cat", the result is "cat". The element argument is only checked for
            // null.
            if(imageElement != null) {
                String firstWord = controls.get(IndexType.FIRST).getWord();
                String secondWord = controls.get(IndexType.SECOND).getWord();

                return Helper.isEmpty(firstWord) ? (Helper.isEmpty(secondWord) ? null : secondWord  ) : firstWord;
            }
            return null;
        }

        /**
         * A non-null bitmap always goes to the SECOND side's slot, whichever element started the
         * request.
         */
        public void passImage(Bitmap bitmap, ImageAppType appType) {
            if(bitmap != null) {
                ImageViewElement element = controls.get(IndexType.SECOND).imageElement;
                if(element != null) {
                    element.setImage(bitmap, appType);
                }
            }
        }

        /**
         * Only the first file of the list is used; a null or empty list changes nothing.
         */
        public void passImageFiles(List<File> imageFiles, ImageAppType appType) {
            if(imageFiles != null && imageFiles.size() > 0) {
                ImageViewElement element = controls.get(IndexType.SECOND).imageElement;
                if(element != null) {
                    element.setImageFromFile(imageFiles.get(0), appType);
                }
            }
        }
    }

    /**
     * Manages one image slot: the preview, its empty placeholder, the delete and close buttons,
     * and three source buttons. bitmap holds the downscaled copy that saveWord stores, while the
     * ImageView shows a rounded-corner rendering. isEmpty records which of the two layouts is
     * showing.
     */
    final class ImageViewElement {

        public Bitmap bitmap;
        public LinearLayout parent;

        public ImageView imageView;
        public ImageView imageViewEmpty;
        public ImageView deleteButton;
        public ImageView  closeButton;

        public LinearLayout linearLayoutEmpty;
        public LinearLayout openImageButton;
        public LinearLayout openCameraButton;
        public LinearLayout openImageFromGoogleButton;

        /**
         * Lets the anonymous listeners below refer to this element rather than to themselves.
         */
        public ImageViewElement self = this;

        public WordControls mWordControls;

        public View.OnClickListener closeListener;

        public boolean isEmpty = true;

        public ImageViewElement(LinearLayout parent, ImageView imageView, ImageView imageViewEmpty,
                                ImageView closeButton, ImageView deleteButton, LinearLayout linearLayoutEmpty,
                                LinearLayout openImageButton, LinearLayout openCameraButton,
                                LinearLayout openImageFromGoogleButton) {

            this.parent = parent;

            this.imageView = imageView;
            this.imageViewEmpty = imageViewEmpty;

            this.deleteButton = deleteButton;
            this.closeButton = closeButton;

            this.linearLayoutEmpty = linearLayoutEmpty;

            this.openImageButton = openImageButton;
            this.openCameraButton = openCameraButton;
            this.openImageFromGoogleButton = openImageFromGoogleButton;

            // Starts in the empty layout. updateState dereferences the delete and close buttons,
            // the empty layout and both image views without checks, so those must be non-null even
            // though later code tests some of them.
            updateState(true);

            // Clears the preview and frees the bitmap, releases a place in the search-image count,
            // then forwards the click to closeListener. For the SECOND side that is the
            // ClickListener that hides the whole slot.
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        deleteButton.setVisibility(View.GONE);
                        linearLayoutEmpty.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(null);
                        imageView.setVisibility(View.GONE);

                        // recycle frees the pixel memory immediately. Nulling the field afterwards
                        // keeps getImage and setImage from handing out or recycling the freed
                        // bitmap again.
                        if (self.bitmap != null) {
                            self.bitmap.recycle();
                            self.bitmap = null;
                        }
                        decreaseTimesForGettingImageWithGoogle(self);

                        if (self.closeListener != null) {
                            self.closeListener.onClick(v);
                        }
                    }
                });
            }

            // Clears the image the same way as the close button, but keeps the slot open and shows
            // the empty placeholder so another image can be chosen.
            if (deleteButton != null) {
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        deleteButton.setVisibility(View.GONE);
                        linearLayoutEmpty.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(null);
                        imageView.setVisibility(View.GONE);

                        if (self.bitmap != null) {
                            self.bitmap.recycle();
                            self.bitmap = null;
                        }

                        imageViewEmpty.setVisibility(View.VISIBLE);
                        decreaseTimesForGettingImageWithGoogle(self);
                    }
                });
            }

            // Both the gallery and camera buttons go through tryToGetImage, which first checks
            // storage permission.
            if (openImageButton != null) {
                openImageButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        tryToGetImage(self, ImageAppType.GALLERY);
                    }
                });
            }

            if (openCameraButton != null) {
                openCameraButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        tryToGetImage(self, ImageAppType.CAMERA);
                    }
                });
            }

            // The web search is allowed only while canGetImageWithGoogle holds. Otherwise a dialog
            // offers the premium purchase instead.
            if (openImageFromGoogleButton != null) {
                openImageFromGoogleButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(canGetImageWithGoogle()) {
                            tryToGetImageFromGoogle(self);
                        } else {
                            showDialogForReachingLimitForGettingImageWithGoogle();
                        }
                    }
                });
            }
        }

        /*
         * Convert ImageView into Bitmap
         */
        public Bitmap getImage(boolean original) {
            // Returns null while the slot is hidden, so saveWord treats a hidden slot as having no
            // image. original=true returns the kept downscaled bitmap; false returns the bitmap
            // currently drawn by the ImageView, and the cast expects a BitmapDrawable.
            if (imageView != null && parent.getVisibility() == View.VISIBLE) {
                if (original) {
                    return bitmap;
                } else {
                    BitmapDrawable dr = (BitmapDrawable) imageView.getDrawable();
                    if (dr != null) {
                        return dr.getBitmap();
                    }
                }
            }
            return null;
        }

        public WordControls getWordControls() {
            return mWordControls;
        }

        /*
         * Set image from source bitmap
         */
        public void setImage(Bitmap bitmap, ImageAppType appType) {
            // The previous bitmap is recycled before anything else happens.
            if (this.bitmap != null) {
                this.bitmap.recycle();
            }

            // Counts the change toward the search limit. A GOOGLE image claims a place for this
            // element; any other image, or null, releases one.
            updateTimesForGettingImageWithGoogle(bitmap != null, appType);
            if (bitmap != null) {
                parent.setVisibility(View.VISIBLE);

                updateState(false);

                this.bitmap = DownscaleBitmapTransformation.downscale(bitmap); // image may take so many memory -- we do not need so many

                linearLayoutEmpty.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                // Glide renders the kept bitmap into the preview with the rounded-corner
                // transformation.
                GlideApp.with(getApplicationContext())
                        .load(this.bitmap)
                        .transforms(new RoundedCornersTransformation())
                        .into(imageView);

            } else {
                updateState(true);

                parent.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                linearLayoutEmpty.setVisibility(View.VISIBLE);
            }

            Helper.hideKeyboard(getActivity().getWindow());
        }

        /*
         * Set image from source file
         */
        public void setImageFromFile(File sourceFile, ImageAppType appType) {
            // Uses two separate Glide loads of the same file. The first decodes a downscaled
            // bitmap in the background and stores a copy in bitmap when ready; the second fills
            // the preview. Until the first one completes, getImage(true) still returns the earlier
            // value.
            updateTimesForGettingImageWithGoogle(sourceFile != null, appType);
            if (sourceFile != null && imageView != null) {
                Uri uri = Uri.fromFile(sourceFile);

                GlideApp.with(getApplicationContext())
                        .asBitmap()
                        .load(uri)
                        .transform(new DownscaleBitmapTransformation())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // Copies the resource because Glide owns the bitmap it delivers
                                // and may reuse it after the target is done.
                                bitmap = resource.copy(resource.getConfig(), false);
                            }
                        });

                GlideApp.with(getApplicationContext())
                        .load(uri)
                        .into(imageView);

                decreaseTimesForGettingImageWithGoogle(self);
                updateState(false);
            }

            Helper.hideKeyboard(getActivity().getWindow());
        }

        /**
         * Only the SECOND side registers one, from the WordControls constructor. The close button
         * runs it after clearing the image.
         */
        public void setOnCloseListener(View.OnClickListener listener) {
            closeListener = listener;
        }

        /*
         * Set word controls that the element is related to
         */
        public void setWordControls(WordControls control) {
            mWordControls = control;
        }

        /**
         * Empty shows the placeholder layout and hides the preview and delete button; filled does
         * the reverse. The close button stays visible in both states.
         */
        protected void updateState(boolean isEmpty) {
            this.isEmpty = isEmpty;
            if (this.isEmpty) {
                deleteButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                linearLayoutEmpty.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);

                imageViewEmpty.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);

                linearLayoutEmpty.setVisibility(View.GONE);

                imageView.setVisibility(View.VISIBLE);
                imageViewEmpty.setVisibility(View.GONE);
            }
        }

        /**
         * For example, replacing a search image with a camera photo takes the element out of
         * mElementsWithGoogleImages, which frees its place toward the limit.
         */
        protected void updateTimesForGettingImageWithGoogle(boolean hasImage, ImageAppType appType) {
            if(hasImage) {
                if(appType == ImageAppType.GOOGLE) {
                    increaseTimesForGettingImageWithGoogle(self);
                } else {
                    decreaseTimesForGettingImageWithGoogle(self);
                }
            } else {
                decreaseTimesForGettingImageWithGoogle(self);
            }
        }
    }

    /**
     * Request code used for BaseWordsEdit in runEditBase and checked in onActivityResult.
     */
    private final static int ACTIVITY_REQUEST_CODE = 1;

    private LinearLayout layout;
    private ScrollView scrollView;
    private View child;
    /**
     * categoryId is read from the extras in onCreate and selects the base that records are loaded
     * from and added to.
     */
    private Integer categoryId;
    /**
     * Read from the extras as well. Only the edit modes use it, to load the single record being
     * edited.
     */
    private Integer recordId;
    private DIALOG_MODE mode;
    private IBase base;
    private IRecord record;
    /**
     * Passed to IndexType.getType to map the on-screen FIRST and SECOND sides onto the record's
     * word slots and the base's languages.
     */
    private boolean languageDirection;
    /**
     * Set in onCreateOptionsMenu. The record's excluded-from-learning flag lives only in the
     * visibility of the hide and show items until saveWord reads it.
     */
    private Menu mMenu;
    /**
     * Loaded from preferences in onAfterDatabaseCreation, replaced by showSettingsDialog, and read
     * by every WordControls.
     */
    private WordEditSettings mSettings = new WordEditSettings();

    /**
     * Blocks in display order; index i is shown as number i+1. maxWordsWasReached caps the list at
     * 100.
     */
    private ArrayList<WordItem> tvNames = new ArrayList<WordItem>();

    /**
     * The element that the next gallery or camera result belongs to. It is cleared when a request
     * starts, then set by runImageApp or by the search dialog's OK before a result is routed.
     */
    ImageViewElement mImageViewElementAsParent = null;
    WordItem mWordItemAsParent = null;

    /**
     * Only a completed purchase closes the screen, through finishWithBuyingSign; otherwise the
     * screen stays open.
     */
    private ActivitiesHelper.IInvestListener mInvestListener = new ActivitiesHelper.IInvestListener() {
        public void onInvestClick(boolean purchased) {
            if (purchased) {
                finishWithBuyingSign();
            }
        }
    };

    /**
     * Elements that currently hold a search image in this session. Each counts once toward the
     * limit until it is cleared or replaced.
     */
    private Set<ImageViewElement> mElementsWithGoogleImages = new HashSet<ImageViewElement>();
    /**
     * The persistent count of search images from earlier saves. It is loaded on resume and
     * increased by the size of the session set on save.
     */
    private GoogleImageUsingTimersCounter mGooleImageTimesCounter = new GoogleImageUsingTimersCounter();

    /*
     * ACTIVITY
     */
    @Override
    protected void onAfterDatabaseCreation() {
        // Runs once the database is ready. The base and both settings must be loaded before
        // addNewWordField, because it reads base names and language hints and the WordControls
        // constructor reads mSettings.
        base = getDatabase().getBaseById(categoryId);

        // Both edit modes use the edit title.
        int stringId = (mode == DIALOG_MODE.CREATE) ?
                R.string.action_create_word_title : R.string.action_edit_word_title;

        setTitle(getResources().getString(stringId));

        PreferenceParams params = PreferenceParams.getInstance();
        languageDirection = params.getLanguageDirection();

        // Both settings default to true when no preference is stored.
        mSettings.setByEnterGoToNextField(params.getParam(PreferenceParams.Types.WORD_EDIT_SETTINGS, true));
        mSettings.setShowCopyClearIcons(params.getParam(PreferenceParams.Types.SHOW_COPY_PASTE_ICONS_SETTINGS, true));

        addNewWordField();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_edit);

        initToolbar(R.string.action_edit_word_title);

        Bundle params = getIntent().getExtras();

        // Without extras, no mode or ids are set and the database is not initialized here.
        if (params == null) {
            Log.e(getClass().getName(), "Error create word edit form");
        } else {
            // getInt returns 0 for any missing key, which getModeById turns into CREATE.
            mode = DIALOG_MODE.getModeById(params.getInt(ACTIVITY_PARAM.MODE_ID.name()));
            categoryId = params.getInt(ACTIVITY_PARAM.CATEGORY_ID.name());
            recordId = params.getInt(ACTIVITY_PARAM.RECORD_ID.name());

            initilizeDatabase();
        }
    }

    /*
     * ACTIVITY
     */
    @Override
    protected void onDestroy() {
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Helper.hideKeyboard(getWindow());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The keyboard is shown only in CREATE mode; both edit modes hide it.
        if (mode == DIALOG_MODE.CREATE) {
            Helper.showKeyboard(getWindow());
        } else {
            Helper.hideKeyboard(getWindow());
        }
        // Reloads the persistent count on every resume; only non-premium users have it loaded.
        loadTimesForGettingImageWithGoogle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Lets Nammu deliver the outcome to the PermissionCallback registered in tryToGetImage.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_word_edit, menu);
        mMenu = menu;
        // The hide item is made visible when the record is excluded from learning, and
        // getHideWordMenuItem reads that back on save. If record is not loaded yet, both items
        // keep their menu-resource visibility.
        if((mode == DIALOG_MODE.EDIT || mode == DIALOG_MODE.EDIT_FROM_DICTIONARY)
                && mMenu != null && record != null) {
            setHideWordMenuItem(
                    record.getState().getExtraStatus().equals(IState.ExtraStatus.EXCLUDED_FROM_LEARNING));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Log.d(getClass().getSimpleName(), "Navigate Up");
                // The category id is added so the parent screen opens on the same base.
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                upIntent.putExtra(BaseWordsEdit.ACTIVITY_PARAM.BASE_ID.name(), categoryId);
                NavUtils.navigateUpTo(this, upIntent);
                return true;

            case R.id.action_accept:
                // Saves only when every block has both words; otherwise checkWords shows a message
                // and focuses the failing block.
                if (checkWords()) {
                    saveWord();
                }
                return true;

            // Both items toggle the same flag, and exactly one of them is visible at any time.
            case R.id.action_hide_word:
                switchHideWordMenuItem();
                return true;
            case R.id.action_show_word:
                switchHideWordMenuItem();
                return true;
            case R.id.action_settings:
                showSettingsDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Receives EasyImage results for gallery and camera. Errors are only logged to Logcat and
     * Crashlytics, and the image slot stays as it was.
     */
    private DefaultCallback pickerListener = new DefaultCallback() {
        @Override
        public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            Log.e(getClass().getName(), "WordEdit::onActivityResult", e);
            Crashlytics.log(Log.ERROR, "WordEdit::onActivityResult", e.getMessage());
            Crashlytics.logException(e);
        }

        @Override
        public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
            // Routed to the block of mImageViewElementAsParent, which runImageApp set before
            // opening the picker.
            onImageReturned(imageFiles);
        }

        // picture was not selected -- need to delete temp file in camera
        @Override
        public void onCanceled(EasyImage.ImageSource source, int type) {
            if (source == EasyImage.ImageSource.CAMERA) {
                File photoFile = EasyImage.lastlyTakenButCanceledPhoto(WordEdit.this);
                if (photoFile != null) photoFile.delete();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is offered to EasyImage first; it reports its own picks through
        // pickerListener.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, pickerListener);

        if (requestCode == ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data == null) {
                return;
            }
        }
    }


    /*
     * DYNAMIC UI
     */
    private void addNewWordField() {
        // CREATE makes a fresh empty record for this block; the edit modes load the one record
        // being edited by recordId.
        if (mode == DIALOG_MODE.CREATE) {
            addNewWord();
        } else {
            record = base.getRecorById(recordId);
        }

        layout = (LinearLayout) this.findViewById(R.id.linearLayoutMain);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent, so the inflater does not apply the item root's layout
        // parameters before addView.
        child = inflater.inflate(R.layout.activity_word_edit_item, null);
        layout.addView(child);

        final FloatingActionButton fab = (FloatingActionButton) child.findViewById(R.id.btn_add_word);
        HashMap<IndexType, WordControls> controls = new HashMap<IndexType, WordControls>();
        // The plus button hides itself and appends a new block. removeWord shows it again on
        // whichever block ends up last.
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                addNewWordField();
            }
        });

        TextView dictionary = (TextView) child.findViewById(R.id.dicionaryTextView);
        // The base name label is hidden in CREATE mode. In EDIT_FROM_DICTIONARY it uses the
        // overlay color and opens BaseWordsEdit on this record when tapped.
        dictionary.setVisibility(mode == DIALOG_MODE.CREATE ? View.GONE : View.VISIBLE);
        dictionary.setTextColor(mode == DIALOG_MODE.EDIT_FROM_DICTIONARY
                ? Helper.getAttrColor(this, R.attr.layoutOverlayBackgroundColor)
                : Helper.getAttrColor(this, R.attr.colorAccent));
        dictionary.setText(base.getName(IndexType.FIRST.getType(languageDirection)));

        if(mode == DIALOG_MODE.EDIT_FROM_DICTIONARY) {
            dictionary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (base != null) {
                        runEditBase(base.getId(), recordId);
                    }
                }
            });
        }

        // Kept so the media code below can change the slot's visibility directly.
        ImageViewElement secondImageElement;

        // The FIRST side has no image element or image button.
        controls.put(IndexType.FIRST, new WordControls(
                        (RelativeLayout) child.findViewById(R.id.row1),
                        (SyladexEditText) child.findViewById(R.id.autoCompleteFirstLanguage),
                        (SyladexEditText) child.findViewById(R.id.autoCompleteTranscription1),
                        (SyladexEditText) child.findViewById(R.id.autoCompleteSample1),
                        null,
                        (TextView) child.findViewById(R.id.btnAddTranscription1),
                        (TextView) child.findViewById(R.id.btnAddSample1),
                        null
                )
        );

        // The constructor takes the close button before the delete button, so imDelete becomes the
        // close button and imDeleteFilled the delete button.
        controls.put(IndexType.SECOND, new WordControls(
                        (RelativeLayout) child.findViewById(R.id.row2),
                        (SyladexEditText) child.findViewById(R.id.autoCompleteSecondLanguage),
                        (SyladexEditText) child.findViewById(R.id.autoCompleteTranscription2),
                        (SyladexEditText) child.findViewById(R.id.autoCompleteSample2),
                        secondImageElement = new ImageViewElement(
                                        (LinearLayout) child.findViewById(R.id.imagLayout),
                                        (ImageView) child.findViewById(R.id.imImagePrev),
                                        (ImageView) child.findViewById(R.id.imImagePrevEmpty),
                                        (ImageView) child.findViewById(R.id.imDelete),
                                        (ImageView) child.findViewById(R.id.imDeleteFilled),
                                        (LinearLayout) child.findViewById(R.id.linear_imagePrevEmpty),
                                        (LinearLayout) child.findViewById(R.id.openImageButton),
                                        (LinearLayout) child.findViewById(R.id.openCameraButton),
                                        (LinearLayout) child.findViewById(R.id.openImageFromGoogleButton)
                        ),
                        (TextView) child.findViewById(R.id.btnAddTranscription2),
                        (TextView) child.findViewById(R.id.btnAddSample2),
                        (TextView) child.findViewById(R.id.btnAddImage2)
                )
        );

        // Fills both sides from the record through languageDirection. The setters keep empty
        // transcription and sample fields hidden and rewire the listeners. In CREATE mode every
        // value is an empty string, so only the word fields show.
        for (IndexType type : IndexType.values()) {
            controls.get(type).setWord(record.getWord(type.getType(languageDirection)).getWord());
            controls.get(type).setTranscription(record.getWord(type.getType(languageDirection)).getTranscription());
            controls.get(type).setSample(record.getWord(type.getType(languageDirection)).getSample());
        }

        // Only the first media value is displayed. When media exists but gives no bitmap, the
        // slot's visibility is left unchanged.
        ILxMedia media = record.getMedia();
        if (media != null && media.getSize() > 0) {
            ILxMediaValue val = media.getValue(0);
            if (val != null) {
                Bitmap bmp = val.getBitmap();
                if (bmp != null) {
                    controls.get(IndexType.SECOND).setImage(bmp);
                    secondImageElement.parent.setVisibility(View.VISIBLE);
                }
            }
        } else {
            secondImageElement.parent.setVisibility(View.GONE);
        }


        // Only in CREATE mode does a next action from the SECOND side append a block. It does so
        // when that side belongs to the last block and fewer than 100 blocks exist. keyCode holds
        // the action id forwarded by OnEditorActionListener.
        if (DIALOG_MODE.CREATE == mode) {
            WordControls secondWord = controls.get(IndexType.SECOND);
            controls.get(IndexType.SECOND).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == EditorInfo.IME_ACTION_NEXT)
                            && !maxWordsWasReached() && isLastControl(secondWord)) {
                        fab.setVisibility(View.GONE);
                        addNewWordField();
                        return true;
                    }
                    return false;
                }
            });
        }

        // Hints are built from the base's language for each side, so they follow
        // languageDirection.
        updateHints(controls);

        AppCompatTextView numberTextView = (AppCompatTextView) child.findViewById(R.id.textViewNumber);
        ImageView clearButton = (ImageView) child.findViewById(R.id.imRemoveWord);

        // The remove tap acts 100 ms later on a Handler of the current thread. It uses the block
        // view captured at construction, and askForRemoveWord ignores it when only one block
        // remains.
        if (mode == DIALOG_MODE.CREATE) {
            updateAllWords();
            clearButton.setOnClickListener(new OnClickListenerWithView(child) {
                @Override
                public void onClick(final View v) {
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            askForRemoveWord(view);
                        }
                    }, 100);
                }
            });
        } else if (mode == DIALOG_MODE.EDIT || mode == DIALOG_MODE.EDIT_FROM_DICTIONARY) {
            // The edit modes show a single block, so the number and remove button are hidden.
            numberTextView.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }

        WordItem item = new WordItem(child, controls, record);

        tvNames.add(item);
        // The plus button is hidden in both edit modes and once 100 blocks exist.
        if (mode == DIALOG_MODE.EDIT || mode == DIALOG_MODE.EDIT_FROM_DICTIONARY || maxWordsWasReached()) {
            fab.setVisibility(View.GONE);
        }

        // Renumbers every block now that the list includes the new one, and shows the remove
        // buttons when there is more than one block.
        updateAllWords();

        // Focus goes to the new block's FIRST word with the cursor at the start.
        controls.get(IndexType.FIRST).word.askFocus();
        controls.get(IndexType.FIRST).word.setSelection(0);

        // Scrolls with a delay so the new block has been laid out first.
        scrollToCurrentView(scrollView, layout, child);
    }

    /*
     * Scroll so that the given view becomes visible, after the layout has been updated
     */
    private void scrollToCurrentView(final ScrollView scrollView, final ViewGroup mainLayout, final View viewToScroll) {
        // The 100 ms delay lets layout give the view its bounds. getHitRect returns them in the
        // parent's coordinates, which is the frame requestChildRectangleOnScreen expects for
        // mainLayout, the view's parent.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect scrollBounds = new Rect();
                viewToScroll.getHitRect(scrollBounds);
                scrollView.requestChildRectangleOnScreen(mainLayout, scrollBounds, false);
            }
        }, 100);
    }

    /**
     * Creates a record whose two word slots, mapped through languageDirection, start with all
     * fields empty.
     */
    private void addNewWord() {
        Factory factory = Factory.getFactory();
        record = Factory.getFactory().createRecord();
        record.setWord(IndexType.FIRST.getType(languageDirection), factory.createWord("", "", "", ""));
        record.setWord(IndexType.SECOND.getType(languageDirection), factory.createWord("", "", "", ""));
    }

    /**
     * Never removes the only remaining block.
     */
    private void askForRemoveWord(View view) {
        if (tvNames.size() > 1) {
            removeWord(view);
        }
    }

    /**
     * Finds the block by view identity and picks a neighbour to focus: the previous block, or the
     * next one when the first block is removed. For example, removing index 0 of three focuses old
     * index 1, which becomes index 0. Afterwards all blocks are renumbered.
     */
    private void removeWord(View view) {
        int index = tvNames.size();
        int selected = -1;
        for (int i = 0; i < tvNames.size(); i++) {
            if (tvNames.get(i).child == view) {
                index = i;
                selected = i;
                if (selected == 0) {
                    selected = 1;
                } else {
                    selected--;
                }
                break;
            }
        }

        // The view is removed first, while the list still holds the entry, so the neighbour's
        // index is still correct for scrolling and focus.
        layout.removeView(view);
        scrollToCurrentView(scrollView, layout, tvNames.get(selected).child);
        tvNames.get(selected).controls.get(IndexType.FIRST).word.askFocus();

        tvNames.remove(index);
        updateAllWords();

        // Shows the plus button again on the block that is now last, which matters when the
        // removed block was the last one.
        tvNames.get(tvNames.size() - 1).child.findViewById(R.id.btn_add_word).setVisibility(View.VISIBLE);
    }

    /**
     * The limit is 100 blocks. It is checked before showing the plus button and in the create-mode
     * next-action handler.
     */
    private boolean maxWordsWasReached() {
        return tvNames.size() >= 100;
    }

    /**
     * The remove button appears only while more than one block exists.
     */
    private void updateWordCloseButtonState(ImageView closeButton) {
        closeButton.setVisibility(tvNames.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the one-based position: index 0 shows "1" and index 9 shows "10".
     */
    private void updateWordNumberTextView(AppCompatTextView numberTextView, int i) {
        if (i < 10) {
            numberTextView.setText(String.valueOf((i + 1)));
        } else {
            numberTextView.setText(String.valueOf((i + 1)));
        }
    }

    /**
     * Called after every add and remove, so the numbers and remove buttons match the current list.
     */
    private void updateAllWords() {
        for (int i = 0; i < tvNames.size(); i++) {
            WordItem item = tvNames.get(i);
            AppCompatTextView numberTextView = (AppCompatTextView) item.child.findViewById(R.id.textViewNumber);
            ImageView closeButton = (ImageView) item.child.findViewById(R.id.imRemoveWord);

            updateWordNumberTextView(numberTextView, i);
            updateWordCloseButtonState(closeButton);
        }
    }

    /**
     * localizer.getString fills the localized language name into the resource string. Formatter
     * then uses the result as a format string with no arguments, and is closed afterwards.
     */
    private void updateHint(int param, IndexType indexType, SyladexEditText control) {
        Formatter formatter = new Formatter();
        String hint = formatter.format(localizer.getString(param, localizer.getStringForLanguage(base.getLanguage(indexType.getType(languageDirection))))).toString();
        control.setHint(hint);
        formatter.close();
    }

    /**
     * Sets the hints of all three fields on both sides.
     */
    private void updateHints(HashMap<IndexType, WordControls> controls) {
        for (IndexType type : IndexType.values()) {
            updateHint(R.string.editword_language_hint, type, controls.get(type).word);
            updateHint(R.string.dialog_edit_word_transcription_hint, type, controls.get(type).transcription);
            updateHint(R.string.dialog_edit_word_sample_hint, type, controls.get(type).sample);
        }
    }

    /**
     * A negative recordId opens the base without passing a record id.
     */
    private void runEditBase(int id, int recordId) {
        Intent i = new Intent(this, BaseWordsEdit.class);
        i.putExtra(BaseWordsEdit.ACTIVITY_PARAM.BASE_ID.name(), id);
        if (recordId > -1) {
            i.putExtra(BaseWordsEdit.ACTIVITY_PARAM.RECORD_ID.name(), recordId);
        }
        startActivityForResult(i, ACTIVITY_REQUEST_CODE);
    }

    /**
     * Returns RESULT_OK with the need-to-buy extra set to the pro-version value, then closes the
     * screen.
     */
    private void finishWithBuyingSign() {
        Intent data = new Intent();
        data.putExtra(ActivitiesHelper.ActivityCommonResultCode.NEED_TO_BUY.name(),
                ActivitiesHelper.ActivityCommonOutValue.PRO_VERSION.name());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The positive button opens the premium purchase flow, with mInvestListener receiving the
     * outcome.
     */
    private void showDialogForReachingLimitForGettingImageWithGoogle() {
        SyladexPopupDialog.Builder builder = new SyladexPopupDialog.Builder(this);
        builder
                .content(localizer.getStringFromHtml(R.string.dialog_message_google_images_limit))
                .positiveButtonText(localizer.getString(R.string.dialog_button_next))
                .negativeButtonText(localizer.getString(R.string.dialog_later))
                .onPositive(new SyladexPopupDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, SyladexPopupDialog.DialogResult result) {
                        ActivitiesHelper.showDialogForBuyingPremium(WordEdit.this, mInvestListener);
                    }
                })
                .show();
    }

    /**
     * On OK, the two options are written to preferences, copied into mSettings, then pushed to
     * both sides of every block. Any other result changes nothing.
     */
    private void showSettingsDialog() {

        SyladexEditWordSettingsDialog.Builder builder = new SyladexEditWordSettingsDialog.Builder(this, mSettings);
        builder
                .onResultPositive(new SyladexEditWordSettingsDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(SyladexEditWordSettingsDialog.DialogResult result) {
                        if(result != null && result.result == SyladexEditWordSettingsDialog.RESULT_ENUM.OK) {
                            if(result != null && result.settings != null) {

                                boolean byEnterGoToNextField = result.settings.getByEnterGoToNextField();
                                boolean showCopyClearIcons = result.settings.getShowCopyClearIcons();

                                PreferenceParams.getInstance()
                                        .setParam(PreferenceParams.Types.WORD_EDIT_SETTINGS, byEnterGoToNextField);
                                PreferenceParams.getInstance()
                                        .setParam(PreferenceParams.Types.SHOW_COPY_PASTE_ICONS_SETTINGS, showCopyClearIcons);

                                mSettings.setByEnterGoToNextField(byEnterGoToNextField);
                                mSettings.setShowCopyClearIcons(showCopyClearIcons);

                                for(WordItem item : tvNames) {
                                    if(item != null) {
                                        item.controls.get(IndexType.FIRST).updateSettings();
                                        item.controls.get(IndexType.SECOND).updateSettings();
                                    }
                                }
                            }
                        }
                    }
                }).show();
    }

    /*
     * IMAGES
     */
    private boolean checkImageAppAvailability() {

        // Checks only that a gallery pick can be handled; the same check also gates the camera
        // path.
        boolean result = true;

        if (!EasyImage.canDeviceHandleGallery(this)) {
            result = false;
        }

        return result;
    }

    /**
     * Stores the element so that pickerListener's result can find its block. The camera and the
     * gallery are both opened with type 0.
     */
    private void runImageApp(ImageViewElement element, ImageAppType appType) {
        mImageViewElementAsParent = element;
        if (appType == ImageAppType.CAMERA) {
            EasyImage.openCamera(this, 0);
        } else {
            EasyImage.openGallery(this, 0);
        }
    }

    /**
     * Clears the pending element first, so a result that arrives before runImageApp sets it again
     * has no target. Without a gallery handler nothing happens. A missing storage permission is
     * requested through Nammu, and if it is refused nothing opens.
     */
    private void tryToGetImage(ImageViewElement element, ImageAppType appType) {
        mImageViewElementAsParent = null;
        mWordItemAsParent = element.getWordControls().getWordItem();

        final ImageViewElement parent = element;
        final ImageAppType imageAppType = appType;
        Nammu.refreshMonitoredList();

        if (checkImageAppAvailability()) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Nammu.askForPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                            @Override
                            public void permissionGranted() {
                                runImageApp(parent, imageAppType);
                            }

                            @Override
                            public void permissionRefused() {
                                //nothing to do. Just show nothing
                            }
                        });
            } else {
                runImageApp(element, appType);
            }
        }
    }

    /**
     * Decode base64
     *
     * @param base64 encoded string
     * @return Bitmap or null
     */
    private Bitmap decodeBase64(String base64) {
        // Any exception is logged and yields null. BitmapFactory also returns null for bytes it
        // cannot decode, so each failed item adds a null to the caller's list.
        Bitmap result = null;
        try {
            byte decodedString[] = Base64.decode(base64, Base64.DEFAULT);
            result =  BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (Exception e) {
            Log.e(getClass().getName(), "decodeBase64", e);
            Crashlytics.log(Log.ERROR, "WordEdit::decodeBase64", e.getMessage());
            Crashlytics.logException(e);
            result = null;
        }
        return result;
    }

    /*
     * Try to load image from Google
     */
    private void tryToGetImageFromGoogle(ImageViewElement element) {
        mImageViewElementAsParent = null;
        mWordItemAsParent = element.getWordControls().getWordItem();
        final ImageViewElement parent = element;
        final String strForSearch = getSearchStringForGoogleImage(element);
        if (strForSearch == null || strForSearch.isEmpty()) {
            SyladexToast.makeText(this,
                    localizer.getString(R.string.dialog_edit_word_no_word_for_image_searching),
                    Toast.LENGTH_SHORT).show();
        } else {

            AsyncJobMaker asyncJobMaker = new AsyncJobMaker(new AsyncJobMaker.ICallback() {
                private List<Bitmap> bitmaps = new ArrayList<>();
                @Override
                public void onJob() throws Exception {
                    try {
                        // The query is URL-encoded as UTF-8; for example, "ice cream" becomes
                        // "ice+cream".
                        String url = String.format("http://www.google.com/search?tbm=isch&q=%s",
                                URLEncoder.encode(strForSearch, "UTF-8"));
                        String content = Jsoup.connect(url).get().toString();
                        bitmaps.clear();

                        // Group 1 captures the base64 payload between the data URI prefix and the
                        // closing quote.
                        Pattern pattern = Pattern.compile("\"data:image\\/jpeg;base64,([^\"]*)\"");
                        Matcher matcher = pattern.matcher(content);
                        while (matcher.find()) {
                            bitmaps.add(decodeBase64(matcher.group(1)));
                        }
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "tryToGetImageFromGoogle", e);
                        Crashlytics.log(Log.ERROR, "WordEdit::tryToGetImageFromGoogle", e.getMessage());
                        Crashlytics.logException(e);
                        // Rethrows after logging, and onAfterJob treats a false result as a
                        // connection problem.
                        throw new Exception(e.getMessage());
                    }
                }

                @Override
                public void onAfterJob(Boolean result) {
                    // If the fetch succeeds but nothing matches, no dialog or message is shown.
                    if(result) {
                        if(bitmaps.size() > 0) {
                            SyladexImageGalleryDialog.OnDialogClickListener onDialogClickListener =
                                    new SyladexImageGalleryDialog.OnDialogClickListener() {
                                        public void onClick(Dialog dialog,
                                                            SyladexImageGalleryDialog.DialogResult result) {
                                            if (result != null && result.result.equals(SyladexImageGalleryDialog.Results.OK)) {
                                                // The target element is set only on OK, so a dialog
                                                // closed any other way leaves no pending target.
                                                mImageViewElementAsParent = parent;
                                                onGoogleImageReturned(result.bitmap);
                                            }
                                        }
                                    };
                            SyladexImageGalleryDialog.Builder builder =
                                    new SyladexImageGalleryDialog.Builder(
                                            new SupportLanguageOperationActivityWrapper(WordEdit.this));

                            builder.setImageGallery(bitmaps).
                                    setResultListener(onDialogClickListener).
                                    restrictWidth(0.9f).
                                    show();
                        }
                    } else {
                        SyladexToast.makeText(WordEdit.this,
                                getLocalizer().getString(R.string.dialog_no_internet), Toast.LENGTH_LONG).show();
                    }
                }

            }, this);
            asyncJobMaker.execute();
        }
    }

    /*
     * Handler for image, passed from Google
     */
    private void onGoogleImageReturned(Bitmap bitmap) {
        // Follows the element to its WordControls and WordItem. passImage then puts the bitmap on
        // the SECOND side tagged GOOGLE, which claims a place toward the limit.
        if (bitmap != null) {
            if (mImageViewElementAsParent != null) {
                WordControls controls = mImageViewElementAsParent.getWordControls();
                if (controls != null) {
                    WordItem item = controls.getWordItem();
                    if (item != null) {
                        item.passImage(bitmap, ImageAppType.GOOGLE);
                    }
                }
            }
        }
    }

    /*
     * Handler for image, passed from camera
     */
    private void onImageReturned(List<File> imageFiles) {
        // Takes the same route as onGoogleImageReturned for picker files. Gallery and camera picks
        // are both tagged CAMERA, so neither counts toward the search limit.
        if (imageFiles != null && imageFiles.size() > 0) {
            if (mImageViewElementAsParent != null) {
                WordControls controls = mImageViewElementAsParent.getWordControls();
                if (controls != null) {
                    WordItem item = controls.getWordItem();
                    if (item != null) {
                        item.passImageFiles(imageFiles, ImageAppType.CAMERA);
                    }
                }
            }
        }
        Helper.hideKeyboard(getWindow());
    }


    /**
     * Copies the trimmed field text into the record's word object; empty fields become empty
     * strings.
     */
    private void updateWord(WordControls controls, IWord word) {
        word.setWord(controls.getWord());
        word.setTranscription(controls.getTranscription());
        word.setSample(controls.getSample());
    }

    /**
     * For each block, CREATE mode first adds the record to the base. The SECOND image is then
     * stored as the first media value, or existing media is deleted. Both words are copied through
     * languageDirection, the single menu hide flag is applied to the record, and the record is
     * saved.
     */
    private void saveWord() {
        for (int i = 0; i < tvNames.size(); i++) {
            WordItem item = tvNames.get(i);
            HashMap<IndexType, WordControls> controls = item.controls;
            record = item.record;

            if (mode == DIALOG_MODE.CREATE) {
                base.addRecord(record);
            }

            WordControls control = controls.get(IndexType.SECOND);
            // getImage(true) is null when the slot is hidden or empty, and in that case any stored
            // media is deleted.
            if (control.getImage(true) != null) {
                Bitmap image = control.getImage(true);
                ILxMedia media = record.getMedia();
                ILxMediaValue mediaValue = Factory.getFactory().createMediaValue(image);

                if (null == media) {
                    media = Factory.getFactory().createMedia();
                    media.setParent(record);
                    media.addValue(mediaValue);
                } else {
                    // An existing media object gets its first value replaced; any further values
                    // are kept.
                    media.setValue(0, mediaValue);
                }
                record.setMedia(media);
            } else {
                ILxMedia media = record.getMedia();
                if (null != media) {
                    media.delete();
                }
            }

            for (IndexType type : IndexType.values()) {
                updateWord(controls.get(type), record.getWord(type.getType(languageDirection)));
            }

            if(record != null) {
                IState.ExtraStatus status = getHideWordMenuItem() ? IState.ExtraStatus.EXCLUDED_FROM_LEARNING :
                        IState.ExtraStatus.NORMAL;

                record.getState().setExtraStatus(status);
            }

            record.save();
        }

        // After the loop, record refers to the last block's record, so update runs once, on that
        // record.
        record.update(1, 0);

        // Search images are added to the persistent count only on a successful save; leaving
        // without saving does not count them.
        saveTimesForGettingImageWithGoogle();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Trims both words of every block and writes them back; for example, "  dog " is shown again
     * as "dog". It stops at the first block where atLeastOneIsEmpty holds, then focuses and
     * scrolls to that block and shows a toast.
     */
    private boolean checkWords() {
        for (int i = 0; i < tvNames.size(); i++) {
            WordItem item = tvNames.get(i);
            HashMap<IndexType, WordControls> controls = item.controls;

            String value1 = controls.get(IndexType.FIRST).word.getText().toString();
            String value2 = controls.get(IndexType.SECOND).word.getText().toString();

            value1 = value1.trim();
            value2 = value2.trim();

            controls.get(IndexType.FIRST).word.setText(value1);
            controls.get(IndexType.SECOND).word.setText(value2);

            if (com.syladex.fc.base.sqlite.impl.Helper.atLeastOneIsEmpty(value1, value2)) {
                controls.get(IndexType.FIRST).word.askFocus();
                scrollToCurrentView(scrollView, layout, item.child);
                SyladexToast.makeText(this,
                        localizer.getString(R.string.toast_message_we_cannot_create_null_word),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * WordControls does not override equals, so this is an identity check against the SECOND side
     * of the last block. An empty list returns false.
     */
    private boolean isLastControl(WordControls controls) {
        if (tvNames != null && tvNames.size() > 0) {
            WordItem item = tvNames.get(tvNames.size() - 1);
            return item.controls.get(IndexType.SECOND).equals(controls);
        } else {
            return false;
        }
    }


    /**
     * Menu implementation
     **/
    private boolean getHideWordMenuItem() {
        return mMenu != null ? mMenu.findItem(R.id.action_hide_word).isVisible() : false;
    }

    /**
     * Keeps the two items mutually exclusive; a missing item is skipped.
     */
    private void setHideWordMenuItem(boolean isHideWordVisible) {
        if (mMenu != null) {
            MenuItem hideWordItem = mMenu.findItem(R.id.action_hide_word);
            MenuItem showWordItem = mMenu.findItem(R.id.action_show_word);
            if(hideWordItem != null) {
                hideWordItem.setVisible(isHideWordVisible);
            }
            if(showWordItem != null) {
                showWordItem.setVisible(!isHideWordVisible);
            }
        }
    }

    private void switchHideWordMenuItem() {
        boolean state = getHideWordMenuItem();
        setHideWordMenuItem(!state);
    }

    /*
     * Save times for getting Google pictures using timer
     */
    private void saveTimesForGettingImageWithGoogle() {
        if(askForGoogleTimes()) {
            mGooleImageTimesCounter.addTimes(mElementsWithGoogleImages.size());
            mGooleImageTimesCounter.save();
        }
    }

    /*
     * Load times for getting Google pictures using timer
     */
    private void loadTimesForGettingImageWithGoogle() {
        if(askForGoogleTimes()) {
            mGooleImageTimesCounter.load();
        }
    }

    /**
     * Because the collection is a set, an element counts once no matter how many search images it
     * receives.
     */
    private void increaseTimesForGettingImageWithGoogle(ImageViewElement parent) {
        if(askForGoogleTimes()) {
            if(!mElementsWithGoogleImages.contains(parent)) {
                mElementsWithGoogleImages.add(parent);
            }
        }
    }

    /**
     * If the element held a session search image, it simply leaves the set. Otherwise one is taken
     * off the persistent count, never going below zero. For example, a count of 2 with the element
     * not in the set becomes 1.
     */
    private void decreaseTimesForGettingImageWithGoogle(ImageViewElement parent) {
        if(askForGoogleTimes()) {
            if(mElementsWithGoogleImages.contains(parent)) {
                mElementsWithGoogleImages.remove(parent);
            } else {
                if(mGooleImageTimesCounter.getTimes() > 0) {
                    mGooleImageTimesCounter.subTimes(1);
                }
            }
        }
    }

    /**
     * Free users are allowed while the stored count plus the session set stays below 3. For
     * example, 1 stored plus 1 in the set gives 2, which is allowed; 2 plus 1 gives 3, which is
     * refused. Premium users are always allowed.
     */
    private boolean canGetImageWithGoogle() {
        if(askForGoogleTimes()) {
            return (mGooleImageTimesCounter.getTimes() + mElementsWithGoogleImages.size()) < 3;
        } else {
            return true;
        }
    }

    /**
     * True for non-premium users, who are the only ones whose search images are counted.
     */
    private boolean askForGoogleTimes() {
        return !ActivitiesHelper.isPremiumVersion(getActivity());
    }

    /**
     * Finds the block that owns the element by identity and asks it for the search string. Returns
     * null when no block owns the element.
     */
    private String getSearchStringForGoogleImage(ImageViewElement element) {
        if(element != null) {
            for(WordItem item : tvNames) {
                if(item.contains(element)) {
                    return item.getSearchStringForGoogle(element);
                }
            }
        }
        return null;
    }
}
