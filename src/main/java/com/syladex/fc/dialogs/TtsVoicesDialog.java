/*
 * Shows a list of TTS voices to pick from, marking the entry whose voice a() value equals the
 * current voice's. The Builder copies the voices. build() fills a VoiceItemAdapter and wires row
 * taps, the close button, cancel and the adapter's say callback to the Listener. Row taps, close
 * and cancel all go through exit(), which dismisses first, then reports a DialogResult holding the
 * picked f_2 or null.
 */
package com.syladex.fc.dialogs;

import R2.f_2;

import U2.b_2;
import app.util2.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syladex.fc.R;
import com.syladex.fc.presentation.viewadapter.voice_items.VoiceItemAdapter;
import com.syladex.fc.tts.data.VoiceInfo;

import java.util.ArrayList;
import java.util.List;

public class TtsVoicesDialog {

    public static class Builder {
        private Activity mParent;
        private Dialog mDialog;
        private Float mWidthCoeff = 0.8f;
        private Listener mListener;
        private boolean mIsModal = true;
        private boolean showCancelButton = true;
        private VoiceItemAdapter mVoiceAdapter;
        /**
         * A copy, so later changes to the caller's list do not affect the dialog.
         */
        private List<VoiceInfo> mVoices = new ArrayList<>();
        private f_2 mCurrentVoice = null;
        
        /**
         * voices must be non-null because addAll is called on it, and parent is used right away to
         * read the width coefficient.
         */
        public Builder(final Activity parent, List<VoiceInfo> voices, f_2 currentVoice) {
            this.mParent = parent;
            this.mVoices.addAll(voices);
            this.mCurrentVoice = currentVoice;
            this.mWidthCoeff = b_2.a.R(this.mParent, R.dimen.popupDialogSize).getFloat();
        }

        public Dialog build() {
            this.mDialog = new Dialog(this.mParent);
            this.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.mDialog.setCancelable(!this.mIsModal);
            this.mDialog.setContentView(R.layout.dialog_word_sort_type);
            this.mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final LinearLayout linearLayoutContainer = (LinearLayout) this.mDialog.findViewById(R.id.toast_layout_root);
            final LinearLayout linearLayoutList = (LinearLayout) this.mDialog.findViewById(R.id.linearlayout_list);
            final ListView listViewItems = (ListView) this.mDialog.findViewById(R.id.listview_items);
            final FrameLayout closeButtonLayout = (FrameLayout) this.mDialog.findViewById(R.id.framelayout_close_button);
            if (!this.showCancelButton) {
                closeButtonLayout.setVisibility(View.GONE);
            }

            // Close and cancel both report CANCEL with a null voice.
            if ((closeButtonLayout != null) && (this.showCancelButton)) {
                closeButtonLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Builder.this.exit(null, ResultCode.CANCEL);
                    }
                });
            }
            // Fires only when the dialog is cancelable, which means setModal(false).
            this.mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    Builder.this.exit(null, ResultCode.CANCEL);
                }
            });
            try {

                this.mVoiceAdapter = new VoiceItemAdapter(this.mParent, null);
                this.mVoiceAdapter.setPadding(b_2.a.h(6), b_2.a.h(6));

                // An item is marked selected only when both a() values are non-null and equal;
                // otherwise it stays false.
                for (final VoiceInfo item : this.mVoices) {
                    boolean isSelected = false;
                    if ((null != this.mCurrentVoice)
                        && (null != this.mCurrentVoice.a())
                        && (null != item.getTtsVoice().a())) {
                        isSelected = this.mCurrentVoice.a().equals(item.getTtsVoice().a());
                    }                    
                    this.mVoiceAdapter.addItem(item.getTtsVoiceName(), item.getTtsVoice(), isSelected);
                }
                // Forwards the tapped item's voice to onSay without closing the dialog, so onSay
                // can fire many times.
                this.mVoiceAdapter.setOnSayListener((position, item) -> {
                    if (Builder.this.mListener != null) {
                        Builder.this.mListener.onSay(item.getVoice());
                    }
                });
                listViewItems.setAdapter(this.mVoiceAdapter);
                listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Builder.this.exit(position, ResultCode.OK);
                    }
                });

                final ViewGroup.LayoutParams lp = linearLayoutContainer.getLayoutParams();
                // Truncated to int; for example, 1080 times 0.8 gives 864.
                lp.width = (int) (b_2.a.T(this.mParent) * this.mWidthCoeff);
                linearLayoutContainer.setLayoutParams(lp);
            } catch (Exception e) {
                Logger2.error(
                    "SyladexTTSVoicesPopupListDialog::build",
                    e);
            }

            return this.mDialog;
        }

        /**
         * A null position means cancel and yields a null voice; otherwise the voice comes from the
         * adapter item at that position. The dialog is always dismissed before the listener is
         * called.
         */
        protected void exit(final Integer position, final ResultCode result) {
            final f_2 voice = (position != null) ? this.mVoiceAdapter.getItem(position).getMVoice() : null;
            final DialogResult r = new DialogResult(voice, result);
            this.mDialog.dismiss();
            
            if (this.mListener != null) {
                this.mListener.onClick(this.mDialog, r);
            }
        }

        /**
         * Overrides the coefficient loaded in the constructor; it takes effect at the next
         * build().
         */
        public Builder restrictWidth(final float coeff) {
            this.mWidthCoeff = coeff;

            return this;
        }

        public Builder setListener(final Listener listener) {
            this.mListener = listener;

            return this;
        }

        public Builder setModal(final boolean modal) {
            this.mIsModal = modal;

            return this;
        }

        public Dialog show() {
            Dialog d = build();

            d.show();

            return d;
        }

        public Builder showCancelButton(final boolean showCancel) {
            this.showCancelButton = showCancel;

            return this;
        }
    }

    public static class DialogResult {
        /**
         * Defaults the code to OK.
         */
        public DialogResult(f_2 voice) {
            this.result = voice;
            this.resultCode = ResultCode.OK;
        }
        public DialogResult(f_2 voice, ResultCode code) {
            this.result = voice;
            this.resultCode = code;
        }
        public ResultCode resultCode;
        public f_2 result;
    }

    /**
     * onClick is called once per exit(); onSay is called for each say tap while the dialog is
     * open.
     */
    public interface Listener {
        void onClick(Dialog dialog, DialogResult result);
        public void onSay(f_2 voice);
    }
    
    public enum ResultCode {
        OK,
        CANCEL,
        ERROR
    }
}
