/*
 * List adapter showing records as two-sided rows, each side with a word and an optional bracketed
 * transcription, plus a tappable speak area. onGetView binds rows from ItemData and stores the
 * bound item and this adapter in the row's ItemView, so the tap handler set up once in init can
 * call onSpeak later. Speaking needs both the ISpeakable passed to the constructor and a language
 * set through setSpeakButton, which also decides whether getView shows the speak icon.
 */
package com.syladex.fc.viewadapter;

import H2.a_2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.IId;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IWord;
import com.syladex.fc.helpers.LanguageHelper;
import com.syladex.fc.interfaces.ISpeakable;
import com.syladex.fc.preferences.PreferenceParams;
import com.syladex.fc.viewadapter.base.ListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import n2.e_2;
import n2.g_2;
import n2.j_2;

public class DictionaryRecordAdapter extends ListViewAdapter<DictionaryRecordAdapter.ItemData, DictionaryRecordAdapter.ItemView> {
    /**
     * Holds one row's views; init fills items so that j_2.FIRST and j_2.SECOND each map to that
     * side's text and transcription views.
     */
    public static class ItemView implements ListViewAdapter.ItemView
    {
        LinearLayout layout;
        ImageView imageViewSay;
        LinearLayout linearLayoutSayArea;
        DictionaryRecordAdapter.ItemData info;
        DictionaryRecordAdapter adapter;
        View view;
        HashMap<j_2, ItemView.Item> items = new HashMap<>();

        static class Item
        {
            TextView word;
            TextView transcr;

            public Item(TextView wordView, TextView txtView)
            {
                this.word = wordView;
                this.transcr = txtView;
            }
        }


        @Override
        public View getView() {
            return view;
        }

        @Override
        public void init(View view, int position) {
            items.put(j_2.FIRST, new Item(
                    (TextView)view.findViewById(R.id.dictionaryRecordItem_text_text_1),
                    (TextView)view.findViewById(R.id.dictionaryRecordItem_text_transcr_1)));
            items.put(j_2.SECOND, new Item(
                    (TextView)view.findViewById(R.id.dictionaryRecordItem_text_text_2),
                    (TextView)view.findViewById(R.id.dictionaryRecordItem_text_transcr_2)));
            layout = (LinearLayout) view.findViewById(R.id.dictionaryRecordItem_linearLayout_background);
            imageViewSay = (ImageView) view.findViewById(R.id.dictionaryRecordItem_imageView_say);
            linearLayoutSayArea = (LinearLayout) view.findViewById(R.id.dictionaryRecordItem_linearLayout_say);
            final ItemView self = this;
            // The handler is registered once and reads info and adapter at tap time, so it acts on
            // whatever setInfo stored last and does nothing before the first bind.
            linearLayoutSayArea.setOnClickListener((View v) -> {
                if (self.adapter != null && self.info != null) {
                    self.adapter.onSpeak(self.info);
                }
            });
            this.view = view;
        }

        public void setInfo(DictionaryRecordAdapter adapter, DictionaryRecordAdapter.ItemData info)
        {
            this.info = info;
            this.adapter = adapter;
        }
    }

    /**
     * Record to show plus a direction flag; onGetView hands direction to each side's k and uses
     * the result to pick the word shown on that side.
     */
    public static class ItemData extends ListViewAdapter.ItemData
    {
        public IRecord record;
        public g_2 languagePair;
        public boolean direction;

        public ItemData(IRecord record, boolean direction, boolean isChecked) {
            super(isChecked);
            this.direction = direction;
            this.record = record;
        }
    }

    private boolean goInsideMode;
    private ListView parent;
    private ISpeakable speakableObject;
    private ViewGroup group;
    private boolean speakButton;
    private e_2 mSpeakButtonLanguage;

    /**
     * Starts with the speak icon visible but no speak language, so taps do nothing until
     * setSpeakButton supplies one.
     */
    public DictionaryRecordAdapter(Context context, ListView parent, ISpeakable speakableObject) throws ClassNotFoundException {
        super(context, ItemView.class.getName(), R.layout.dictionary_list_item);
        this.goInsideMode = false;
        this.group = null;
        this.speakButton = true;
        this.mSpeakButtonLanguage = null;
        this.parent = parent;
        this.speakableObject = speakableObject;
    }

