/*
 * Lists game-mode rows. Each row has an icon, tint color, name, optional summary, optional
 * progress bar and a caller-chosen TYPE value that getItemType returns. The overloads with an
 * image id make full items; the name/summary/type overload makes a sub-item with its icon hidden.
 * getView inflates a new row on each call and binds it through init, onInitView and onGetView. It
 * stores the holder as the view's tag, which highlightItemSubName reads later to flash the
 * summary.
 */
package com.syladex.fc.presentation.viewadapter;

import android.animation.ArgbEvaluator;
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
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter;

import app.util2.AppUtilsKt;
import app.util2.Logger;

public class GameModeAdapter<TYPE> extends ListViewAdapter<GameModeAdapter.ItemData<TYPE>, GameModeAdapter.ItemView> {


    public GameModeAdapter(Context context)
            throws ClassNotFoundException {
        super(context, GameModeAdapter.ItemView.class.getName(), R.layout.item_game_mode);
    }

    public void addItem(int imageId, int color, TYPE type, CharSequence name, CharSequence summary, boolean enabled) {
        // A null progress hides the bar for this row.
        this.addItem(new GameModeAdapter.ItemData(imageId, color, type, name, summary, enabled, null));
    }

    public void addItem(int imageId, int color, TYPE type, CharSequence name, CharSequence summary, boolean enabled, int progress) {
        this.addItem(new GameModeAdapter.ItemData(imageId, color, type, name, summary, enabled, progress));
    }

    public void addItem(CharSequence name, CharSequence summary, TYPE type) {
        this.addItem(new GameModeAdapter.ItemData(type, name, summary));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Every row reports enabled, whatever enabled value was passed to addItem.
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public TYPE getItemType(int selectedIndex) {
        TYPE type = null;
        // An out-of-range index, such as -1 for no selection, gives null.
        if (selectedIndex >= 0 && selectedIndex < this.getCount()) {
            GameModeAdapter.ItemData data = (GameModeAdapter.ItemData) this.getItem(selectedIndex);
            type = (TYPE) data.mType;
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameModeAdapter.ItemView itemView = null;
        View view = convertView;
        try {
            // A new row is inflated every time, so a recycled convertView is never reused and each
            // row gets a fresh holder.
            view = this.newView(this.getContext(), parent);
            itemView = new GameModeAdapter.ItemView();
            itemView.init(view, position);
            this.onInitView(position, itemView);
            view.setTag(itemView);
            this.onGetView(position, itemView);
        } catch (Exception e) {
            // If inflation throws, the returned view is the convertView that was passed in; a
            // later failure returns the new row only partly bound.
            Logger.logError(e.getMessage(), e);
        }
        return view;
    }

    private View newView(Context context, ViewGroup parent) {
        // attachToRoot is false, because the list adds the row itself; the parent only supplies
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_game_mode, parent, false);

        return view;
    }


    @Override
    public void onGetView(int position, GameModeAdapter.ItemView customView) {
        GameModeAdapter.ItemData data = (GameModeAdapter.ItemData) this.getItem(position);
        if (data != null) {
            if (data.mSubItem) {
                // INVISIBLE rather than GONE keeps the icon's space, so sub-item names line up
                // with the full items above them.
                customView.mImageViewIcon.setVisibility(View.INVISIBLE);
            } else {
                customView.mImageViewIcon.setVisibility(View.VISIBLE);
                customView.mImageViewIcon.setImageResource(data.mImageId);
                customView.mImageViewIcon.setImageTintList(ColorStateList.valueOf(data.mColor));
            }
            customView.mTextViewName.setText(data.mName);
            customView.mTextViewSummary.setVisibility((data.mSummary != null) ? View.VISIBLE : View.GONE);
            if (data.mSummary != null)
                customView.mTextViewSummary.setText(data.mSummary);
            // Progress is treated as a percentage of 100; for example, 40 fills four tenths of the
            // bar.
            customView.progressBar.setVisibility((data.progress == null) ? View.GONE : View.VISIBLE);
            if (data.progress != null) {
                customView.progressBar.setProgress(data.progress);
                customView.progressBar.setMax(100);
            }
        }
    }

    public void highlightItemSubName(View view) {
        // The tag check skips views this adapter did not bind; only a visible, non-empty summary
        // flashes.
        if (view.getTag() instanceof ItemView) {
            ItemView customView = (ItemView) view.getTag();
            if (customView.mTextViewSummary.getVisibility() == View.VISIBLE) {
                if (customView.mTextViewSummary.getText().length() > 0) {
                    Integer color = customView.mTextViewSummary.getCurrentTextColor();
                    Integer red = AppUtilsKt.getThemeColor(getContext(), R.attr.text_error_strong);
                    // Animates from the theme's error color back to the summary's current color.
                    ValueAnimator colorFade = ValueAnimator.ofObject(new ArgbEvaluator(), red, color);
                    colorFade.addUpdateListener(animator -> customView.mTextViewSummary.setTextColor((int) animator.getAnimatedValue()));
                    colorFade.setDuration(100);
                    // Six repeats in REVERSE mode give seven 100 ms passes, about 700 ms in all.
                    // An odd number of passes ends on the original color.
                    colorFade.setRepeatCount(6);
                    colorFade.setRepeatMode(ValueAnimator.REVERSE);
                    colorFade.start();
                }
            }
        }

    }

    public static class ItemView implements ListViewAdapter.ItemView {

        View mView;
        LinearLayout mLinearLayoutGameItem;
        ImageView mImageViewIcon;
        TextView mTextViewName;
        TextView mTextViewSummary;
        ProgressBar progressBar;

        public ItemView() {

        }

        @Override
        public View getView() {
            return mView;
        }

        @Override
        public void init(View view, int position) {
            mView = view;
            mLinearLayoutGameItem = view.findViewById(R.id.linearlayout_item_game);
            mImageViewIcon = (ImageView) mView.findViewById(R.id.imageview_game_mode);
            mTextViewName = (TextView) mView.findViewById(R.id.textview_game_name);
            mTextViewSummary = (TextView) mView.findViewById(R.id.textview_summary);
            progressBar = mView.findViewById(R.id.progress_bar);
        }
    }

    public static class ItemData<TYPE> extends ListViewAdapter.ItemData {
        int mImageId;
        int mColor;
        CharSequence mName;
        CharSequence mSummary;
        /**
         * Only this flag marks a sub-item for onGetView; the base class always gets false.
         */
        boolean mSubItem = false;
        TYPE mType;
        boolean mEnabled;
        /**
         * Null means no progress bar.
         */
        Integer progress;

        public ItemData(int imageId, int color, TYPE mode, CharSequence name, CharSequence summary, boolean enabled, Integer progress) {
            super(false);
            this.mImageId = imageId;
            this.mColor = color;
            this.mName = name;
            this.mSummary = summary;
            this.mType = mode;
            this.mEnabled = enabled;
            this.progress = progress;
        }

        public ItemData(TYPE mode, CharSequence name, CharSequence summary) {
            super(false);
            // These -1 values are never read, because onGetView sets no icon or tint for
            // sub-items.
            this.mImageId = -1;
            this.mColor = -1;
            this.mEnabled = true;
            this.mName = name;
            this.mSummary = summary;
            this.mType = mode;
            this.mSubItem = true;
            this.progress = null;
        }
    }
}
