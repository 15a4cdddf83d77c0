/*
 * List adapter for a menu of rows, each tagged with a caller-chosen TYPE value and showing a
 * tinted icon, a name, an optional summary and an optional progress bar. Callers add full rows or
 * icon-less sub rows through the addItem overloads, read a row's TYPE back with getItemType, and
 * can flash a row's summary with highlightItemSubName. getView builds each row from scratch and
 * stores its ItemView holder as the row's tag, which highlightItemSubName relies on.
 */
package com.syladex.fc.viewadapter;

import H2.a_2;
import app.util2.Logger;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.viewadapter.base.ListViewAdapter;

public class GameModeAdapter<TYPE> extends ListViewAdapter<GameModeAdapter.ItemData<TYPE>, GameModeAdapter.ItemView>
{

    public GameModeAdapter(Context context) throws ClassNotFoundException
    {
        super(context, GameModeAdapter.ItemView.class.getName(), R.layout.menu_gamemodefragment_item);
    }

    /**
     * Inflated with attachToRoot false so the ListView, not this method, adds the row to parent.
     */
    private View newView(Context context, ViewGroup parent)
    {
        LayoutInflater mInflater;
        View view;
        mInflater = LayoutInflater.from(context);
        view = mInflater.inflate(R.layout.menu_gamemodefragment_item, parent, false);
        return view;
    }

    /**
     * Full row with no progress, so the bar stays hidden.
     */
    public void addItem(int imageId, int color, TYPE type, CharSequence name, CharSequence summary, boolean enabled) {
        addItem(new GameModeAdapter.ItemData<TYPE>(imageId, color, type, name, summary, enabled, null));
    }

