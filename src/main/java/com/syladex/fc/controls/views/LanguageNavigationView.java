/*
 * A language pair picker that inflates a layout with two language labels and a direction button,
 * and holds a list of language pairs, an index into that list and a direction flag.
 * update(boolean) loads the pairs from the application's data providers but leaves the labels
 * alone. setSelection, a popup pick or a direction tap then refreshes the labels through update().
 * Tapping either label opens a popup list anchored to this view. An OK result there moves the
 * index, refreshes the labels and notifies registered listeners on a later pass of the UI thread.
 * The mode, read from the XML attributes, chooses between full and short labels and sets the popup
 * alignment.
 */
package com.syladex.fc.controls.views;

import app.util2.Logger;
import U2.ResourceHelper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.controls.interfaces.LanguageChangeListener;
import com.syladex.fc.dialogs.SyladexPopupListDialog;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.main.application.MainApplication;
import com.syladex.fc.presentation.enums.DialogResultType;
import com.syladex.fc.presentation.viewadapter.languages.LanguageNavigationAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import z2.LanguagePair;
import z2.LanguagePairSelection;
import z2.LanguageSide;

public class LanguageNavigationView extends LinearLayout {

    /**
     * Stays FULL for the one-argument constructor, which passes no attributes. Otherwise initAttrs
     * replaces it with the value of the mode attribute.
     */
    private Mode _mode = Mode.FULL;

    /**
     * Names the child a change came from. A popup pick is reported as FIRST_SPINNER, whichever
     * label opened it.
     */
    public enum Component {
        NONE,
        FIRST_SPINNER,
        DIRECTION_BUTTON,
        SECOND_SPINNER
    }

    public enum Mode {
        FULL(1),
        SHORT(2);

        private int id;

        Mode(int id) {
            this.id = id;
        }

        /**
         * Linear search over the two ids, so any value other than 1 or 2 gives null.
         */
        static Mode getById(int id) {
            for (Mode mode : values()) {
                if (mode.id == id) {
                    return mode;
                }
            }

            return null;
        }

        static int toId(Mode mode) {
            return mode.id;
        }
    }

    /**
     * A HashSet, so adding the same listener twice registers it once, and the notification order
     * is not fixed.
     */
    private final Set<LanguageChangeListener> mListeners = new HashSet<>();

    private TextView mTextViewFirstLanguage;
    private TextView mTextViewSecondLanguage;

    private ImageButton mImageButtonDirection;
    /**
     * Fed to the label text, the popup adapter and the returned selection. It is flipped by the
     * direction button and overwritten by update(boolean).
     */
    private boolean mDirection = false;

    /**
     * A position in mLanguagePairs, not a pair id, with -1 meaning nothing is selected. Because it
     * is a position, it is recomputed whenever the list is reloaded.
     */
    private int mCurrentLanguagePairId = -1;
    private final List<LanguagePair> mLanguagePairs = new ArrayList<>();

    private MainApplication mMainApplication = null;

    public LanguageNavigationView(Context context) {
        super(context);
        init(context, null);
    }

