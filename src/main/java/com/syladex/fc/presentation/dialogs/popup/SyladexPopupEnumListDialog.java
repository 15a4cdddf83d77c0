/*
 * Shows a list of every value of an enum-like type and reports the chosen one to a listener. The
 * Builder takes the full value list from the default value's getValues, shows each value's
 * localized text, and marks the current value as selected. A row click or the cancel button maps a
 * position back to a value, dismisses the dialog, and calls the listener with that value and a
 * result code. restrictWidth, setModal and showCancelButton only take effect if called before
 * build, while the listener is read at exit time.
 */
package com.syladex.fc.presentation.dialogs.popup;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.util2.AppUtilsKt;
import app.util2.Logger;

import com.syladex.fc.R;
import com.syladex.fc.domain.enums.IEnumIdAble;
import com.syladex.fc.presentation.core.interfaces.ISupportLanguageOperationActivity;
import com.syladex.fc.presentation.viewadapter.strings.StringAdapter;
import com.syladex.fc.presentation.viewadapter.strings.providers.StringAdapterProvider;

import java.util.ArrayList;
import java.util.List;

public class SyladexPopupEnumListDialog {

    public static class DialogResult<T extends IEnumIdAble> {
        /**
         * Starts as OK, but exit always overwrites it with the code it was given.
         */
        public ResultCode resultCode = ResultCode.OK;
        public T result;
        public DialogResult(T value) {
            this.result = value;
        }
    }

    public interface OnDialogClickListener {
        public void onClick(Dialog dialog, final DialogResult result);
    }

    public enum ResultCode { OK, CANCEL, ERROR }

    public static class Builder<T extends IEnumIdAble<T>> {
        private Dialog mDialog;
        private final T mDefaultValue;
        /**
         * Filled by build in the same order as the titles. A second build appends the values
         * again, which the first-match lookup in exit tolerates.
         */
        private final List<T> mValues = new ArrayList<>();
        private ISupportLanguageOperationActivity mParent;
        private final T mCurrentValue;

        private StringAdapter<String> mAdapter;
        /**
         * The constructor replaces this default with the popupDialogSize dimension resource.
         */
        private Float mWidthCoeff = 0.8f;
        private boolean mIsModal = true;
        private OnDialogClickListener mListener;
        private boolean showCancelButton = true;

        public Builder(ISupportLanguageOperationActivity parent, T currentValue, T defaultValue) {
            this.mParent = parent;
            this.mCurrentValue = currentValue;
            this.mDefaultValue = defaultValue;
            this.mWidthCoeff = AppUtilsKt.getResourceValue(parent.getActivity(), R.dimen.popupDialogSize).getFloat();
        }

        public Builder setResultListener(OnDialogClickListener onClicklistener) {
            this.mListener = onClicklistener;
            return this;
        }

        /**
         * Asks the adapter for the item id of the row, then returns the first value whose getId
         * equals it. A null position, or an id with no matching value, yields the default value.
         * The cancel button passes -1 rather than null, so it also goes through the adapter
         * lookup.
         */
        public void exit(final Integer selectedPosition, ResultCode resultCode) {
            T result = mDefaultValue;
            // map the chosen position back to its enum value, falling back to the default
            if( selectedPosition!=null ) {
                // The adapter's long id is narrowed to int before it is compared with the enum
                // ids.
                int selectedTypeId = (int) mAdapter.getItemId(selectedPosition);
                for (T value : mValues) {
                    if (value.getId() == selectedTypeId) {
                        result = value;
                        break;
                    }
                }
            }
            DialogResult<T> dialogResult = new DialogResult<T>(result);
            dialogResult.result = result;
            dialogResult.resultCode = resultCode;
            // The dialog is dismissed before the listener runs, so the listener receives a dialog
            // that is already closed.
            mDialog.dismiss();
            if( mListener!=null ) {
                mListener.onClick(mDialog, dialogResult);
            }
        }

        public Builder restrictWidth(float coeff) {
            this.mWidthCoeff = coeff;
            return this;
        }

        public Dialog build(){
            final List<String> titles = new ArrayList<>();
            // Listing comes from the default value rather than the current one. Title positions
            // line up with mValues entries.
            for (T t : mDefaultValue.getValues()) {
                mValues.add(t);
                titles.add(t.getText(mParent.getLocalizer()));
            }

            this.mDialog = new Dialog( mParent.getActivity() );
            mDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
            // When modal, back presses and outside taps do not close the dialog, so only a row
            // click or the cancel button ends it.
            mDialog.setCancelable( !mIsModal );
            mDialog.setContentView( R.layout.dialog_word_sort_type );
            // ColorDrawable(0) is fully transparent, so the layout's own background shows instead
            // of the window default.
            mDialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));

            LinearLayout rootElement = mDialog.findViewById( R.id.toast_layout_root );
            ListView listView = mDialog.findViewById( R.id.listview_items );
            FrameLayout cancelButton = mDialog.findViewById( R.id.framelayout_close_button );

            // Any failure while wiring the list is only logged, and the dialog is still returned.
            // It may then lack its adapter, handlers or width.
            try {
                mAdapter = new StringAdapter<>( mParent.getActivity(), R.layout.item_popup_sorting, new StringAdapterProvider(titles), true );
                // Selection is marked by enum id, the same id that exit compares against.
                mAdapter.setSelectedItemId( mCurrentValue.getId() );
                listView.setAdapter( mAdapter );

                listView.setOnItemClickListener( (adapterView, view, position, l) -> exit(position, ResultCode.OK) );

                final ViewGroup.LayoutParams params = rootElement.getLayoutParams();
                // For example, a 720 px wide screen with a coefficient of 0.8 gives a 576 px wide
                // dialog.
                params.width = (int) (AppUtilsKt.getScreenWidth( mParent.getActivity() ) * mWidthCoeff);
                rootElement.setLayoutParams( params );

                if (showCancelButton) {
                    cancelButton.setVisibility( View.VISIBLE );
                    // Cancel reports CANCEL, and the value it carries comes from the -1 lookup in
                    // exit, otherwise the default.
                    cancelButton.setOnClickListener( (e) -> exit(-1, ResultCode.CANCEL) );
                } else {
                    // With the button hidden and the dialog modal, only a row click can close the
                    // dialog.
                    cancelButton.setVisibility( View.GONE );
                }
            } catch (Exception ex) {
                Logger.error("SyladexPopupEnumListDialog::build", ex);
            }
            return mDialog;
        }

        /**
         * Each call runs build again, creating a new Dialog and appending the values to mValues
         * once more.
         */
        public Dialog show() {
            Dialog dialog = build();
            dialog.show();
            return dialog;
        }

        public Builder setModal(boolean modal) {
            this.mIsModal = modal;
            return this;
        }

        public Builder showCancelButton(boolean show) {
            this.showCancelButton = show;
            return this;
        }

        /**
         * Static entry point that behaves like a row click: it exits with the given position and
         * OK, and ignores the view and id arguments.
         */
        public static void onItemClick(Builder<?> builder, AdapterView<?> adapterView, View view, int position, long id) {
            builder.exit(position, ResultCode.OK);
        }
    }
}