    public TYPE getItemType(int position) {
        // Positions outside 0 to getCount()-1 give null rather than an exception.
        if (position >= 0 && position < getCount()) {
            GameModeAdapter.ItemData itemData = getItem(position);
            return (TYPE)itemData.mType;
        }

        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            // A fresh row is inflated on every call, so the convertView passed in is not reused;
            // if inflation throws, the incoming convertView, possibly null, is returned unchanged.
            convertView = newView(getContext(), parent);
            GameModeAdapter.ItemView holder = new GameModeAdapter.ItemView();
            holder.init(convertView, position);
            onInitView(position, holder);
            convertView.setTag(holder);
            onGetView(position, holder);
        }
        catch (Exception ex)
        {
            Logger2.error(ex.getMessage(), ex);
        }
        return convertView;
    }

    public void highlightItemSubName(int i, View subNameTextView)
    {
        // Only a row built by getView carries an ItemView tag; any other view is ignored.
        if (!(subNameTextView.getTag() instanceof GameModeAdapter.ItemView)) return;

        GameModeAdapter.ItemData<TYPE> item = getItem(i);
        GameModeAdapter.ItemView holder = (GameModeAdapter.ItemView)subNameTextView.getTag();
        // Skipped when the summary is hidden or empty, since there is nothing to flash.
        if (holder.mTextViewSummary.getVisibility() == View.VISIBLE &&
                holder.mTextViewSummary.getText().length() > 0) {
            final Integer colorFrom = Integer.valueOf(holder.mTextViewSummary.getCurrentTextColor());
            final Integer colorTo = a_2.a.m(getContext(), R.attr.color_text_bad);
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new androidx.vectordrawable.graphics.drawable.f_2(), colorTo, colorFrom);
            colorAnimation.addUpdateListener(animator -> holder.mTextViewSummary.setTextColor(((Integer) animator.getAnimatedValue()).intValue()));
            // Seven runs of 100 ms, 700 ms in all; REVERSE alternates direction and the seventh
            // run goes forward again, so the text ends at its original colour.
            colorAnimation.setDuration(100);
            colorAnimation.setRepeatCount(6);
            colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
            colorAnimation.start();
        }
    }

    @Override
    protected void onGetView(int position, GameModeAdapter.ItemView view) {
        GameModeAdapter.ItemData gameModeInfo = getItem(position);
        if (gameModeInfo != null) {
            // Sub rows use INVISIBLE rather than GONE, so the icon keeps its space in the layout.
            if (gameModeInfo.mSubItem) {
                view.mImageViewIcon.setVisibility(View.INVISIBLE);
            }
            else {
                view.mImageViewIcon.setVisibility(View.VISIBLE);
                view.mImageViewIcon.setImageResource(gameModeInfo.mImageId);
                androidx.core.widget.e_2.c(view.mImageViewIcon, ColorStateList.valueOf(gameModeInfo.mColor));
            }
            view.mTextViewName.setText(gameModeInfo.mName);
            // A null summary removes the view; an empty but non-null one stays visible.
            view.mTextViewSummary.setVisibility(gameModeInfo.mSummary != null ? View.VISIBLE : View.GONE);
            if (gameModeInfo.mSummary != null) {
                view.mTextViewSummary.setText(gameModeInfo.mSummary);
            }
            view.progressBar.setVisibility(gameModeInfo.progress == null ? View.GONE : View.VISIBLE);
            // Progress is read on a 0 to 100 scale, so 40 fills 40 percent of the bar.
            if (gameModeInfo.progress != null) {
                view.progressBar.setProgress(gameModeInfo.progress);
                view.progressBar.setMax(100);
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row, sub rows included, reports itself as enabled.
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Full row with a progress value, which makes the bar visible.
     */
    public void addItem(int imageId, int color, TYPE type, CharSequence name, CharSequence summary, boolean enabled, int progress) {
        addItem(new GameModeAdapter.ItemData<TYPE>(imageId, color, type, name, summary, enabled, progress));
    }

    public static class ItemData<TYPE> extends ListViewAdapter.ItemData
    {
        CharSequence mName;
        CharSequence mSummary;
        boolean mEnabled;
        TYPE mType;
        int mColor;
        int mImageId;
        boolean mSubItem = false;
        Integer progress;

        public ItemData(int imageId, int color, TYPE type, CharSequence name, CharSequence summary, boolean enabled, Integer progress) {
            super(false);
            this.mImageId = imageId;
            this.mColor = color;
            this.mName = name;
            this.mSummary = summary;
            this.mType = type;
            this.mEnabled = enabled;
            this.progress = progress;
        }

        /**
         * Sub row with -1 for image and colour, values onGetView never reads because it hides the
         * icon of sub rows; the null progress hides the bar.
         */
        public ItemData(TYPE type, CharSequence name, CharSequence summary) {
            super(false);
            this.mName = name;
            this.mSummary = summary;
            this.mType = type;
            this.mSubItem = true;
            this.mEnabled = true;
            this.mImageId = -1;
            this.mColor = -1;
            this.progress = null;
        }
    }

    /**
     * Adds an icon-less sub row.
     */
    public void addItem(CharSequence name, CharSequence summary, TYPE type) {
        addItem(new GameModeAdapter.ItemData<TYPE>(type, name, summary));
    }

    /**
     * Views of one row, looked up in init and later updated by onGetView and highlightItemSubName.
     */
    public static class ItemView implements ListViewAdapter.ItemView
    {
        LinearLayout mLinearLayoutGameItem;
        ImageView mImageViewIcon;
        TextView mTextViewName;
        TextView mTextViewSummary;
        View mView;
        ProgressBar progressBar;

        @Override
        public View getView() {
            return mView;
        }

        @Override
        public void init(View view, int position) {
            this.mView = view;
            mLinearLayoutGameItem = (LinearLayout) mView.findViewById(R.id.gameModeItem_linearLayout);
            mImageViewIcon = (ImageView) mView.findViewById(R.id.gameModeItem_imageView);
            mTextViewName = (TextView) mView.findViewById(R.id.gameModeItem_textView_name);
            mTextViewSummary = (TextView) mView.findViewById(R.id.gameModeItem_textView_summary);
            progressBar = (ProgressBar) mView.findViewById(R.id.gameModeItem_progressBar);
        }
    }
}
