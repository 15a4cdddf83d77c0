/*
 * Shows a dialog listing the available TTS voices with the current voice checked, and reports the
 * picked voice or a cancel to a Listener. Builder copies the voice list at construction, and build
 * fills a VoiceItemAdapter in that order and wires row clicks, the close button and the cancel
 * event to exit. A per-row preview request goes to Listener.onSay without closing the dialog. exit
 * reads mDialog and mVoiceAdapter and dismisses the dialog before notifying, so build or show must
 * run first.
 */
package com.syladex.fc.presentation.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syladex.fc.R;
import com.syladex.fc.infrastructure.implementation.tts_settings.value_objects.VoiceInfo;
import com.syladex.fc.presentation.viewadapter.voice_items.VoiceItemAdapter;

import java.util.ArrayList;
import java.util.List;

import tts.data.TtsVoice;
import app.util2.Logger;
import app.util2.AppUtilsKt;

public class TtsVoicesDialog {

    public enum ResultCode {
        OK,
        CANCEL,
        ERROR
    }

    public static class DialogResult {
        public TtsVoice result;
        /**
         * The one-argument constructor keeps this OK default; the two-argument one sets the code
         * explicitly.
         */
        public ResultCode resultCode = ResultCode.OK;

        public DialogResult(TtsVoice result)
        {
            this.result = result;
        }

        public DialogResult(TtsVoice result, ResultCode resultCode)
        {
            this.resultCode = resultCode;
            this.result = result;
        }
    }

    public interface Listener {
        void onSay(TtsVoice result);
        void onClick(Dialog dialog, DialogResult result);
    }

    public static class Builder
    {
        private Activity                mParent;
        private VoiceItemAdapter        mVoiceAdapter;
        private Dialog	                mDialog;
        private Listener                mListener = null;
        /**
         * Holds its own copy of the list passed in, so later changes to the caller's list do not
         * alter the rows shown.
         */
        private List<VoiceInfo>         mVoices = new ArrayList<VoiceInfo>();
        private TtsVoice                mCurrentVoice = null;
        /**
         * The 0.8 default is replaced in the constructor by a dimension resource; restrictWidth
         * overrides it again, and only takes effect if called before build.
         */
        private Float                   mWidthCoeff = 0.8f;
        private boolean                 mIsModal = true;
        private boolean                 showCancelButton = true;

        public Builder(Activity parent, List<VoiceInfo> availableVoices, TtsVoice currentVoice)
        {
            mParent = parent;
            mVoices.addAll(availableVoices);
            mCurrentVoice = currentVoice;
            mWidthCoeff = AppUtilsKt.getResourceValue(mParent, R.dimen.popupDialogSize).getFloat();
        }

        // Static entry points used by listener classes
        public static void dispatchDialogCancel(Builder builder, DialogInterface dialog) {
            builder.onDialogCancel(dialog);
        }

        public static void dispatchVoiceItemClick(Builder builder, AdapterView<?> whichAdapter, View view, int position, long id) {
            builder.onVoiceItemClick(whichAdapter, view, position, id);
        }

        public static void dispatchVoiceSayRequested(Builder builder, int position, VoiceItemAdapter.ItemPair previewItem) {
            builder.onVoiceSayRequested(position, previewItem);
        }

        public static void dispatchCloseButtonClick(Builder builder, View v) {
            builder.onCloseButtonClick(v);
        }

        public Builder setModal(boolean value) {
            mIsModal = value;
            return this;
        }

        public Builder showCancelButton(boolean value) {
            showCancelButton = value;
            return this;
        }

        public Builder setListener(Listener listener)
        {
            mListener = listener;
            return this;
        }

        private void onCloseButtonClick(View v) {
            exit(null, ResultCode.CANCEL);
        }

        /**
         * Reached only when the dialog is cancelable, that is, after setModal(false).
         */
        private void onDialogCancel(DialogInterface dialog) {
            exit(null, ResultCode.CANCEL);
        }

