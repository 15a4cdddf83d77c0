/*
 * Builds an Android Dialog that wraps a caller-supplied list adapter in the dialog_popup_list
 * layout, with optional extra layouts inflated above and below the list, a close button, and
 * optional placement under an anchor view. The Builder setters only store settings. build() reads
 * the layout settings once, while the listener and the dismiss flag are read later, at tap time.
 * show() runs build(), then anchorDialog, then shows the dialog. List-row taps, close taps and
 * taps on registered clickable views each produce a DialogResult for the OnDialogClickListener,
 * after an optional dismiss.
 */
package com.syladex.fc.dialogs;

import U2.b_2;
import app.util2.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syladex.fc.R;
import com.syladex.fc.presentation.enums.DialogResultType;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own; only the nested builder, result and listener types.
 */
public class SyladexPopupListDialog {

    /**
     * The adapter is passed to the ListView as is, so the adapter's own views draw the rows, and
     * the itemId in a result is the adapter position.
     */
    public static class Builder<T extends BaseAdapter> {
        private LinearLayout mLayout;
        private Dialog mDialog;

        /**
         * Holds the Activity weakly; every use calls get(), so the builder itself does not keep
         * the Activity alive.
         */
        private WeakReference<Activity> mParent;
        private ListView mListView;
        private T mViewAdapter;
        /**
         * Replaced in the constructor by the popupDialogSize dimen value, then multiplied in
         * build() by b_2.a.T(activity) to give the layout width.
         */
        private Float mWidthCoeff = 0.8f;
        private OnDialogClickListener mListener;
        private View mAnchor;
        private PopupWindow mWindow;
        /**
         * When true (the default), the width always comes from the coefficient. When false, a set
         * anchor with a positive width supplies the width instead.
         */
        private boolean mRestrictByWidthCoeff = true;
        private boolean mIsModal = true;
        private float mDimLevel = 0.6f;
        private boolean showCancelButton = true;
        private boolean mOnDismissDialogOnItemPress = true;
        /**
         * Only used by anchorDialog, which ORs it with Gravity.TOP, so it matters only when an
         * anchor is set.
         */
        private int mHorizontalAlignment = Gravity.CENTER_HORIZONTAL;
        private boolean mDividerVisibility = true;
        private int mTopPadding = 0;
        private int mBottomPadding = 0;
        /**
         * Layout resource id inflated into linearlayout_insert_point; null means no bottom insert,
         * and then the clickable registrations are never wired.
         */
        private Integer mInsertedElement = null;
        private Integer mTopInsertedElement = null;
        /**
         * Keyed by view id, so registering the same id again replaces the earlier entry.
         */
        private final Map<Integer, ClickableStruct> mClickableInsertedElements = new HashMap<>();
        /**
         * View id to text; build() applies it to matching TextViews in both the top and the bottom
         * inserted layouts.
         */
        private final Map<Integer, CharSequence> mTextableElements = new HashMap<>();

        /**
         * Reads the activity at once to load the coefficient, so parent must be a live Activity
         * when the builder is created.
         */
        public Builder(Activity parent, T viewAdapter) {
            this.mParent = new WeakReference<Activity>(parent);
            this.mAnchor = null;
            this.mViewAdapter = viewAdapter;
            this.mWidthCoeff = b_2.a.R(this.mParent.get(), R.dimen.popupDialogSize).getFloat();
        }


        /**
         * textId is the literal text later passed to setText, not a resource id, and it is applied
         * only when the found view is a TextView.
         */
        public Builder addClickableElement(int clickableElementId, String textId) {
            this.mClickableInsertedElements.put(clickableElementId, new ClickableStruct(clickableElementId, textId, null));
            return this;
        }

        public Builder addClickableElement(int clickableElementId) {
            this.mClickableInsertedElements.put(clickableElementId, new ClickableStruct(clickableElementId, null, null));
            return this;
        }

