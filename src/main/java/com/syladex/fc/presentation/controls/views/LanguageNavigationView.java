/*
 * A compound view that shows the two language names of a selected language pair with a direction
 * button between them. The user picks a pair from a popup list or flips the direction. Its state
 * is the list of pairs loaded from the database by update(boolean), the index of the chosen pair
 * (-1 for none), a direction flag and a display mode. setSelection does nothing until
 * update(boolean) has filled the list. User changes refresh the texts through update() and then
 * notify the registered listeners in a later message posted to the view.
 */
package com.syladex.fc.presentation.controls.views;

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
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper;
import com.syladex.fc.presentation.controls.interfaces.LanguageChangeListener;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupListDialog;
import com.syladex.fc.presentation.enums.DialogResultType;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.viewadapter.languages.LanguageNavigationAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util2.AppUtilsKt;

import app.util2.Logger;

import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;

public class LanguageNavigationView extends LinearLayout {

    public enum Component {
        NONE, FIRST_SPINNER, DIRECTION_BUTTON, SECOND_SPINNER
    }

    /**
     * Ids 1 and 2 are the values read from the mode XML attribute; getById returns null for any
     * other id.
     */
    public enum Mode {
        FULL(1), SHORT(2);

        private int id;

        private Mode(int id) {
            this.id = id;
        }

        public static int getId(Mode mode) {
            return mode.id;
        }

        public static Mode getById(int id) {
            for (Mode mode : values()) {
                if (mode.id == id) {
                    return mode;
                }
            }
            return null;
        }
    }

    private Mode _mode = Mode.FULL;

    /**
     * A set, so registering the same listener twice still notifies it once; dispatch order follows
     * the HashSet and is unspecified.
     */
    private final Set<LanguageChangeListener> mListeners = new HashSet<>();
    private ImageButton mImageButtonDirection;
    private TextView mTextViewFirstLanguage;
    private TextView mTextViewSecondLanguage;

    private boolean mDirection = false;
    /**
     * Index into mLanguagePairs, or -1 when no pair is chosen; every lookup checks it is not
     * negative first.
     */
    private int mCurrentLanguagePairId = -1;
    private final List<LanguagePair2> mLanguagePairs = new ArrayList<>();
    private MainApplication mMainApplication = null;

