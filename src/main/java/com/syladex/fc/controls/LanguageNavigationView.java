/*
 * Shows the selected language pair as two tappable labels with a direction button between them,
 * and lets the user pick another pair from a popup list. Pairs are loaded from the application's
 * database list by update(boolean), and the selection is kept as an index into that list. Tapping
 * a label opens the popup, and an OK result there changes the index, redraws the labels and
 * notifies the registered listeners. The direction button flips the direction, redraws and
 * notifies in the same way. Listener calls are posted, so they run after the triggering handler
 * returns.
 */
package com.syladex.fc.controls;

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

import b2.f_2;
import b2.j_2;
import b2.n_2;

import com.syladex.fc.R;
import com.syladex.fc.controls.interfaces.LanguageChangeListener;
import com.syladex.fc.dialogs.DialogResultType;
import com.syladex.fc.dialogs.SyladexPopupListDialog;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.main.application.MainApplication;
import com.syladex.fc.viewadapter.languages.LanguageNavigationAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import v2.a_2;

public class LanguageNavigationView extends LinearLayout {

    /**
     * Identifies which part of the view a change came from, or which child getComponent returns;
     * NONE maps to no view.
     */
    public enum Component {
        NONE,
        FIRST_SPINNER,
        DIRECTION_BUTTON,
        SECOND_SPINNER
    }

    /**
     * Display style read from the layout attribute; each constant carries the integer id that the
     * attribute stores.
     */
    public enum Mode {
        FULL(1),
        SHORT(2);

        private int id;

        Mode(int id) {
            this.id = id;
        }

        static int getId(Mode m) {
            return m.id;
        }

        /**
         * Linear search over the constants, so an id with no match yields null: 1 gives FULL, 2
         * gives SHORT and 3 gives null.
         */
        static Mode getById(int val) {
            for (Mode m : Mode.values()) {
                if (m.id == val) {
                    return m;
                }
            }
            return null;
        }
    }

    private Mode _mode = Mode.FULL;

    private final Set<LanguageChangeListener> mListeners = new HashSet<>();
    private TextView mTextViewFirstLanguage;
    private TextView mTextViewSecondLanguage;
    private ImageButton mImageButtonDirection;

    /**
     * The two values select the two reading directions passed to LanguageHelper, the adapter and
     * the selection returned by getSelection.
     */
    private boolean mDirection = false;
    /**
     * Index into mLanguagePairs of the selected pair, or -1 when none; it only means something for
     * the current list contents.
     */
    private int mCurrentLanguagePairId = -1;

    private final List<f_2> mLanguagePairs = new ArrayList<>();

    private MainApplication mMainApplication = null;


    public LanguageNavigationView(Context context) {
        super(context);
        init(context, null);
    }

    public LanguageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LanguageNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Unwraps base contexts one ContextWrapper at a time until an Activity is found, and returns
     * null if the chain ends first; the popup builder is given this result.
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

    /**
     * Any exception skips the remaining steps, so later children may stay unbound and
     * mMainApplication may stay null; the exception is passed to v2.f_2.c instead of propagating.
     */
    private void init(Context context, AttributeSet attrs) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates the layout with this view as its parent, so the child ids looked up below
            // resolve inside it.
            inflater.inflate(2131558669, this);

            if (attrs != null) {
                initAttrs(attrs);
            }

            mTextViewFirstLanguage = findViewById(R.id.language_navigation_tv_first_lang);
            mTextViewFirstLanguage.setOnClickListener((view)-> {
                showPopupListDialog(Component.FIRST_SPINNER);
            });
            mTextViewSecondLanguage = findViewById(R.id.language_navigation_tv_second_lang);
            mTextViewSecondLanguage.setOnClickListener((view)-> {
                showPopupListDialog(Component.SECOND_SPINNER);
            });
            mImageButtonDirection = findViewById(R.id.language_navigation_button_direction);
            mImageButtonDirection.setOnClickListener((v)-> onChangeDirection());

