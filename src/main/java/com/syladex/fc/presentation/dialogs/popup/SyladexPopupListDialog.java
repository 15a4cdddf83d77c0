/*
 * Builds and shows a title-less Dialog holding a ListView fed by a caller-supplied BaseAdapter,
 * with optional layouts inflated into a top and a bottom insert point, and reports item,
 * clickable-view or cancel clicks to one OnDialogClickListener as a DialogResult. The setters only
 * store options; build() reads them to create the dialog, inflate layouts and attach listeners,
 * and show() builds, then places the window under the anchor view before showing it. Clicks arrive
 * through the package's small listener classes, which call the static handle methods and end in
 * exit or exitForClickable. mDialog is set by build() and is used on every click path.
 */
package com.syladex.fc.presentation.dialogs.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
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

import app.util2.AppUtilsKt;
import app.util2.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SyladexPopupListDialog {

    /**
     * Called once per item, clickable or cancel click; the root-layout dismiss path calls no
     * listener.
     */
    public interface OnDialogClickListener {
        void onClick(DialogResult result);
    }

    /**
     * For a list item, itemId is the adapter position and listItem the row view; for a clickable
     * view, itemId is -1 and clickableViewId is its resource id; for cancel, itemId is -1 and
     * listItem is null. clickableViewId stays 0 outside the clickable path.
     */
    public static class DialogResult {
        public int itemId;
        public int clickableViewId;
        public DialogResultType type;
        public View listItem;
    }

    public static class Builder <T extends BaseAdapter> {

        /**
         * Pairs a view id from the bottom inserted layout with optional label text; view starts
         * null and is filled in by build() only if that id is found in the inflated layout.
         */
        public static class ClickableStruct {
            public String name;
            public Integer id;
            public View view;

            public ClickableStruct(Integer id, String name, View view) {
                this.name = name;
                this.id = id;
                this.view = view;
            }
        }

        /**
         * A weak reference does not by itself keep the Activity alive; get() can return null once
         * it is gone, and build() passes that result straight to the Dialog constructor.
         */
        private WeakReference<Activity> mParent;
        private OnDialogClickListener mListener;
        /**
         * When true, build() makes the dialog non-cancelable, so the back key and outside touches
         * do not close it.
         */
        private boolean mIsModal;
        private float mDimLevel;
        /**
         * When set, show() places the window below this view, build() hides view_empty, and the
         * width may follow the anchor's width.
         */
        private View mAnchor;
        private LinearLayout mLayout;
        private T mViewAdapter;
        private ListView mListView;
        private Dialog mDialog;
        private PopupWindow mWindow;
        //покажем кнопку закрыть или нет
        private boolean showCancelButton;
        //границы ограниченные пропорцией от ширины экрана мы уважаем или нет
        private boolean mRestrictByWidthCoeff;
        //коэффициент ширина/ширина экрана
        private Float mWidthCoeff;
        //закрывать ли диалог при нажатии на элемент
        private boolean mOnDismissDialogOnItemPress;
        //горизонтальное выравнивание относительно anchor
        private int mHorizontalAlignment;
        /**
         * When false, build() removes the list dividers by clearing both the drawable and the
         * height.
         */
        private boolean mDividerVisibility;
        /**
         * Pixel padding applied to the list container in build(); its horizontal padding is always
         * 0.
         */
        private int mTopPadding;
        private int mBottomPadding;
        /**
         * Layout resources to inflate into the bottom and top insert points; null means that
         * insert point is left as it is.
         */
        private Integer mInsertedElement;
        private Integer mTopInsertedElement;
        /**
         * Keyed by view id, so registering the same id twice keeps only the last entry. Used only
         * when a bottom inserted layout is set.
         */
        private final Map<Integer, ClickableStruct> mClickableInsertedElements;
        /**
         * Texts keyed by view id and applied to both inserted layouts; an id absent from a layout
         * is skipped there.
         */
        private final Map<Integer, CharSequence> mTextableElements;

        /**
         * Defaults: modal, dim 0.6, close button shown, dismiss on item press, horizontally
         * centred against the anchor, dividers on, no padding and no inserts.
         */
        public Builder(Activity parentActivity, T viewAdapter) {
            mWidthCoeff = 0.8f;
            mRestrictByWidthCoeff = true;
            mIsModal = true;
            mDimLevel = 0.6f;
            showCancelButton = true;
            mOnDismissDialogOnItemPress = true;
            mHorizontalAlignment = Gravity.CENTER_HORIZONTAL;
            mDividerVisibility = true;
            mTopPadding = 0;
            mBottomPadding = 0;
            mInsertedElement = null;
            mTopInsertedElement = null;
            mClickableInsertedElements = new HashMap<>();
            mTextableElements = new HashMap<>();
            mParent = new WeakReference<>(parentActivity);
            mAnchor = null;
            mViewAdapter = viewAdapter;
            // Replaces the 0.8 set above with the float read from R.dimen.popupDialogSize;
            // mParent.get() is the Activity just passed in, so it is non-null here.
            mWidthCoeff = AppUtilsKt.getResourceValue(mParent.get(), R.dimen.popupDialogSize).getFloat();
        }

        /**
         * Static entry points for the listener classes, which hold the builder and forward to the
         * private handlers below.
         */
        public static void handleItemClick(Builder builder, AdapterView parent, View view, int position, long id) {
            builder.itemClick(parent, view, position, id);
        }

        public static void handleDismissClick(Builder builder, View v) {
            builder.dismissClick(v);
        }

        public static void handleCancelClick(Builder builder, View v) {
            builder.cancelClick(v);
        }

        public static void handleClickableClick(Builder builder, ClickableStruct clicked, View v) {
            builder.clickableClick(clicked, v);
        }

        /**
         * Acts only when an anchor is set. Aligns the window to the top with the chosen horizontal
         * gravity and offsets it from the anchor's screen bottom.
         */
        private void anchorDialog(Dialog d) {
            if (mAnchor != null) {
                Window window = d.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.TOP|mHorizontalAlignment;
                int anchorBottom = AppUtilsKt.getViewScreenRect(mAnchor).bottom;
                // высота статус-бара, если её удалось получить из ресурсов системы
                Context context = mParent.get();
                int statusBarHeight = 0;
                if (context != null) {
                    Resources resources = context.getResources();
                    if (resources != null) {
                        // If the system resource is missing, getIdentifier returns 0 and the
                        // height stays 0, so the offset is then taken from the raw anchor bottom.
                        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                        if (resourceId > 0)
                            statusBarHeight = resources.getDimensionPixelSize(resourceId);
                    }
                }
                // Example: anchor bottom 400 px, status bar 72 px and dpToPx(10) = 30 px at
                // density 3 give y = 400 - 72 + 30 = 358.
                wlp.y = anchorBottom - statusBarHeight + AppUtilsKt.dpToPx(10);
                window.setAttributes(wlp);
            }
        }

        /**
         * Shared end of item and cancel clicks. The dismiss flag applies to cancel as well, and
         * dismissal is requested before the listener runs.
         */
        private void exit(int itemId, View listItem, DialogResultType resultType) {
            DialogResult result = new DialogResult();
            result.itemId = itemId;
            result.type = resultType;
            result.listItem = listItem;
            if (this.mOnDismissDialogOnItemPress)
                mDialog.dismiss();
            if (mListener != null)
                mListener.onClick(result);
        }

        /**
         * Follows the same order as exit but reports OK with itemId -1 and the clicked view's id,
         * so a listener can tell clickable results apart by OK with itemId -1.
         */
        private void exitForClickable(int clickableViewId) {
            DialogResult result = new DialogResult();
            result.itemId = -1;
            result.type = DialogResultType.OK;
            result.clickableViewId = clickableViewId;
            result.listItem = null;
            if (this.mOnDismissDialogOnItemPress)
                mDialog.dismiss();
            if (mListener != null)
                mListener.onClick(result);
        }

        /**
         * Returns 0 for a null anchor; build() treats 0 as keeping the screen-fraction width.
         */
        private int getAnchorWidth(View anchor) {
            int w = 0;
            if (anchor != null)
                w = AppUtilsKt.getViewScreenRect(anchor).width();
             return w;
        }

        /**
         * Close-button path, reporting CANCEL with no row.
         */
        private void cancelClick(View v) {
            exit(-1, null, DialogResultType.CANCEL);
        }

        /**
         * Root-layout path: dismisses with no result and ignores the dismiss flag.
         */
        private void dismissClick(View v) {
            mDialog.dismiss();
        }

        private void clickableClick(ClickableStruct clicked, View v) {
            exitForClickable(clicked.id);
        }

        /**
         * The adapter position becomes itemId; the row id argument is dropped.
         */
        private void itemClick(AdapterView<?> parent, View view, int position, long id) {
            exit(position, view, DialogResultType.OK);
        }

        /**
         * Re-adding the same id replaces its entry. Has no effect unless setInsertedElement is
         * also called, because build() only scans the bottom inserted layout.
         */
        public Builder addClickableElement(int resourceId, String name) {
            mClickableInsertedElements.put(resourceId, new ClickableStruct(resourceId, name, null));
            return this;
        }

        public Dialog build() {
            mDialog = new Dialog(mParent.get());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Modal means not cancelable.
            mDialog.setCancelable(!mIsModal);
            mDialog.getWindow().setDimAmount(mDimLevel);
            mDialog.setContentView(R.layout.dialog_popup_list);
            ListView listItems = (ListView) mDialog.findViewById(R.id.listview_items);
            if (!mDividerVisibility) {
                listItems.setDivider(null);
                listItems.setDividerHeight(0);
            }
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            mDialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
            mLayout = (LinearLayout) mDialog.findViewById(R.id.toast_layout_root);
            LinearLayout insertLayout = (LinearLayout) mDialog.findViewById(R.id.linearlayout_insert_point);
            LinearLayout topInsertLayout = mDialog.findViewById(R.id.linearlayout_top_insert_point);
            LinearLayout list = mDialog.findViewById(R.id.linearlayout_list);
            View emptyView = mDialog.findViewById(R.id.view_empty);
            FrameLayout closeButton = mDialog.findViewById(R.id.framelayout_close_button);
            list.setPadding(0, mTopPadding, 0, mBottomPadding);
            if (!showCancelButton)
                closeButton.setVisibility(View.GONE);
            // The close button reports CANCEL through tag 0.
            if ((closeButton != null) && showCancelButton)
                closeButton.setOnClickListener(new PopupListClickListener(this, 0));
            // One text map can serve both layouts because ids not found in this one are skipped.
            if (mTopInsertedElement != null) {
                topInsertLayout.setVisibility(View.VISIBLE);
                View topInsertedRoot = mDialog.getLayoutInflater().inflate(mTopInsertedElement, null);
                topInsertLayout.addView(topInsertedRoot);
                for (Integer i : mTextableElements.keySet()) {
                    TextView textView = topInsertedRoot.findViewById(i);
                    if (textView != null)
                        textView.setText(mTextableElements.get(i));
                }
            }
            if (mAnchor != null)
                emptyView.setVisibility(View.GONE);
            if (mInsertedElement != null) {
                // Tapping the root layout dismisses without a result through tag 1, but this is
                // attached only when a bottom insert is set.
                mLayout.setOnClickListener(new PopupListClickListener(this, 1));
                insertLayout.setVisibility(View.VISIBLE);
                View insertedRoot = mDialog.getLayoutInflater().inflate(mInsertedElement, null);
                // Each registered id found in the inflated layout gets its view stored in the
                // struct, its label if the view is a TextView and the name is non-empty, and a
                // tag-2 listener that reports its id. Ids that are not found are skipped and keep
                // a null view.
                if (!AppUtilsKt.isEmptyMap(mClickableInsertedElements)) {
                    for (ClickableStruct c : mClickableInsertedElements.values()) {
                        View view = insertedRoot.findViewById(c.id);
                        if (view != null) {
                            c.view = view;
                            if (AppUtilsKt.isNotEmptyString(c.name)) {
                                if (c.view instanceof TextView)
                                    ((TextView) c.view).setText(c.name);
                            }
                            c.view.setOnClickListener(new PopupCheckboxClickListener(this, c, 2));
                        }
                    }
                }
                for (Integer i : mTextableElements.keySet()) {
                    TextView textView = insertedRoot.findViewById(i);
                    if (textView != null)
                        textView.setText(mTextableElements.get(i));
                }
                insertLayout.addView(insertedRoot);
            }
            // Finds the same view as listItems above.
            mListView = (ListView) mDialog.findViewById(R.id.listview_items);
            // Any exception here is logged and the dialog is still returned, possibly without its
            // adapter or width.
            try {
                mListView.setAdapter(mViewAdapter);
                mListView.setOnItemClickListener(new PopupItemClickListener(this, 1));
                ViewGroup.LayoutParams lp = mLayout.getLayoutParams();
                // Example: a 1080 px screen and a coefficient of 0.8 give 864 px, and the int cast
                // truncates any fraction.
                lp.width = (int) (AppUtilsKt.getScreenWidth(this.mParent.get()) * mWidthCoeff);
                // если ширина не ограничена относительно доли ширины экрана значит подстроим ширину под ширину
                // элемента лежащего в якоре
                if (!mRestrictByWidthCoeff && (mAnchor != null)) {
                    // An anchor width of 0 keeps the screen-fraction width.
                    int anchorWidth = getAnchorWidth(mAnchor);
                    if (anchorWidth > 0)
                        lp.width = anchorWidth;
                }
                mLayout.setLayoutParams(lp);
            } catch (Exception ex) {
                Logger.error("SyladexPopupListDialog::build", ex);
            }
            return mDialog;
        }

        /**
         * false lets build() size the dialog to the anchor's width, and it has no effect without
         * an anchor.
         */
        public Builder restrictByWidthCoeff(boolean restrictByWidthCoeff) {
            mRestrictByWidthCoeff = restrictByWidthCoeff;
            return this;
        }

        /**
         * Combined with Gravity.TOP in anchorDialog, so pass a horizontal gravity constant; it is
         * used only when an anchor is set.
         */
        public Builder setAnchorHorizontalAlignment(int horizontalAlignment) {
            mHorizontalAlignment = horizontalAlignment;
            return this;
        }

        /**
         * Also read by build(), so set it before build() or show().
         */
        public Builder setAnchorView(View view) {
            mAnchor = view;
            return this;
        }

        public Builder setDimLevel(float dimLevel) {
            mDimLevel = dimLevel;
            return this;
        }

        public Builder setDividerVisibility(boolean dividerVisibility) {
            mDividerVisibility = dividerVisibility;
            return this;
        }

        public Builder setInsertedElement(int resourceId) {
            mInsertedElement = resourceId;
            return this;
        }

        public Builder setModal(boolean modal) {
            mIsModal = modal;
            return this;
        }

        /**
         * Read at click time, so changing it after build() still affects later clicks.
         */
        public Builder setOnDismissDialogOnItemPress(boolean onDismissDialogOnItemPress) {
            this.mOnDismissDialogOnItemPress = onDismissDialogOnItemPress;
            return this;
        }

        /**
         * Pixel values for the list container's top and bottom.
         */
        public Builder setPadding(int top, int bottom) {
            mTopPadding = top;
            mBottomPadding = bottom;
            return this;
        }

        /**
         * Read at click time; with null, clicks still dismiss as configured but report nothing.
         */
        public Builder setResultListener(OnDialogClickListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Applied by id to the top and bottom inserted layouts, not to list rows.
         */
        public Builder setTextName(int id, CharSequence name) {
            mTextableElements.put(id, name);
            return this;
        }

        public Builder setTopInsertedElement(int resourceId) {
            mTopInsertedElement = resourceId;
            return this;
        }

        /**
         * Overrides the resource value loaded in the constructor; ignored when restriction is off
         * and the anchor has a positive width.
         */
        public Builder setWidthRestrictionCoeff(float widthCoeff) {
            mWidthCoeff = widthCoeff;
            return this;
        }

        /**
         * Unlike build() alone, this places the window against the anchor before showing it.
         */
        public Dialog show() {
            Dialog d = build();
            anchorDialog(d);
            d.show();
            return d;
        }

        /**
         * false both hides the close button and skips its listener.
         */
        public Builder showCancelButton(boolean visible) {
            showCancelButton = visible;
            return this;
        }

        /**
         * Same as the two-argument form but with no label, so the view keeps its inflated text.
         */
        public Builder addClickableElement(int resourceId) {
            mClickableInsertedElements.put(resourceId, new ClickableStruct(resourceId, null, null));
            return this;
        }
    }
}