    public LanguageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LanguageNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public LanguageNavigationView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrSet) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated into this view itself, so the findViewById calls below can
            // only succeed after it.
            inflater.inflate(R.layout.partial_language_navigation_view, this);

            if (attrSet != null) {
                initAttrs(attrSet);
            }

            mTextViewFirstLanguage = (TextView) findViewById(R.id.textview_first_language);
            mTextViewFirstLanguage.setOnClickListener(this::showFirstLanguageDialog);

            mTextViewSecondLanguage = (TextView) findViewById(R.id.textview_second_language);
            mTextViewSecondLanguage.setOnClickListener(this::showSecondLanguageDialog);

            mImageButtonDirection = (ImageButton) findViewById(R.id.imagebutton_direction);
            mImageButtonDirection.setOnClickListener(this::onDirectionButtonClicked);

            // Any exception from inflation or casts is logged and ends init, leaving later fields
            // as they were.
            mMainApplication = (MainApplication) context.getApplicationContext();
        } catch (Exception e) {
            Logger.logError("init", e);
            return;
        }
    }

    /**
     * Walks the chain of ContextWrapper base contexts until it finds an Activity, because a view's
     * context can be a wrapper around one. Returns null if none is found.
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

    private LanguageHelper getLanguageHelper() {
        return ((MainApplication) getContext().getApplicationContext()).getProvider().getInfrastructure().getHelpers().getLanguageHelper();
    }

    private void initAttrs(AttributeSet attrSet) {
        TypedArray a = getContext().obtainStyledAttributes(attrSet, R.styleable.LanguageNavigationView);

        _mode = Mode.getById(a.getColor(R.styleable.LanguageNavigationView_mode, Mode.getId(Mode.FULL)));

        a.recycle();
    }

    private boolean isFullMode() {
        return _mode.equals(Mode.FULL);
    }

    private void showFirstLanguageDialog(View view) {
        showPopupListDialog(Component.FIRST_SPINNER);
    }

    private void showSecondLanguageDialog(View view) {
        showPopupListDialog(Component.SECOND_SPINNER);
    }

    private void onDirectionButtonClicked(View view) {
        onChangeDirection();
    }

    /**
     * Only an OK result changes anything; its itemId is used directly as an index into
     * mLanguagePairs.
     */
    private void handlePopupResult(SyladexPopupListDialog.DialogResult data) {
        if (data.type.equals(DialogResultType.OK)) {
            onChangeLanguage(data.itemId);
        }
    }

    /**
     * Posting defers the callbacks until after the current click or dialog handling has returned,
     * so listeners see the texts update() already set.
     */
    private void notifyLangChanged(Component componentType) {
        this.post(() -> {
            dispatchLangChangedToListeners(componentType);
        });
    }

    private void dispatchLangChangedToListeners(Component componentType) {
        for (LanguageChangeListener listener : mListeners) {
            listener.onLangChanged(componentType);
        }
    }

    private void onChangeDirection() {
        // Flipping is ignored while no pairs are loaded or none is selected.
        if (!AppUtilsKt.isEmptyCollection(mLanguagePairs) && mCurrentLanguagePairId >= 0) {
            mDirection = !mDirection;
            update();
            notifyLangChanged(Component.DIRECTION_BUTTON);
        }
    }

    private void onChangeLanguage(int itemIndex) {
        // Choosing the pair that is already selected does nothing. For example, with index 2
        // selected, picking 2 sends no notice, while picking 0 updates the texts. FIRST_SPINNER is
        // reported whichever text view opened the dialog.
        if (itemIndex >= 0 && mCurrentLanguagePairId != itemIndex) {
            mCurrentLanguagePairId = itemIndex;
            update();
            notifyLangChanged(Component.FIRST_SPINNER);
        }
    }

    private void update() {
        boolean fullMode = _mode.equals(Mode.FULL);
        // When nothing is selected the texts are left untouched. In short mode the compound
        // drawables of both text views are also removed.
        if (!AppUtilsKt.isEmptyCollection(mLanguagePairs) && mCurrentLanguagePairId >= 0) {
            LanguagePair2 languagePair = mLanguagePairs.get(mCurrentLanguagePairId);

            mTextViewFirstLanguage.setText(getLanguageHelper().getLanguageName(languagePair, IndexType.FIRST, mDirection, fullMode));
            mTextViewSecondLanguage.setText(getLanguageHelper().getLanguageName(languagePair, IndexType.SECOND, mDirection, fullMode));
            if (!fullMode) {
                mTextViewFirstLanguage.setCompoundDrawables(null, null, null, null);
                mTextViewSecondLanguage.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    private void showPopupListDialog(Component componentType) {
        try {
            // The adapter gets the full list and current direction; the selected pair, if any, is
            // marked so the list can show it.
            LanguageNavigationAdapter languageNavigationAdapter = new LanguageNavigationAdapter(getContext(), mLanguagePairs, mDirection);

            if (mCurrentLanguagePairId >= 0) {
                languageNavigationAdapter.setMarkedItem(mLanguagePairs.get(mCurrentLanguagePairId));
            }

            SyladexPopupListDialog.Builder<LanguageNavigationAdapter> dlgBuilder = new SyladexPopupListDialog.Builder<LanguageNavigationAdapter>(this.getActivity(), languageNavigationAdapter)
                    .setAnchorView(this)
                    .setWidthRestrictionCoeff(AppUtilsKt.getResourceValue(getContext(), R.dimen.popupGameModeDialogSize).getFloat())
                    .setAnchorHorizontalAlignment(isFullMode() ? Gravity.CENTER_HORIZONTAL : (getLanguageHelper().isGUIRTL() ? Gravity.START : Gravity.END))
                    .setModal(false)
                    .setDimLevel(0.6f)
                    .showCancelButton(false)
                    .setResultListener(this::handlePopupResult);
            dlgBuilder.show();
        } catch (Exception e) {
            Logger.logError("showPopupListDialog", e);
            return;
        }
    }

    public void addListener(LanguageChangeListener listener) {
        mListeners.add(listener);
    }

    /**
     * Returns null for NONE, and for every component if inflation failed in init.
     */
    public View getComponent(Component componentType) {
        switch (componentType) {
            case FIRST_SPINNER:
                return mTextViewFirstLanguage;
            case SECOND_SPINNER:
                return mTextViewSecondLanguage;
            case DIRECTION_BUTTON:
                return mImageButtonDirection;
            default:
                break;
        }
        return null;
    }

    public LanguagePair2 getSelection() {
        if (!AppUtilsKt.isEmptyCollection(mLanguagePairs)) {
            if (mCurrentLanguagePairId >= 0) {
                // A new LanguagePair2 is built from the stored one, and only its reversed flag is
                // set to the current direction. Returns null when the list is empty or nothing is
                // selected.
                LanguagePair2 result = new LanguagePair2(mLanguagePairs.get(mCurrentLanguagePairId));
                result.reversed = mDirection;
                return result;
            }
        }
        return null;
    }

    public void setSelection(LanguagePair2 languagePair) {
        if (!AppUtilsKt.isEmptyCollection(mLanguagePairs)) {
            // An unmatched pair sets the index to -1, and update() then leaves the old texts
            // showing. The passed pair's reversed flag does not change mDirection.
            mCurrentLanguagePairId = indexOfPair(languagePair);
            update();
        }
    }

    /**
     * Reloads the pairs and leaves the texts as they are. The selected pair is looked up again in
     * the new list; if it is not there, nothing is selected.
     */
    public void update(boolean reversed) {
        mDirection = reversed;
        // The previous pair is captured before clearing, because the old index is meaningless in
        // the new list. A pair at index 3 before the reload that now sits at index 1 becomes index
        // 1. The texts change only on a later update() call from setSelection or a user action.
        LanguagePair2 previous = mCurrentLanguagePairId >= 0 ? mLanguagePairs.get(mCurrentLanguagePairId) : null;
        mLanguagePairs.clear();

        mLanguagePairs.addAll(mMainApplication.getDependencies().getData().getSources().getDataBaseSource().getDataBase().getLanguagePairs());
        mCurrentLanguagePairId = previous != null ? indexOfPair(previous) : -1;
    }

    /**
     * The index of the last stored pair with both languages of the given one, or -1.
     */
    private int indexOfPair(LanguagePair2 languagePair) {
        int index = -1;
        for (int i = 0; i < mLanguagePairs.size(); i++) {
            // The loop does not stop at a match, so a later matching entry replaces an earlier
            // one.
            if (mLanguagePairs.get(i).containsBoth(languagePair.getFirst(), languagePair.getSecond())) {
                index = i;
            }
        }
        return index;
    }
}