        private void onVoiceSayRequested(int position, VoiceItemAdapter.ItemPair previewItem) {
            if (mListener != null)
                mListener.onSay(previewItem.getVoice());
        }

        /**
         * The row position doubles as the adapter index, since rows are added in mVoices order.
         */
        private void onVoiceItemClick(AdapterView<?> whichAdapter, View view, int position, long id) {
            exit(position, ResultCode.OK);
        }

        public Dialog build()
        {
            mDialog = new Dialog(mParent);

            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Modal dialogs ignore back press and outside touch, so they close only through the
            // close button or a row click.
            mDialog.setCancelable(!mIsModal);
            mDialog.setContentView(R.layout.dialog_word_sort_type);
            mDialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));

            LinearLayout layoutWindow = (LinearLayout) mDialog.findViewById(R.id.toast_layout_root);
            LinearLayout listVoices = (LinearLayout) mDialog.findViewById(R.id.linearlayout_list);
            ListView mVoiceListView = (ListView) mDialog.findViewById(R.id.listview_items);
            FrameLayout closeButton = (FrameLayout) mDialog.findViewById(R.id.framelayout_close_button);
            // Hiding the button also leaves it without a click handler, so that way of closing is
            // gone when showCancelButton is false.
            if (!this.showCancelButton) {
                closeButton.setVisibility(View.GONE);
            }
            if (closeButton != null && showCancelButton) {
                closeButton.setOnClickListener(this::onCloseButtonClick);
            }
            mDialog.setOnCancelListener(this::onDialogCancel);
            // Failures while filling the list or sizing the window are logged and the dialog is
            // still returned, perhaps without rows or sizing.
            try
            {
                mVoiceAdapter = new VoiceItemAdapter(mParent, null);
                mVoiceAdapter.setPadding(AppUtilsKt.dpToPx(6), AppUtilsKt.dpToPx(6));

                for (VoiceInfo voiceInfo : mVoices) {
                    boolean checked = false;
                    // A voice is checked only when the current voice and this voice both have
                    // non-null names and the names are equal; otherwise it stays unchecked.
                    if(mCurrentVoice != null && mCurrentVoice.name != null && voiceInfo.getTtsVoice().name != null) {
                            checked = mCurrentVoice.name.equals(voiceInfo.getTtsVoice().name);
                    }
                    mVoiceAdapter.addItem(voiceInfo.getTtsVoiceName(), voiceInfo.getTtsVoice(), checked);
                }
                mVoiceAdapter.setOnSayListener(this::onVoiceSayRequested);
                mVoiceListView.setAdapter(mVoiceAdapter);
                mVoiceListView.setOnItemClickListener(this::onVoiceItemClick);

                ViewGroup.LayoutParams layoutParams = layoutWindow.getLayoutParams();

                // For example, a 720-pixel screen and a coefficient of 0.9 give 648 pixels.
                layoutParams.width = (int)(AppUtilsKt.getScreenWidth(mParent) * mWidthCoeff);
                layoutWindow.setLayoutParams(layoutParams);
            }
            catch (Exception ex)
            {
                Logger.logError("SyladexTTSVoicesPopupListDialog::build", ex);
            }

            return mDialog;
        }

        public void exit(Integer itemId, ResultCode resultCode)
        {
            // A null itemId, as on cancel, gives a null voice; otherwise the position selects the
            // adapter item whose voice is returned.
            TtsVoice item = itemId != null ? mVoiceAdapter.getItem(itemId.intValue()).getMVoice() : null;
            DialogResult resultInfo = new DialogResult(item, resultCode);

            // The dialog is dismissed before the listener runs, so the callback sees it already
            // closed.
            mDialog.dismiss();

            if (mListener != null) {
                mListener.onClick(mDialog, resultInfo);
            }
        }

        public Builder restrictWidth(float percents)
        {
            mWidthCoeff = percents;
            return this;
        }

        /**
         * Each call builds a new dialog and overwrites mDialog and mVoiceAdapter, so exit targets
         * the latest one.
         */
        public Dialog show()
        {
            Dialog result = build();
            result.show();

            return result;
        }
    }
}