        /**
         * Creates a new Dialog on every call and overwrites mDialog, so exit() dismisses only the
         * most recently built dialog.
         */
        public Dialog build() {
            this.mDialog = new Dialog(this.mParent.get());
            this.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A modal dialog is not cancelable, so back presses and outside touches do not close
            // it.
            this.mDialog.setCancelable(!this.mIsModal);
            this.mDialog.getWindow().setDimAmount(mDimLevel);
            this.mDialog.setContentView(R.layout.dialog_popup_list);
            final ListView listView = (ListView) this.mDialog.findViewById(R.id.listview_items);
            if (!this.mDividerVisibility) {
                listView.setDivider(null);
                listView.setDividerHeight(0);
            }
            // The transparent window background lets the layout's own background and shape show.
            this.mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.mLayout = (LinearLayout) this.mDialog.findViewById(R.id.toast_layout_root);
            final LinearLayout insertPointLayout = (LinearLayout) this.mDialog.findViewById(R.id.linearlayout_insert_point);
            final LinearLayout topinsertPointLayout = (LinearLayout) this.mDialog.findViewById(R.id.linearlayout_top_insert_point);
            final LinearLayout listLayout = (LinearLayout) this.mDialog.findViewById(R.id.linearlayout_list);
            final View emptyView = this.mDialog.findViewById(R.id.view_empty);
            final FrameLayout closeButtonLayout = (FrameLayout) this.mDialog.findViewById(R.id.framelayout_close_button);
            listLayout.setPadding(0, mTopPadding, 0, mBottomPadding);

            if (!this.showCancelButton) {
                closeButtonLayout.setVisibility(View.GONE);
            }

            // The close button reports itemId -1, a null view and CANCEL through exit().
            if ((closeButtonLayout != null) && (this.showCancelButton)) {
                closeButtonLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Builder.this.exit(-1, null, DialogResultType.CANCEL);
                    }

                });
            }

            // Text overrides are applied to the top layout here and again to the bottom layout
            // below, so an id found in both layouts gets the same text in each.
            if (mTopInsertedElement != null) {
                topinsertPointLayout.setVisibility(View.VISIBLE);
                final View topInsertedLayout = this.mDialog.getLayoutInflater().inflate( mTopInsertedElement, null);
                topinsertPointLayout.addView(topInsertedLayout);
                for (Integer tId : this.mTextableElements.keySet()) {
                    TextView tv = (TextView) topInsertedLayout.findViewById(tId);
                    if (tv != null) {
                        tv.setText(this.mTextableElements.get(tId));
                    }

                }
            }

            if (this.mAnchor != null) {
                emptyView.setVisibility(View.GONE);
            }

            if (mInsertedElement != null) {
                // With a bottom insert, a tap on the root layout dismisses directly, without
                // calling the listener.
                this.mLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Builder.this.mDialog.dismiss();
                    }

                });
                insertPointLayout.setVisibility(View.VISIBLE);
                final View insertedLayout = this.mDialog.getLayoutInflater().inflate( mInsertedElement, null);
                if (b_2.a.o0(this.mClickableInsertedElements)) {
                    // Ids not found in the inflated layout are skipped, and their struct's view
                    // stays null.
                    for (final ClickableStruct s : this.mClickableInsertedElements.values()) {
                        View clickableBtn = insertedLayout.findViewById(s.id);
                        if (clickableBtn != null) {
                            s.view = clickableBtn;
                            if (b_2.a.m0(s.name)) {
                                if (s.view instanceof TextView) {
                                    ((TextView) s.view).setText(s.name);
                                }
                            }
                            // A tap on a clickable view reports itemId -1 with type OK;
                            // clickableViewId tells it apart from a cancel.
                            s.view.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Builder.this.exitForClickable(s.id);
                                }
                            });
                        }
                    }
                }

                for (Integer tId : this.mTextableElements.keySet()) {
                    TextView tv = (TextView) insertedLayout.findViewById(tId);
                    if (tv != null) {
                        tv.setText(this.mTextableElements.get(tId));
                    }
                }
                insertPointLayout.addView(insertedLayout);
            }

            this.mListView = (ListView) this.mDialog.findViewById(R.id.listview_items);

            // Any exception here is logged and the dialog is still returned, possibly with no
            // adapter or width set.
            try {
                this.mListView.setAdapter(this.mViewAdapter);
                this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Builder.this.exit(position, view, DialogResultType.OK);
                    }

                });

                final ViewGroup.LayoutParams lp = this.mLayout.getLayoutParams();
                // Truncated to int; for example, 1080 times 0.8 gives 864.
                lp.width = (int) (b_2.a.T(this.mParent.get()) * this.mWidthCoeff);

                // The anchor width replaces the coefficient width only when the restriction is
                // off, an anchor is set and its width is above 0.
                if (!this.mRestrictByWidthCoeff) {
                    if (this.mAnchor != null) {
                        final int anchorWidth = this.getAnchorWidth(this.mAnchor);
                        if (anchorWidth > 0) {
                            lp.width = anchorWidth;
                        }
                    }
                }
                this.mLayout.setLayoutParams(lp);
            } catch (Exception e) {
                Logger2.error("SyladexPopupListDialog::build", e);
            }

            return this.mDialog;
        }

        /**
         * Places the window at the top with the chosen horizontal gravity, offset by y = anchor
         * rect bottom - b_2.a.X(activity) + b_2.a.h(10). For example, with values 500, 60 and 30,
         * y is 470. Does nothing without an anchor.
         */
        private void anchorDialog(Dialog dialog) {
            if (this.mAnchor != null) {
                Window w = dialog.getWindow();
                WindowManager.LayoutParams wlp = w.getAttributes();
                wlp.gravity = this.mHorizontalAlignment | Gravity.TOP;
                final Rect r = b_2.a.O(mAnchor);
                wlp.y = r.bottom - b_2.a.X(mParent.get()) + b_2.a.h(10);
                w.setAttributes(wlp);
            }
        }

        /**
         * Dismisses before notifying the listener, when that is enabled. With no listener, the
         * result is dropped.
         */
        private void exit(int position, View view, DialogResultType result) {
            final DialogResult r = new DialogResult();
            r.itemId = position;
            r.type = result;
            r.listItem = view;
            
            
            if (this.mOnDismissDialogOnItemPress) {
                this.mDialog.dismiss();
            }
            
            if (this.mListener != null) {
                this.mListener.onClick(r);
            }
        }
        
        private void exitForClickable(int clickedViewId) {
            final DialogResult r = new DialogResult();
            r.itemId = -1;
            r.type = DialogResultType.OK;
            r.clickableViewId = clickedViewId;
            r.listItem = null;
            
            
            if (this.mOnDismissDialogOnItemPress) {
                this.mDialog.dismiss();
            }
            
            if (this.mListener != null) {
                this.mListener.onClick(r);
            }
        }
        
        /**
         * Returns 0 for a null anchor, which the caller treats as "no override".
         */
        private int getAnchorWidth(View anchor) {
            if (anchor != null) {
                final Rect r =  b_2.a.O(anchor);
                return r.width();
            }
            return 0;
        }

        public Builder restrictByWidthCoeff(boolean restrict) {
            this.mRestrictByWidthCoeff = restrict;
            return this;
        }

        public Builder setAnchorHorizontalAlignment(int align) {
            this.mHorizontalAlignment = align;
            return this;
        }

        /**
         * The anchor affects both build() (hides view_empty and can set the width) and show()
         * (position); calling build() alone never positions the window.
         */
        public Builder setAnchorView(View anchor) {
            this.mAnchor = anchor;
            return this;
        }

        public Builder setDimLevel(float dimLevel) {
            this.mDimLevel = dimLevel;
            return this;
        }

        public Builder setDividerVisibility(boolean visibility) {
            this.mDividerVisibility = visibility;
            return this;
        }

        public Builder setInsertedElement(int layout) {
            mInsertedElement = layout;
            return this;
        }

        public Builder setModal(boolean modal) {
            this.mIsModal = modal;
            return this;
        }

        /**
         * Read at tap time, so it also applies to a dialog that was already built.
         */
        public Builder setOnDismissDialogOnItemPress(boolean dismiss) {
            this.mOnDismissDialogOnItemPress = dismiss;
            return this;
        }

        public Builder setPadding(int top, int bottom) {
            this.mTopPadding = top;
            this.mBottomPadding = bottom;
            return this;
        }

        public Builder setResultListener(OnDialogClickListener listener) {
            this.mListener = listener;
            return this;
        }

        /**
         * Despite the parameter name, this works for any TextView id in either inserted layout,
         * not only clickable ones.
         */
        public Builder setTextName(int clickableElementId, CharSequence name) {
            this.mTextableElements.put(clickableElementId, name);
            return this;
        }

        public Builder setTopInsertedElement(int layout) {
            mTopInsertedElement = layout;
            return this;
        }
        
        public Builder setWidthRestrictionCoeff(float coeff) {
            this.mWidthCoeff = coeff;
            return this;
        }

        /**
         * Anchoring must happen after build() creates the window and before show().
         */
        public Dialog show() {
            Dialog d = build();
            anchorDialog(d);
            d.show();

            return d;
        }

        public Builder showCancelButton(boolean showCancel) {
            this.showCancelButton = showCancel;

            return this;
        }
        

        /**
         * Pairs a registered id and optional text with the view found for it during build().
         */
        static class ClickableStruct {
            public ClickableStruct(Integer id, String name, View view) {
                this.name = name;
                this.id = id;
                this.view = view;
            }

            public Integer id;
            public String name;
            public View view;
        }
    }

    public static class DialogResult {
        public int itemId;
        public View listItem;
        public DialogResultType type;
        /**
         * Stays 0 unless the result came from a registered clickable view.
         */
        public int clickableViewId;
    }

    public interface OnDialogClickListener {
        public void onClick(DialogResult result);
    }
}