    @Override
    protected void onGetView(int position, DictionaryRecordAdapter.ItemView holder) {
        // Read on every bind, so a change to this preference shows up as rows are rebound.
        boolean colorizedWord = PreferenceParams.getInstance().getParamBoolean(PreferenceParams.Types.COLORIZED_WORD_IN_GENDER_COLOR);
        ItemData item = getItem(position);
        if (item != null) {
            for (j_2 side: j_2.values()) {
                IWord curr = item.record.getWord(side.k(item.direction));
                e_2 language = curr.getLanguage();
                CharSequence ñtext = LanguageHelper.createWordWithGender(getContext(),
                        curr.getWord(),
                        curr.getGenders(),
                        LanguageHelper.excludeGenderFromShowing(language), language, colorizedWord);
                ItemView.Item holderText = holder.items.get(side);
                if (holderText != null) {
                    holderText.word.setText(ñtext);
                    // The transcription view is hidden when a_2.a.k0 is true for the text;
                    // otherwise it shows the text in brackets, so abc becomes [abc].
                    holderText.transcr.setVisibility(a_2.a.k0(curr.getTranscription()) ? View.GONE : View.VISIBLE);
                    if (!a_2.a.k0(curr.getTranscription()))
                        holderText.transcr.setText(String.format("[%s]", curr.getTranscription()));
                }
                // Links the row to this item so a later tap on the speak area speaks it.
                holder.setInfo(this, item);
            }
        }
    }

    public void addItem(IRecord record, boolean direction, boolean isChecked) {
        addItem(new ItemData(record, direction, isChecked));
    }

    /**
     * Returns -1, boxed, when there is no item at the position.
     */
    public Integer getId(int position) {
        DictionaryRecordAdapter.ItemData itemData = getItem(position);
        if (itemData != null)
            return itemData.record.getId();

        return -1;
    }

    public Integer getParentCategoryId(int position) {
        DictionaryRecordAdapter.ItemData itemData = getItem(position);
        if (itemData != null) {
            IId parentCategory = itemData.record.getParentCategory();
            if (parentCategory != null) return parentCategory.getId();
        }
        return null; // don't serve it as -1
    }

    /**
     * Copies the records of the selected items in the order getSelectedDataItems returns them;
     * with no selection the list is empty.
     */
    public List<IRecord> getSelectedRecords() {
        ArrayList<IRecord> records = new ArrayList<>();
        List<DictionaryRecordAdapter.ItemData> items = getSelectedDataItems();
        for (ItemData item:items) {
            records.add(item.record);
        }
        return records;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        group = parent;
        View view = super.getView(position, convertView, parent);
        ImageView imageViewSay = (ImageView) view.findViewById(R.id.dictionaryRecordItem_imageView_say);
        // Applied on every call, so a setSpeakButton change reaches each row the next time the
        // list asks for it.
        imageViewSay.setVisibility(speakButton ? View.VISIBLE : View.GONE);
        return view;
    }

    public boolean isGoInsideMode() {
        return goInsideMode;
    }

    protected void onSpeak(ItemData item) {
        // Without a listener or a speak language the tap is ignored; a record with no language
        // pair is ignored too.
        if (speakableObject == null || mSpeakButtonLanguage == null) return;

        g_2 languages = item.record.getLanguagePair();
        if (languages != null) {
            // The side comes from the record pair's n0 applied to the speak language; that side's
            // word goes to the listener with false as the flag.
            j_2 sideToSpeak = languages.n0(mSpeakButtonLanguage);
            IWord word = item.record.getWord(sideToSpeak);
            speakableObject.onSpeak(word, false);
        }
    }

    /**
     * Passing null as the language leaves the icon setting alone but stops taps from speaking.
     */
    public void setSpeakButton(boolean isVisible, e_2 language) {
        speakButton = isVisible;
        mSpeakButtonLanguage = language;
    }
}