            mMainApplication = MainApplication.Companion.getApplication();

        } catch(Exception ex) {
            v2.f_2.c("init", ex);
        }
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LanguageNavigationView);
        // Attribute index 0 is read as an integer, with FULL's id (1) as the default, then mapped
        // back to a Mode; a stored 2 gives SHORT.
        Mode mod = Mode.getById(a.getColor(0, Mode.getId(Mode.FULL)));
        this._mode = mod;
        a.recycle();
    }

    private boolean isFullMode() {
        return this._mode.equals(Mode.FULL);
    }

    private void notifyLangChanged(Component comp) {
        // Posting defers the callbacks to the view's message queue, so listeners see the state
        // only after the caller has finished; HashSet iteration gives no fixed listener order.
        LanguageNavigationView.this.post(()->{
            for (LanguageChangeListener listener : mListeners) {
                listener.onLangChanged(comp);
            }
        });
    }

    private void onChangeDirection() {
        mDirection = !mDirection;
        update();
        notifyLangChanged(Component.DIRECTION_BUTTON);
    }

    private void onChangeLanguage(int languagePairId) {
        // Negative ids and reselecting the current pair are ignored, so neither causes a redraw or
        // a notification; every accepted change is reported as FIRST_SPINNER.
        if (languagePairId >= 0 && mCurrentLanguagePairId != languagePairId) {
            mCurrentLanguagePairId = languagePairId;
            update();
            notifyLangChanged(Component.FIRST_SPINNER);
        }
    }

    private void showPopupListDialog(Component callerComponent) {
        try {
            // The adapter gets the current direction so its rows match the labels, and the current
            // pair, if there is one, is marked.
            LanguageNavigationAdapter adapter = new LanguageNavigationAdapter(getContext(), mLanguagePairs, mDirection);
            if (mCurrentLanguagePairId >= 0) {
                f_2 lang = mLanguagePairs.get(mCurrentLanguagePairId);
                adapter.setMarkedItem(lang);
            }

            // Anchored to this whole view: in full mode the popup is centred, and in short mode it
            // is aligned to the start edge for right-to-left interfaces and to the end edge
            // otherwise.
            new SyladexPopupListDialog.Builder<>(getActivity(), adapter)
                    .setAnchorView(this)
                    .setWidthRestrictionCoeff(a_2.a.U(getContext(), 2131166111).
                            getFloat())
                    .setAnchorHorizontalAlignment(isFullMode() ? Gravity.CENTER_HORIZONTAL :
                            LanguageHelper.isGUIRTL() ? Gravity.START : Gravity.END)
                    .setModal(false)
                    .setDimLevel(a_2.a.U(getContext(), 2131166107).getFloat())
                    .setResultListener((res) -> {
                        if (res.type.equals(DialogResultType.OK)) {
                            // The item id is used directly as an index into mLanguagePairs, so the
                            // adapter's ids have to match list positions.
                            onChangeLanguage(res.itemId);
                        }})
                    .show();

        } catch (Exception ex) {
            v2.f_2.c("showPopupListDialog", ex);
        }
    }

    /**
     * Reloads the pairs and sets the direction without redrawing the labels. The selected pair is
     * looked up again in the new list; if it is not there, nothing is selected.
     */
    public void update(boolean direction) {
        this.mDirection = direction;

        // The selected pair has to be fetched before clear(), because the old index refers to the
        // old list; for example, a pair at index 2 that now sits first becomes index 0.
        f_2 previous = mCurrentLanguagePairId >= 0 ? mLanguagePairs.get(mCurrentLanguagePairId) : null;

        mLanguagePairs.clear();

        // Relies on mMainApplication having been set in init().
        mLanguagePairs.addAll(mMainApplication.getDataBaseList().getLanguagePairs());

        mCurrentLanguagePairId = previous != null ? indexOfPair(previous) : -1;
    }

    private void update() {
        final boolean isFullMode = this._mode.equals(Mode.FULL);
        // Labels are rewritten only when a_2.a.l0 reports false for the list and a pair is
        // selected; otherwise they keep their previous text.
        if (!a_2.a.l0(mLanguagePairs)
                && mCurrentLanguagePairId >= 0) {
            f_2 lang = mLanguagePairs.get(mCurrentLanguagePairId);
            mTextViewFirstLanguage.setText(LanguageHelper.getLanguageName(lang, j_2.FIRST,
                    mDirection, isFullMode));
            mTextViewSecondLanguage.setText(LanguageHelper.getLanguageName(lang, j_2.SECOND,
                    mDirection, isFullMode));
            // Short mode removes the compound drawables from both labels on every redraw.
            if (!isFullMode) {
                mTextViewFirstLanguage.setCompoundDrawables(null, null, null, null);
                mTextViewSecondLanguage.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    public void addListener(LanguageChangeListener listener) {
        mListeners.add(listener);
    }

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

    public f_2 getSelection() {
        if (!a_2.a.l0(mLanguagePairs)
                && mCurrentLanguagePairId >= 0) {
            // Builds a new n_2 from the stored pair and applies the current direction to it
            // through V, so V is never called on the list element itself.
            f_2 selection = new n_2(mLanguagePairs.get(mCurrentLanguagePairId));
            selection.V(mDirection);
            return selection;
        }

        return null;
    }

    public void setSelection(f_2 selection) {
        // Does nothing when a_2.a.l0 reports true for the list.
        if (a_2.a.l0(mLanguagePairs)) {
            return;
        }

        // A selection matching no pair leaves nothing selected.
        mCurrentLanguagePairId = indexOfPair(selection);
        // Unlike a choice made in the popup, this redraws but notifies no listener.
        update();
    }

    /**
     * The index of the last stored pair with both languages of the given one, or -1.
     */
    private int indexOfPair(f_2 pair) {
        int index = -1;
        // The loop does not stop at a match, so duplicate pairs resolve to the highest matching
        // index.
        for (int i = 0; i < mLanguagePairs.size(); ++i) {
            if (mLanguagePairs.get(i).F(pair.C0(), pair.s1())) {
                index = i;
            }
        }
        return index;
    }
}