    public LanguageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LanguageNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity turns up. It returns null when the chain
     * holds none, for example when the view was built with an application context.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void init(Context context, AttributeSet attrs) {
        // One exception anywhere here is logged and skips every later step, leaving the remaining
        // fields null.
        try {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with this view as the root attaches the layout's children to it, which
            // lets the findViewById calls below find them.
            layoutInflater.inflate(R.layout.partial_language_navigation_view, this);

            if (attrs != null) {
                initAttrs(attrs);
            }

            mTextViewFirstLanguage = findViewById(R.id.textview_first_language);
            mTextViewFirstLanguage.setOnClickListener(v -> showPopupListDialog(Component.FIRST_SPINNER));

            mTextViewSecondLanguage = findViewById(R.id.textview_second_language);
            mTextViewSecondLanguage.setOnClickListener(v -> showPopupListDialog(Component.SECOND_SPINNER));

            mImageButtonDirection = findViewById(R.id.imagebutton_direction);
            mImageButtonDirection.setOnClickListener(v -> onChangeDirection());

            mMainApplication = MainApplication.Companion.getApplication();
        } catch (Exception exc) {
            Logger2.logError("init", exc);
        }
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LanguageNavigationView);
        // An attribute value of 2 selects SHORT, and a missing attribute falls back to FULL's id
        // of 1.
        _mode = Mode.getById(typedArray.getColor(R.styleable.LanguageNavigationView_mode, Mode.toId(Mode.FULL)));
        typedArray.recycle();
    }

    private boolean isFullMode() {
        return _mode.equals(Mode.FULL);
    }

    private void notifyLangChanged(Component component) {
        // Posting delays the listener calls until the current click or dialog callback has
        // returned and the labels have already been updated.
        post(() -> {
            for (LanguageChangeListener listener : mListeners) {
                listener.onLangChanged(component);
            }
        });
    }


    private void onChangeDirection() {
        mDirection = !mDirection;
        update();

        notifyLangChanged(Component.DIRECTION_BUTTON);
    }

    private void onChangeLanguage(int languagePairId) {
        // Negative ids and a re-pick of the current pair are ignored, so listeners hear only real
        // changes. The id is used directly as an index into mLanguagePairs.
        if (languagePairId >= 0 && mCurrentLanguagePairId != languagePairId) {
            mCurrentLanguagePairId = languagePairId;
            update();
            notifyLangChanged(Component.FIRST_SPINNER);
        }
    }

    private void showPopupListDialog(Component component) {
        try {
            // A fresh adapter is built on every tap, so the items follow the current list and
            // direction, with the selected pair marked.
            LanguageNavigationAdapter adapter = new LanguageNavigationAdapter(this.getContext(), mLanguagePairs, mDirection);
            if (mCurrentLanguagePairId >= 0) {
                adapter.setMarkedItem(mLanguagePairs.get(mCurrentLanguagePairId));
            }

            new SyladexPopupListDialog.Builder<LanguageNavigationAdapter>(getActivity(), adapter)
                    .setAnchorView(this)
                    .setWidthRestrictionCoeff(ResourceHelper.INSTANCE.getTypedValue(getContext(), R.dimen.popupGameModeDialogSize).getFloat())
                    .setAnchorHorizontalAlignment(isFullMode() ? Gravity.CENTER_HORIZONTAL : LanguageHelper.isGUIRTL() ? Gravity.START : Gravity.END)
                    .setModal(false)
                    .setDimLevel(0.6f)
                    .showCancelButton(false)
                    .setResultListener(dialogResult -> {
                        // Any result other than OK leaves the selection unchanged.
                        if (dialogResult.type.equals(DialogResultType.OK)) {
                            onChangeLanguage(dialogResult.itemId);
                        }
                    })
                    .show();
        } catch (Exception exc) {
            Logger2.logError("showPopupListDialog", exc);
        }

    }

    private void update() {
        final boolean isFullMode = _mode.equals(Mode.FULL);
        // With an empty list or no selection, the labels keep whatever text they had before.
        if (!ResourceHelper.INSTANCE.isEmpty(mLanguagePairs) && mCurrentLanguagePairId >= 0) {
            LanguagePair current = mLanguagePairs.get(mCurrentLanguagePairId);
            mTextViewFirstLanguage.setText(
                    LanguageHelper.getLanguageName(current, LanguageSide.FIRST, mDirection, isFullMode));

            mTextViewSecondLanguage.setText(
                    LanguageHelper.getLanguageName(current, LanguageSide.SECOND, mDirection, isFullMode));

            // Short mode strips the labels' compound drawables after each refresh.
            if (!isFullMode) {
                mTextViewFirstLanguage.setCompoundDrawables(null, null, null, null);
                mTextViewSecondLanguage.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    public void addListener(LanguageChangeListener listener) {
        mListeners.add(listener);
    }

    /**
     * Returns null for NONE. It also returns null for any view whose lookup in init never ran.
     */
    public View getComponent(Component component) {
        switch (component) {
            case FIRST_SPINNER:
                return mTextViewFirstLanguage;
            case SECOND_SPINNER:
                return mTextViewSecondLanguage;
            case DIRECTION_BUTTON:
                return mImageButtonDirection;
            case NONE:
            default:
                return null;

        }
    }

    public LanguagePair getSelection() {
        if (!ResourceHelper.INSTANCE.isEmpty(mLanguagePairs) && mCurrentLanguagePairId >= 0) {
            // setDirection is called on the LanguagePairSelection that is returned, never on the
            // element stored in the list.
            LanguagePair languagePair = new LanguagePairSelection(mLanguagePairs.get(mCurrentLanguagePairId));
            languagePair.setDirection(mDirection);
            return languagePair;
        }

        return null;
    }

    public void setSelection(LanguagePair languagePair) {
        // On an empty list the call does nothing, so a selection made before update(boolean) has
        // loaded the pairs is dropped. A pair that is missing from a loaded list sets the index to
        // -1.
        if (!ResourceHelper.INSTANCE.isEmpty(mLanguagePairs)) {
            mCurrentLanguagePairId = indexOfPair(languagePair);
            update();
        }
    }

    /**
     * Reloads the pairs and stores the direction but does not refresh the labels. The selected
     * pair is looked up again in the new list; if it is not there, nothing is selected.
     */
    public void update(boolean direction) {
        mDirection = direction;
        // The old pair is captured before the list is cleared, because the stale index would
        // otherwise point into the new list.
        LanguagePair previous = mCurrentLanguagePairId >= 0 ? mLanguagePairs.get(mCurrentLanguagePairId) : null;
        mLanguagePairs.clear();
        // Relies on init having set mMainApplication.
        mLanguagePairs.addAll(mMainApplication.getGeneralProvider().getDataProviders().getSources().getDataBaseList().getLanguagePairs());
        mCurrentLanguagePairId = previous != null ? indexOfPair(previous) : -1;
    }

    /**
     * The index of the last stored pair with both languages of the given one, or -1.
     */
    private int indexOfPair(LanguagePair languagePair) {
        int found = -1;
        // The scan does not stop at the first hit: matches at 1 and 4 return 4. Only the two
        // language ids are compared, so direction plays no part.
        for (int index = 0; index < mLanguagePairs.size(); index++) {
            if (mLanguagePairs.get(index).matches(languagePair.getFirstLanguageId(), languagePair.getSecondLanguageId())) {
                found = index;
            }
        }
        return found;
    }
}
