/*
 * Binds sectioned lists of word records to Android list rows. It has three row layouts: word
 * items, expanded section headers and folded section headers. The base SectionedAdapter supplies
 * the row lookup (getItemData), the section stores (mHeaderData, mData), the inflater and the
 * click listener. createView inflates a layout for a type, createViewHolder caches its child
 * views, and fillViewHolder checks that the row data's itemType matches before filling. Header
 * rows toggle their section's fold state. Item rows show both language sides of a record and can
 * forward the second-side word to an ISpeakable.
 */
package com.syladex.fc.viewadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.syladex.fc.R;
import com.syladex.fc.base.sqlite.ILxMedia;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.IndexType;
import com.syladex.fc.interfaces.ISpeakable;
import com.syladex.fc.statistic.sqlite.IState;
import com.syladex.fc.util.Helper;
import android.util.Log;

import java.util.HashMap;

// Row types: 0 - item, 1 - section header, 2 - folded section header
public class SectionedWordAdapter extends SectionedAdapter<SectionedWordAdapter.Info, SectionedWordAdapter.HeaderInfo> {

    /**
     * When true, item rows show and wire the speak button. When false the button is hidden, and
     * rows with no transcription or sample get a compact padding instead. Changes apply only when
     * rows are next filled.
     */
    private boolean mSpeakButton = true;
    /**
     * May stay null, in which case onSpeak does nothing.
     */
    private ISpeakable mSpeakable = null; 

    /**
     * Per-section header data; mAlpha becomes the opacity of every item language block in that
     * section, while folded and checked are kept by the base class.
     */
    public static class HeaderInfo extends ListHeaderInfoInfo {
        public String   mName = null;
        public float    mAlpha = 1.0f;

        public HeaderInfo(String name, float alpha, boolean folded, boolean checked) {
            super(folded,checked);
            mName = name;
            mAlpha = alpha;
        }

    }

    /**
     * One word row; direction is passed with each IndexType to getType to pick which word of the
     * record appears on that side.
     */
    public static class Info extends ListItemInfoHolder {
        public boolean direction;
        public IRecord record;

        public Info(IRecord record, boolean direction, boolean checked) {
            super(checked);
            this.direction = direction;
            this.record = record;
        }
    }

    /**
     * Caches the views of an item row, one Item per language side, so reused rows skip repeated
     * findViewById calls.
     */
    public static class ViewHolder implements ListItemViewHolder {
        /**
         * Views of one language side; a slot the side lacks is null, as FIRST has no speak button
         * and SECOND has no media icon or progress bar.
         */
        class Item {
            LinearLayout  mLinearLayoutParent;
            TextView      word;
            TextView      transcr;
            TextView      mSample;
            ImageView     mImageIndex;
            ProgressBar   mProgressBar;
            ImageView     mImageViewButtonSay;

            public Item (LinearLayout linearLayoutParent, TextView word, TextView transcr, TextView mSample, ImageView mImageIndex, ProgressBar mProgressBar, ImageView mImageViewButtonSay) {
                this.mLinearLayoutParent = linearLayoutParent;
                this.word = word;
                this.transcr = transcr;
                this.mSample = mSample;
                this.mImageIndex = mImageIndex;
                this.mProgressBar = mProgressBar;
                this.mImageViewButtonSay = mImageViewButtonSay;
            }
        }
        
        // Items keyed by language index
        HashMap<IndexType, Item> items  = new HashMap<IndexType, Item>();
        LinearLayout layout;
        /**
         * Padding of the word layout as first inflated, kept so a reused row can be restored after
         * the compact padding was applied to it.
         */
        int[] mLayoutPadding = null;
        View view = null;

        /**
         * Looks up the child views of a freshly inflated item row; position is not used.
         */
        @Override
        public void init(View view, int position){
            // Create Language First
            items.put(IndexType.FIRST, 
                    new Item((LinearLayout)view.findViewById(R.id.first_lang),
                             (TextView)view.findViewById(R.id.wordIndexFirst),
                             (TextView)view.findViewById(R.id.wordTranscrIndexFirst),
                             (TextView)view.findViewById(R.id.wordSampleIndexFirst),                    				 
                             (ImageView)view.findViewById(R.id.wordImageIndexFirst),
                             (ProgressBar)view.findViewById(R.id.progress_bar_first),
                             null)
                    );

            // Create Language Second
            items.put(IndexType.SECOND, 
                    new Item ((LinearLayout)view.findViewById(R.id.second_lang),
                              (TextView)view.findViewById(R.id.wordIndexSecond),
                              (TextView)view.findViewById(R.id.wordTranscrIndexSecond),
                              (TextView)view.findViewById(R.id.wordSampleIndexSecond),
                              null,
                              null,
                              (ImageView)view.findViewById(R.id.image_view_speak))
                    );
            this.layout = (LinearLayout)view.findViewById(R.id.word);
            // Without a word layout the padding stays null and later padding restoration is
            // skipped.
            if (this.layout != null) {
                this.mLayoutPadding = new int[] {layout.getPaddingLeft(), layout.getPaddingTop(), layout.getPaddingRight(), layout.getPaddingBottom()};
            }
            this.view = view;
        }
    }

