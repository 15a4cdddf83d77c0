/*
 * Shows dictionary records as rows of two words, each with an optional transcription, plus a speak
 * area. onGetView fills both IndexType sides of a row from the item's record, using the item's
 * direction flag to pick the record slot for each side. getView shows or hides the speak icon.
 * Tapping the speak area sends the bound item to onSpeak, which takes the word in the language set
 * by setSpeakButton and passes it to the ISpeakable.
 */
package com.syladex.fc.presentation.viewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IId;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper;
import com.syladex.fc.infrastructure.preferences.PreferenceParams;
import com.syladex.fc.presentation.features.app.MainApplication;
import com.syladex.fc.presentation.interfaces.ISpeakable;
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util2.AppUtilsKt;

import com.syladex.core.languages.LanguageType;
import com.syladex.fc.base.sqlite.IndexType;
import app.grammar.LanguagePair2;

public class DictionaryRecordAdapter extends ListViewAdapter<DictionaryRecordAdapter.ItemData,
        DictionaryRecordAdapter.ItemView> {
    private boolean goInsideMode = false;

    /**
     * Defaults to true, so the speak icon is visible until setSpeakButton turns it off.
     */
    private boolean speakButton = true;
    private ISpeakable speakableObject;
    /**
     * While null, onSpeak does nothing even if the icon is visible.
     */
    private LanguageType mSpeakButtonLanguage = null;

    /**
     * Looked up through the application object on each call; this requires the application context
     * to be a MainApplication, or the cast fails.
     */
    private LanguageHelper getLanguageHelper() {
        return ((MainApplication) getContext().getApplicationContext()).getProvider().getInfrastructure().getHelpers().getLanguageHelper();
    }

    private PreferenceParams getPreferences() {
        return ((MainApplication) getContext().getApplicationContext()).getProvider().getInfrastructure().getPreferences().getPreferences();
    }

    public DictionaryRecordAdapter(Context context, ISpeakable speakableObject) throws ClassNotFoundException {
        // The base constructor gets the holder class name and the row layout; the declared
        // ClassNotFoundException can only come from this super call.
        super(context, DictionaryRecordAdapter.ItemView.class.getName(), R.layout.item_dictionaryrecord_list);
        this.speakableObject = speakableObject;
    }

    public void addItem(IRecord record, boolean direction, boolean isSubItem) {
        addItem(new DictionaryRecordAdapter.ItemData(record, direction, isSubItem));
    }

    /**
     * Gives -1 when the position has no item.
     */
    public Integer getId(int position) {
        ItemData data = this.getItem(position);
        if (data != null)
            return data.record.getId();
        return -1;
    }

    /**
     * Gives null when there is no item or no parent category, unlike getId, which gives -1.
     */
    public Integer getParentCategoryId(int position) {
        ItemData data = this.getItem(position);
        if (data != null) {
            IId parentCategory = data.record.getParentCategory();
            if (parentCategory != null) {
                return parentCategory.getId();
            }
        }
        return null;
    }


    /**
     * Keeps the order of getSelectedDataItems.
     */
    public List<IRecord> getSelectedRecords() {
        List<IRecord> selectedRecords = new ArrayList<IRecord>();
        List<ItemData> items = getSelectedDataItems();
        for (ItemData data : items) {
            selectedRecords.add(data.record);
        }
        return selectedRecords;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Icon visibility is reapplied on every call, so recycled rows follow the current
        // speakButton value.
        View view = super.getView(position, convertView, parent);
        ((ImageView) view.findViewById(R.id.imageview_say_word)).setVisibility((this.speakButton) ? View.VISIBLE : View.GONE);
        return view;
    }

    public boolean isGoInsideMode() {
        return goInsideMode;
    }

    public void onSpeak(ItemData spokenItem) {
        if (this.speakableObject != null) {
            if (this.mSpeakButtonLanguage != null) {
                LanguagePair2 languagePair = spokenItem.record.getLanguagePair();
                if (languagePair != null) {
                    // getSlotOf maps the chosen speak language to the record's word slot; records
                    // without a language pair are skipped.
                    IWord wordsource = spokenItem.record.getWord(languagePair.getSlotOf(this.mSpeakButtonLanguage));
                    this.speakableObject.onSpeak(wordsource, false);
                }
            }
        }
    }

    public void setSpeakButton(boolean speakButton, LanguageType language) {
        this.speakButton = speakButton;
        this.mSpeakButtonLanguage = language;
    }

    @Override
    public void onGetView(int position, ItemView customView) {
        // Read once per row and shared by both sides.
        boolean isGenderColorize = getPreferences().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR);
        ItemData data = getItem(position);
        if (data != null) {
            for (IndexType side : IndexType.values()) {
                // The item's direction flag goes to getType to choose which record slot fills this
                // display side.
                IWord word = data.record.getWord(side.getType(data.direction));
                LanguageType language = word.getLanguage();
                // The language helper builds the displayed text with gender markers, colored when
                // the preference is on.
                CharSequence sWordWithGender = getLanguageHelper().createWordWithGender(word.getWord(),
                        word.getGenders(),
                        getLanguageHelper().excludeGenderFromShowing(language),
                        language,
                        isGenderColorize);
                ItemView.Item itemView = customView.items.get(side);
                if (itemView != null) {
                    itemView.word.setText(sWordWithGender);
                    // The transcription view is hidden when the text is empty; otherwise it shows
                    // bracketed, so abc appears as [abc].
                    itemView.transcr.setVisibility(AppUtilsKt.isEmptyString(word.getTranscription()) ? View.GONE : View.VISIBLE);
                    if (!AppUtilsKt.isEmptyString(word.getTranscription()))
                        itemView.transcr.setText("[" + word.getTranscription() + "]");
                }
                // Runs once per side, binding the adapter and item so the speak-area click knows
                // which record to speak.
                customView.setInfo(this, data);
            }
        }
    }

    public static class ItemView implements ListViewAdapter.ItemView {

        LinearLayout layout;
        ImageView imageViewSay;
        LinearLayout linearLayoutSayArea;
        /**
         * Filled in init with one entry for FIRST and one for SECOND; onGetView skips a side that
         * has no entry.
         */
        HashMap<IndexType, Item> items = new HashMap<>();
        ItemData info;
        DictionaryRecordAdapter adapter;
        View view;

        public ItemView() {
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void init(View view, int position) {
            items.put(IndexType.FIRST, new ItemView.Item(
                    (TextView) view.findViewById(R.id.textview_firstword),
                    (TextView) view.findViewById(R.id.textview_firstwordtranscription)));
            items.put(IndexType.SECOND, new ItemView.Item(
                    (TextView) view.findViewById(R.id.textview_secondword),
                    (TextView) view.findViewById(R.id.textview_secondwordtranscription)));
            layout = view.findViewById(R.id.linearlayout_recordrow);
            imageViewSay = (ImageView) view.findViewById(R.id.imageview_say_word);
            linearLayoutSayArea = view.findViewById(R.id.linearlayout_say_area);
            // The listener reads adapter and info at click time, so it speaks whichever item was
            // last bound; before setInfo, a click does nothing.
            linearLayoutSayArea.setOnClickListener(button -> {
                if (adapter != null) {
                    if (info != null)
                        adapter.onSpeak(info);
                }
            });
            this.view = view;
        }

        public void setInfo(DictionaryRecordAdapter adapter, ItemData info) {
            this.info = info;
            this.adapter = adapter;
        }


        public static class Item {
            TextView word;
            TextView transcr;

            public Item(TextView wordView, TextView transcrView) {
                word = wordView;
                transcr = transcrView;
            }
        }

    }

    public static class ItemData extends ListViewAdapter.ItemData {
        public IRecord record;
        public LanguagePair2 languagePair;
        /**
         * Passed to IndexType.getType to decide which record slot each display side shows.
         */
        public boolean direction;

        public ItemData(IRecord record, boolean direction, boolean isSubItem) {
            super(isSubItem);
            this.direction = direction;
            this.record = record;
        }
    }

}
