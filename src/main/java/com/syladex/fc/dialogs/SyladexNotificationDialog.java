/*
 * Shows a dialog for editing reminder groups, each a time of day plus a set of weekdays, and
 * reports the result through OnResultListener. Builder.setReminders turns the incoming reminders
 * into mReminderGroups. build wraps each group in a ReminderGroupItem for the list, and
 * ReminderGroupAdapter binds rows whose ViewHolder edits those same group objects in place through
 * the seek bar and day buttons. Adding and deleting change both mReminderGroups and the adapter's
 * list, so the two collections stay in step. On exit with OK, the reminders of all remaining
 * groups are merged into one sorted set for the listener; hitting the reminder limit while adding
 * can instead end with NEED_TO_BUY.
 */
package com.syladex.fc.dialogs;

import U2.b_2;
import U2.g_2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.j_2;

import com.syladex.fc.R;
import com.syladex.fc.billing.VersionRestrictionsService;
import com.syladex.fc.reminders.Reminder;
import com.syladex.fc.reminders.ReminderGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SyladexNotificationDialog {
    public interface OnResultListener {
        void onResultClick(Result result);
    }

    public enum ResultCode {
        OK, CANCEL, NEED_TO_BUY
    }

    /**
     * Carries the exit code and the reminders; within this class reminders is filled only for OK
     * and is an empty set for the other codes.
     */
    public static class Result {
        public SyladexNotificationDialog.ResultCode result;
        public Set<Reminder> reminders;

        public Result(ResultCode resultCode, Set<Reminder> remindersSet) {
            this.result = resultCode;
            this.reminders = remindersSet;
        }
    }

    /**
     * Rows hold the same ReminderGroup object that sits in mReminderGroups, so edits made through
     * a row change that shared object directly.
     */
    static class ReminderGroupItem {
        ReminderGroup group;

        ReminderGroupItem(ReminderGroup group) {
            this.group = group;
        }
    }

    /**
     * Rows reuse a ViewHolder stored in the view tag; each holder keeps a position into the shared
     * list and looks its group up through getCurrentItem on every edit, so a recycled row edits
     * whichever item it is bound to at that moment.
     */
    static class ReminderGroupAdapter extends ArrayAdapter<ReminderGroupItem> {
        static class ViewHolder {
            private ConstraintLayout constraintLayoutMain;
            private ImageView imageViewClose;
            private TextView textViewTime;
            private SeekBar seekbarTime;
            private View parentView;
            /**
             * Keyed by helper.V of each Calendar weekday constant; the same keys pick the labels
             * in updateDays, and b_2.a.C of a key is what gets passed to containDay, remove and
             * addReminderForDay.
             */
            private Map<Integer, TextView> days = new HashMap<>();
            private Context context;
            private ReminderGroupAdapter.Listener mListener = null;
            private int position;
            private List<ReminderGroupItem> mList;

            /**
             * Selected days get the selected drawable and the text_brand_strong colour attribute,
             * others the plain drawable and stroke_neutral_strong; only the look changes here, the
             * caller changes the group.
             */
            private void enableDayButton(TextView textView, boolean enable) {
                if (enable) {
                   textView.setBackground(context.getDrawable(R.drawable.notification_day_selected_button_style));
                   textView.setTextColor(b_2.a.l(context, R.attr.text_brand_strong));
                } else {
                    textView.setBackground(context.getDrawable(R.drawable.notification_day_button_style));
                    textView.setTextColor(b_2.a.l(context, R.attr.stroke_neutral_strong));
                }
            }

            /**
             * Reads through position, which set changes when the row is recycled, so callers fetch
             * the item at use time instead of caching it.
             */
            private ReminderGroupItem getCurrentItem() {
                return mList.get(position);
            }

            private void updateTime(int hours, int minutes) {
                textViewTime.setText(String.format("%02d:%02d", hours, minutes));
            }

            /**
             * Keeps the same list object as the adapter and builder, so adds and deletes made
             * there are seen here without copying.
             */
            public ViewHolder(View view, List<ReminderGroupItem> list, int position, ReminderGroupAdapter.Listener listener) {
                mList = list;
                parentView = view;
                context = parentView.getContext();
                this.position = position;
                mListener = listener;

                constraintLayoutMain = parentView.findViewById(R.id.constraintlayout_main);
                textViewTime = parentView.findViewById(R.id.textview_time);
                imageViewClose = parentView.findViewById(R.id.imageview_close_button);
                seekbarTime = parentView.findViewById(R.id.seekbar_time);

                textViewTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                b_2 helper = b_2.a;

                days.put(helper.V(Calendar.MONDAY), parentView.findViewById(R.id.textview_one));
                days.put(helper.V(Calendar.TUESDAY), parentView.findViewById(R.id.textview_two));
                days.put(helper.V(Calendar.WEDNESDAY), parentView.findViewById(R.id.textview_three));
                days.put(helper.V(Calendar.THURSDAY), parentView.findViewById(R.id.textview_four));
                days.put(helper.V(Calendar.FRIDAY), parentView.findViewById(R.id.textview_five));
                days.put(helper.V(Calendar.SATURDAY), parentView.findViewById(R.id.textview_six));
                days.put(helper.V(Calendar.SUNDAY), parentView.findViewById(R.id.textview_seven));

                // Reports this.position as read at click time, so after recycling the delete goes
                // to the item the row currently shows.
                imageViewClose.setOnClickListener(view1 -> {
                    if (mListener != null) {
                        mListener.onDeleteClicked(this.position);
                    }
                });

                seekbarTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar s, int p, boolean fromUser) {
                        // progress counts 5-minute steps starting at 05:00
                        p += 60;

                        // Each hour is 12 steps: progress 7 gives p = 67, hours = 67 / 12 = 5,
                        // minutes = (67 - 60) * 5 = 35, shown as 05:35.
                        int hours = p / 12;
                        int minutes = (p - hours * 12) * 5;

                        // Writes straight into the shared group, which is what exit later
                        // collects, so no other notification is needed.
                        getCurrentItem().group.setTime(hours, minutes);

                        updateTime(hours, minutes);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar s) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar s) {

                    }
                });

                // Inverse of onProgressChanged: 08:30 gives 8 * 12 + 30 / 5 - 60 = 42, and minutes
                // off the 5-minute step are truncated, so 08:32 also gives 42. The listener is
                // already attached, so when this changes the progress, onProgressChanged runs and
                // stores the group's time back on the 5-minute grid.
                seekbarTime.setProgress((getCurrentItem().group.mHour * 12 + getCurrentItem().group.mMinute / 5) - 60);
            }

            /**
             * Rebinds a recycled holder to a new position and moves the seek bar to that item's
             * time; getView calls updateViews right after for the text, background and day
             * buttons.
             */
            public void set(int position)  {
                this.position = position;
                seekbarTime.setProgress((getCurrentItem().group.mHour * 12 + getCurrentItem().group.mMinute / 5) - 60);
            }

            /**
             * Runs on every bind and replaces each day's click listener; the listener checks the
             * current item at click time and toggles that day off or on both in the group and on
             * the button.
             */
            public void updateDays(Map<Integer, String> valueMap) {
                for (int ii : days.keySet()) {
                    int calendarDay = b_2.a.C(ii);
                    final TextView currentTextView = days.get(ii);

                    enableDayButton(currentTextView, getCurrentItem().group.containDay(calendarDay));
                    days.get(ii).setText(valueMap.get(ii));

                    days.get(ii).setOnClickListener(v -> {
                        if (getCurrentItem().group.containDay(calendarDay)) {
                            enableDayButton(currentTextView, false);
                            getCurrentItem().group.remove(calendarDay);
                        }
                        else {
                            enableDayButton(currentTextView, true);
                            getCurrentItem().group.addReminderForDay(calendarDay);
                        }
                    });
                }
            }

            public void updateViews() {
                // Odd rows get the fill_brand attribute colour and even rows stay transparent, so
                // rows 1 and 3 are shaded while 0 and 2 are not.
                int backColor = (position % 2 != 0) ? b_2.a.l(context, R.attr.fill_brand) : Color.TRANSPARENT;
                constraintLayoutMain.setBackgroundColor(backColor);

                updateTime(getCurrentItem().group.mHour, getCurrentItem().group.mMinute);

                b_2 helper = b_2.a;
                Map<Integer, String> dayTexts = helper.W(true);

                updateDays(dayTexts);
            }
        }
        interface Listener {
            void onDeleteClicked(int position);
        }

        private Listener mListener = null;
        private Context mContext;
        private List<ReminderGroupItem> mList;

        public ReminderGroupAdapter(Context context, List<ReminderGroupItem> list) {
            super(context, 0, list);

            mContext = context;
            mList = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)  {
            // A null convertView means inflating item_notifications and building a new holder kept
            // in the tag; otherwise the tagged holder is rebound with set, and both paths finish
            // with updateViews.
            ViewHolder holder = null;
            View view = null;

            boolean create = false;
            if (convertView == null) {
                create = true;
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
                holder.set(position);
            }

            if (create) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_notifications, parent, false);
                holder = new ViewHolder(view, mList, position, mListener);
                view.setTag(holder);
            }

            holder.updateViews();

            return view;
        }

        /**
         * Each ViewHolder copies the listener once in its constructor, so it has to be set before
         * rows are created; build sets it before setAdapter.
         */
        public void setListener(Listener listener) {
            mListener = listener;
        }
    }

    /**
     * setReminders has to be called before build, because build iterates mReminderGroups, which
     * stays null until then.
     */
    public static class Builder {
        private Dialog mDialog;
        private j_2 mParent = null;
        private VersionRestrictionsService _versionRestrictionService = null;
        private Float mWidthCoeff = 0.8f;
        private ReminderGroupAdapter adapter;
        private List<ReminderGroupItem> list;
        private ListView listViewReminders;
        private OnResultListener mOnResultListener = null;
        private Set<ReminderGroup> mReminderGroups = null;

        public Builder(j_2 parent, VersionRestrictionsService versionRestrictionService) {
            mParent = parent;
            _versionRestrictionService = versionRestrictionService;

            // Replaces the 0.8f initial value with the float of the timePickerPopupDialogSize
            // dimension.
            mWidthCoeff = b_2.a.R(mParent,
                    R.dimen.timePickerPopupDialogSize).getFloat();
        }

        public Builder setOnResultListener(OnResultListener onResultListener) {
            mOnResultListener = onResultListener;
            return this;
        }

        public Builder setReminders(Set<Reminder> reminders) {
            // Groups are computed once here; later adds and deletes in the dialog change this set,
            // which exit reads.
            mReminderGroups = ReminderGroup.detectGroups(reminders);
            return this;
        }

        private void addReminder() {
            // canAddReminder gets the current row count; when it allows, a default group goes into
            // both mReminderGroups and list, and the list scrolls to the new last row.
            if (_versionRestrictionService.canAddReminder(adapter.mList.size())) {
                ReminderGroup reminderGroup = ReminderGroup.createDefaultGroup();
                mReminderGroups.add(reminderGroup);

                list.add(new ReminderGroupItem(reminderGroup));
                adapter.notifyDataSetChanged();

                listViewReminders.setSelection(adapter.getCount() - 1);
            }
            else {
                // Over the limit an unlock dialog is shown; its explore button first closes this
                // dialog with NEED_TO_BUY, then dismisses the unlock dialog itself.
                g_2 resHelper = g_2.c();
                final Builder self = this;
                new UnlockPremiumFeatureDialog.Builder(mParent).content(resHelper.l(R.string.dialog_message_reminders_limits))
                        .setExploreButtonText(resHelper.d(R.string.dialog_explore_premium_features_button_text))
                        .restrictWidth(b_2.a.R(mParent, R.dimen.popupInfoDialogSize).getFloat())
                        .setExploreButtonListener(dialog ->
                        {
                            self.exitWithBuyIndex();
                            dialog.dismiss();
                        }).build().show();
            }
        }

        public Dialog build() {
            mDialog = new Dialog(mParent);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back press and outside taps do not close it; within this class it closes through the
            // close button (OK) or the explore path (NEED_TO_BUY).
            mDialog.setCancelable(false);

            mDialog.setContentView(R.layout.dialog_select_notifications);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            LinearLayout layoutTmp = mDialog.findViewById(R.id.toast_layout_root);
            ViewGroup.LayoutParams params = layoutTmp.getLayoutParams();
            // Width is b_2.a.T of the parent scaled by mWidthCoeff, cast down to an int.
            params.width = (int)((float)b_2.a.T(mParent) * mWidthCoeff);
            layoutTmp.setLayoutParams(params);

            ImageView imageViewClose = mDialog.findViewById(R.id.imageview_close_button);
            listViewReminders = mDialog.findViewById(R.id.listview_reminders);

            AppCompatImageButton buttonAddWord = mDialog.findViewById(R.id.button_add_word);

            // Closing counts as OK, so every edit made in the rows is returned.
            imageViewClose.setOnClickListener((v) -> exit(ResultCode.OK));

            list = new ArrayList<>();

            for (ReminderGroup group : mReminderGroups) {
                list.add(new ReminderGroupItem(group));
            }

            adapter = new ReminderGroupAdapter(mParent, list);
            // Deletes by reference: the iterator removes only the exact group object behind the
            // row and stops at the first match, then the row leaves list so both collections stay
            // aligned.
            adapter.setListener(position -> {
                ReminderGroup group = list.get(position).group;

                Iterator<ReminderGroup> it = mReminderGroups.iterator();

                while (it.hasNext()) {
                    if (it.next() == group) {
                        it.remove();
                        break;
                    }
                }

                list.remove(position);
                adapter.notifyDataSetChanged();
            });

            listViewReminders.setAdapter(adapter);

            buttonAddWord.setOnClickListener((v) -> addReminder());

            return mDialog;
        }
        /**
         * Only OK collects reminders, merging mReminders of every remaining group into a TreeSet,
         * so they come out in Reminder's natural order and entries that compare equal appear once;
         * other codes send an empty set. Without a listener the dialog is just dismissed.
         */
        protected void exit(ResultCode resultCode) {
            if (mOnResultListener != null) {
                Set<Reminder> reminders = new TreeSet<>();

                if (resultCode == ResultCode.OK) {
                    for (ReminderGroup group : mReminderGroups) {
                        reminders.addAll(group.mReminders);
                    }
                }
                mOnResultListener.onResultClick(new Result(resultCode,reminders));
            }

            mDialog.dismiss();
        }

        /**
         * Reports NEED_TO_BUY with an empty set, so edits made in the rows are not returned on
         * this path.
         */
        protected void exitWithBuyIndex() {
            mOnResultListener.onResultClick(new Result(ResultCode.NEED_TO_BUY, new HashSet<>()));
            mDialog.dismiss();
        }
    }
}