    /**
     * Holder shared by both header layouts; the folded layout leaves mHeaderName null.
     */
    public static class ViewSectionHeaderHolder  {
        public TextView    mHeaderName;
        public ImageView   mCloseSection;
        public TextView    mWordsNumber;
    }

    
    public SectionedWordAdapter(Context context, IOnItemClickListener listener, ISpeakable speakable) {
        super(context, listener);
        mSpeakable = speakable;
    }
    
    /**
     * Wraps the values in a HeaderInfo and returns whatever the base addSection returns.
     */
    public int addSection(String name, float alpha, boolean folded, boolean checked) {
    	return addSection(new HeaderInfo(name, alpha, folded, checked));
    }

    /**
     * Wraps the record in an Info for the given section and returns the base result.
     */
    public boolean addItem(int sectionId, IRecord record, boolean direction, boolean checked) {
    	return addItem(sectionId, new Info(record, direction, checked));
    }
    
    @Override
    public View createView(int type) {
        // An unknown type returns null; views are inflated without a parent.
        View view = null;
        if (type == 0) {
            // Creates native item
            view = mInflater.inflate(R.layout.record, null);
        } else if (type == 1){
            // Creates native header
            view = mInflater.inflate(R.layout.record_list_section, null);
        } else if (type == 2){
            // Creates native folded header
            view = mInflater.inflate(R.layout.record_list_section_folded, null);
        }
        return view;
    }

    @Override
    public Object createViewHolder(View view, int type) {
        // Type 0 gets a ViewHolder filled by init, types 1 and 2 a header holder; any other type
        // yields null.
        Object holder = null;
        if (type == 0) {
            holder = new ViewHolder();
            ((ViewHolder)holder).init(view, type);
        } else if (type == 1){
            holder = new ViewSectionHeaderHolder();
            ((ViewSectionHeaderHolder)holder).mHeaderName = (TextView)view.findViewById(R.id.lblListHeader);
            ((ViewSectionHeaderHolder)holder).mWordsNumber = (TextView)view.findViewById(R.id.words_number);
            ((ViewSectionHeaderHolder)holder).mCloseSection = (ImageView)view.findViewById(R.id.wordImageIndexSectionClose);
        } else if (type == 2){
            holder = new ViewSectionHeaderHolder();
            ((ViewSectionHeaderHolder)holder).mHeaderName = null;
            ((ViewSectionHeaderHolder)holder).mWordsNumber = (TextView)view.findViewById(R.id.words_number);
            ((ViewSectionHeaderHolder)holder).mCloseSection = (ImageView)view.findViewById(R.id.wordImageIndexSectionClose);
        }
        return holder;
    }    

    @Override
    public void fillViewHolder(Object holder, int type, final int position) {
        // Declared final so the header click listener below reads the row data of this fill.
        final SectionedAdapter<Info, HeaderInfo>.ItemData itemData = getItemData(position);
        if (type == 0){
            if (holder instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder)holder;
                // A view type that disagrees with the row data is logged and reported, and the row
                // is left unfilled.
                if (itemData.itemType != 0) {
                    Log.e(getClass().getName(), "rowType should be TYPE_ITEM");
                    Crashlytics.log(Log.ERROR, "SectionedWordAdapter::getView", "rowType should be TYPE_ITEM");
                    Crashlytics.logException(new Exception());
                } else {
                    fillViewHolder(viewHolder, position);
                }
            }
        } else if ((type == 1) || (type == 2)){
            ViewSectionHeaderHolder viewHolder = (ViewSectionHeaderHolder)holder;
            // The listener is replaced on every fill, so a reused header view always acts on the
            // section it now shows.
            viewHolder.mCloseSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking an expanded header (itemType 1) sets folded to true, and clicking a
                    // folded one (itemType 2) sets it to false. notifyDataSetChanged then rebuilds
                    // the rows so the header switches layout.
                    mHeaderData.get(itemData.sectionId).mFolded = ((itemData.itemType == 1)?true:false);
                    if (null != mListener){
                        mListener.onClick(getSelf(), itemData);
                    }
                    notifyDataSetChanged();
                }
            });
            // The row data's itemType must be a header, and the view type picks the filler. With
            // type 1 but itemType 2, fillSectionHeaderHolder changes nothing because it checks for
            // itemType 1.
            if ((itemData.itemType == 1)||(itemData.itemType == 2)) {
                if (type == 1)
                    fillSectionHeaderHolder(viewHolder, position);
                else 
                    fillFoldedSectionHeaderHolder(viewHolder, position);            
            } else {
                Log.e(getClass().getName(), "rowType should be TYPE_HEADER");
                Crashlytics.log(Log.ERROR, "SectionedWordAdapter::getView", "rowType should be TYPE_HEADER");
                Crashlytics.logException(new Exception());
            }
        }
    }
    
    /**
     * Lets the anonymous click listener pass the adapter itself, since this there is the listener.
     */
    SectionedWordAdapter getSelf() {
        return this;
    }
    
    private void fillSectionHeaderHolder(ViewSectionHeaderHolder viewHolder, int position){
        SectionedAdapter<Info, HeaderInfo>.ItemData itemData = getItemData(position);
        // Errors are logged and reported rather than thrown, so one bad section does not break the
        // whole list.
        try {
            if (itemData.itemType == 1) {

                String name = mHeaderData.get(itemData.sectionId).mName;
                // The count is the size of the section's item list; a section holding 12 words
                // shows "12".
                int count = mData.get(itemData.sectionId).size();
                viewHolder.mWordsNumber.setText(String.valueOf(count));
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "fillSectionHeaderHolder", e);
            Crashlytics.log(Log.ERROR, "SectionedWordAdapter::fillSectionHeaderHolder", e.getMessage());
            Crashlytics.logException(e);
        }
    }
    
    private void fillFoldedSectionHeaderHolder(ViewSectionHeaderHolder viewHolder, int position){
        SectionedAdapter<Info, HeaderInfo>.ItemData itemData = getItemData(position);
        try{
            if (itemData.itemType == 2){
                // Same count as the expanded header, so folding does not hide how many words the
                // section holds.
                int count = mData.get(itemData.sectionId).size();
                viewHolder.mWordsNumber.setText(String.valueOf(count));
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "fillFoldedSectionHeaderHolder", e);
            Crashlytics.log(Log.ERROR, "SectionedWordAdapter::fillFoldedSectionHeaderHolder", e.getMessage());
            Crashlytics.logException(e);
        }
    }
    
    /**
     * Fills both language sides, media icon, progress, speak button and padding; any exception is
     * logged and reported, leaving the row partly filled.
     */
    private void fillViewHolder(ViewHolder viewHolder, final int index) {
        SectionedAdapter<Info, HeaderInfo>.ItemData itemData = getItemData(index);
        try {
            if (itemData.itemType == 0) {
                Info finalInfo = (Info)itemData.info;
                boolean hasMedia = false;
                // Stays true only if no side has a transcription or a sample; it drives the
                // compact padding below.
                boolean bWithoutProperpty = true;
                for (IndexType type : IndexType.values()) {
                    viewHolder.items.get(type).word.setText(finalInfo.record.getWord(type.getType(finalInfo.direction)).getWord());
                    // GONE removes an empty transcription from the layout so it takes no space;
                    // visibility is set both ways because views are reused.
                    if (Helper.isEmpty(finalInfo.record.getWord(type.getType(finalInfo.direction)).getTranscription())) {
                    	viewHolder.items.get(type).transcr.setVisibility(View.GONE);
                    } else {
                    	viewHolder.items.get(type).transcr.setVisibility(View.VISIBLE);
                    }
                    if (Helper.isEmpty(finalInfo.record.getWord(type.getType(finalInfo.direction)).getSample())) {
                    	viewHolder.items.get(type).mSample.setVisibility(View.GONE);
                    } else {
                    	viewHolder.items.get(type).mSample.setVisibility(View.VISIBLE);
                    }	
                    if (!Helper.isEmpty(finalInfo.record.getWord(type.getType(finalInfo.direction)).getTranscription())) {
					    // A transcription "abc" is shown as "[abc]".
					    viewHolder.items.get(type).transcr.setText("["+finalInfo.record.getWord(type.getType(finalInfo.direction)).getTranscription()+"]");
				    }

                    // Any non-empty transcription or sample on any side clears the flag.
                    if (!Helper.isEmpty(finalInfo.record.getWord(type.getType(finalInfo.direction)).getTranscription()) 
                            || !Helper.isEmpty(finalInfo.record.getWord(type.getType(finalInfo.direction)).getSample()) ) {
                        bWithoutProperpty = false;
                    }    				    
                    
                    if (!Helper.isEmpty(finalInfo.record.getWord(type.getType(finalInfo.direction)).getSample())) {
                        // The sample is wrapped in U+201C and U+201E quotation marks, so "go home"
                        // shows as “go home„.
                        String text = "\u201C"+finalInfo.record.getWord(type.getType(finalInfo.direction)).getSample() + "\u201E";
					    viewHolder.items.get(type).mSample.setText(text);
				    }
                    if (viewHolder.items.get(type).mLinearLayoutParent != null) {
                    	// A negative sectionId has no header entry, so such rows use full opacity.
                    	if (itemData.sectionId >= 0) {
                            viewHolder.items.get(type).mLinearLayoutParent.setAlpha(mHeaderData.get(itemData.sectionId).mAlpha);
                    	} else {
                            viewHolder.items.get(type).mLinearLayoutParent.setAlpha(1.0f);
                    	}
                    }
                }   
               if (viewHolder.items.get(IndexType.FIRST).mImageIndex != null) {
                    ILxMedia media = finalInfo.record.getMedia();
                    // A null media object or one with size 0 both count as no media, which hides
                    // the icon.
                    hasMedia = !((null == media) || (media.getSize() == 0)); 
                    viewHolder.items.get(IndexType.FIRST).mImageIndex.setVisibility(hasMedia?View.VISIBLE:View.GONE);
                }
                ProgressBar	progressBar = viewHolder.items.get(IndexType.FIRST).mProgressBar;
                if (null != progressBar) {
                    // The bar is shown only when the extra status equals NORMAL. getProgress() is
                    // scaled by 100 and truncated, so 0.375 becomes 37.
                    boolean isInProgress = finalInfo.record.getState().getExtraStatus().equals(IState.ExtraStatus.NORMAL);
                    if (isInProgress) {
                        progressBar.setProgress((int)(finalInfo.record.getState().getProgress() * 100));
                    }
                    // INVISIBLE keeps the bar's space, so rows keep the same layout whether or not
                    // the bar is shown.
                    progressBar.setVisibility(isInProgress?View.VISIBLE:View.INVISIBLE);
                }

                ImageView button_say = viewHolder.items.get(IndexType.SECOND).mImageViewButtonSay;

                if (null != button_say) {
                    // Visibility is set on every fill, since a reused view may carry an earlier
                    // setting.
                    button_say.setVisibility(mSpeakButton?View.VISIBLE:View.GONE);
                }
                if (null != button_say && mSpeakButton) {
                    final SectionedWordAdapter  finalAdapter = this;
                    button_say.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ((finalAdapter != null) && (finalInfo != null)) {
                                finalAdapter.onSpeak(finalInfo);
                            }
                        }
                    });
                }
                // The compact padding is 10 density-scaled units top and bottom, rounded by adding
                // 0.5. At density 2.0 this is 10*2+0.5=20.5, giving 20 px, and left and right
                // become 0. The cast needs the context to be an Activity.
                if (bWithoutProperpty && !mSpeakButton) {
                    float density = Helper.getDensity((Activity)getContext());
                    viewHolder.layout.setPadding(0, (int)(10.0f*density+0.5f), 0, (int)(10.0f*density+0.5f));
                } else if (viewHolder.mLayoutPadding != null) {
                    int[] padding = viewHolder.mLayoutPadding;
                    viewHolder.layout.setPadding(padding[0], padding[1], padding[2], padding[3]);
                }
            
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "fillViewHolder", e);
            Crashlytics.log(Log.ERROR, "SectionedWordAdapter::fillViewHolder", e.getMessage());
            Crashlytics.logException(e);
        }
    }

    public IRecord getItemRecord(int index) {
    	SectionedAdapter<Info, HeaderInfo>.ItemData itemData = getItemData(index);
        // Header rows return null; only item rows carry a record.
        return (itemData.itemType != 0)?null:((Info)itemData.info).record;
   }
    
    @Override
    Context getContext() {
        return mContext;
    }

    /**
     * Speaks the word shown on the SECOND side for the record's direction; subclasses may override
     * it.
     */
    protected void onSpeak(Info info) {
        if (mSpeakable != null) {
            mSpeakable.onSpeak(info.record.getWord(IndexType.SECOND.getType(info.direction)), false);
        }
    }

    /**
     * Rows already on screen change only when refilled, for example after notifyDataSetChanged.
     */
    public void setSpeakButton(boolean speakButton) {
        this.mSpeakButton = speakButton;
    }
}
