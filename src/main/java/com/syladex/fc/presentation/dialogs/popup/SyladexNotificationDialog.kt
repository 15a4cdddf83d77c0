/*
 * Shows a dialog for editing reminder groups, where each row sets a group's time with a seek bar
 * and toggles the weekdays it fires on. The Builder turns a set of reminders into groups, wraps
 * each in a ReminderGroupItem and feeds that list to ReminderGroupAdapter. The Builder's list and
 * group set are both changed on add and delete, so they stay in step. The caller must call
 * setReminders before build, and should set a result listener. Closing the dialog reports every
 * group's reminders, and hitting the reminder limit can instead report NEED_TO_BUY.
 */
package com.syladex.fc.presentation.dialogs.popup

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import android.graphics.drawable.ColorDrawable
import com.syladex.fc.R
import com.syladex.fc.data.coordinators.reminders.Reminder
import com.syladex.fc.data.coordinators.reminders.ReminderGroup
import com.syladex.fc.presentation.dialogs.UnlockPremiumFeatureDialog
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.services.billing.VersionRestrictionsService
import app.util2.Localizer
import app.util2.adjustWeekDay
import app.util2.getResourceValue
import app.util2.getScreenWidth
import app.util2.getThemeColor
import app.util2.getWeekdayNames
import java.util.TreeSet

class SyladexNotificationDialog {
    class ReminderGroupItem(val group: ReminderGroup)

    /**
     * The backing list is the same MutableList the Builder adds to and removes from, so the
     * Builder calls notifyDataSetChanged after each change.
     */
    class ReminderGroupAdapter(
        private val mContext: Context,
        private val mList: MutableList<ReminderGroupItem>
    ) : ArrayAdapter<ReminderGroupItem>(mContext, 0, mList) {

        private var mListener: Listener? = null

        @Suppress("MemberVisibilityCanBePrivate")
        interface Listener {
            fun onDeleteClicked(position: Int)
        }

        /**
         * Returns the live backing list rather than a copy, so its size is the current row count
         * used by the reminder-limit check.
         */
        fun getList(): List<ReminderGroupItem> {
            return mList
        }

        /**
         * Holds one row's views, and it is reused across positions when the ListView recycles
         * rows. The position is mutable and updated by set, so the click and seek handlers always
         * act on the item the row currently shows. The listener is captured at construction, so it
         * must be set on the adapter before the first rows are made.
         */
        class ViewHolder(
            private val parentView: View,
            private val mList: List<ReminderGroupItem>,
            private var position: Int,
            private var mListener: Listener?
        ) {
            private val context: Context = parentView.context
            private val constraintLayoutMain: ConstraintLayout
            private val textViewTime: TextView
            private val imageViewClose: ImageView
            private val seekbarTime: SeekBar
            private val days: MutableMap<Int, TextView> = HashMap()

            init {
                constraintLayoutMain = parentView.findViewById(R.id.constraintlayout_main)
                textViewTime = parentView.findViewById(R.id.textview_time)
                imageViewClose = parentView.findViewById(R.id.imageview_close_button)
                seekbarTime = parentView.findViewById(R.id.seekbar_time)

                // Keys come from adjustWeekDay so they match the keys of the name map built in
                // updateViews, and each key picks the text view for that weekday slot.
                days[adjustWeekDay(2)] =
                    parentView.findViewById(R.id.textview_one)
                days[adjustWeekDay(3)] =
                    parentView.findViewById(R.id.textview_two)
                days[adjustWeekDay(4)] =
                    parentView.findViewById(R.id.textview_three)
                days[adjustWeekDay(5)] =
                    parentView.findViewById(R.id.textview_four)
                days[adjustWeekDay(6)] =
                    parentView.findViewById(R.id.textview_five)
                days[adjustWeekDay(7)] =
                    parentView.findViewById(R.id.textview_six)
                days[adjustWeekDay(1)] =
                    parentView.findViewById(R.id.textview_seven)

                imageViewClose.setOnClickListener {
                    if (this.mListener != null) {
                        this.mListener!!.onDeleteClicked(this.position)
                    }
                }

                // The listener ignores fromUser, so a progress assignment from code also writes
                // the time into the group.
                seekbarTime.setOnSeekBarChangeListener(object :
                    SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        // Each progress step is five minutes, starting at 05:00
                        val pr = progress + 60
                        // Example: progress 30 gives pr 90, hour 90/12 = 7, minute (90 - 84) * 5 =
                        // 30, so the row shows 07:30.
                        val hour = pr / 12
                        val minute = (pr - hour * 12) * 5
                        getCurrentItem().group.setTime(hour, minute)
                        updateTime(hour, minute)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar) {}
                })
                // Inverse of the mapping above: 07:30 gives 84 + 6 - 60 = 30. Minutes are floored
                // to a multiple of five, so 07:32 also maps to 30. If the value differs from the
                // bar's current progress, the listener fires and writes 07:30 back to the group.
                seekbarTime.progress =
                    getCurrentItem().group.mHour * 12 + getCurrentItem().group.mMinute / 5 - 60
            }


            private fun enableDayButton(view: TextView, on: Boolean) {
                if (on) {
                    view.background =
                        context.getDrawable(R.drawable.notification_day_selected_button_style)
                    view.setTextColor(context.getThemeColor(R.attr.text_brand_strong))
                } else {
                    view.background =
                        context.getDrawable(R.drawable.notification_day_button_style)
                    view.setTextColor(context.getThemeColor(R.attr.stroke_neutral_strong))
                }
            }

            private fun getCurrentItem(): ReminderGroupItem {
                return mList[position]
            }

            private fun updateTime(hour: Int, minute: Int) {
                textViewTime.text = String.format("%02d:%02d", hour, minute)
            }


            /**
             * Called when a recycled row is bound to a new position. It must update the position
             * before reading the item, or the seek bar would show the previous item's time.
             */
            fun set(position: Int) {
                this.position = position
                seekbarTime.progress =
                    getCurrentItem().group.mHour * 12 + getCurrentItem().group.mMinute / 5 - 60

            }

            /**
             * Odd rows get the fill_brand theme colour and even rows get colour 0, which is fully
             * transparent, so the rows alternate.
             */
            fun updateViews() {
                constraintLayoutMain.setBackgroundColor(
                    if (position % 2 != 0)
                        context.getThemeColor(R.attr.fill_brand)
                    else
                        0
                )

                textViewTime.text = String.format(
                    "%02d:%02d",
                    getCurrentItem().group.mHour,
                    getCurrentItem().group.mMinute
                )

                val names: LinkedHashMap<Int, String> = getWeekdayNames()

                // Re-keys the weekday names with adjustWeekDay so that names[i] in updateDays
                // finds the label for the same key as days[i].
                val getDayName: MutableMap<Int, String> = mutableMapOf()
                names.keys.forEach {
                    getDayName[adjustWeekDay(it)] = (names[it]!!)
                }

                updateDays(getDayName)
            }

            /**
             * The click listener is replaced on every bind, so a recycled row never toggles the
             * days of the item it showed before.
             */
            fun updateDays(names: Map<Int, String>) {
                days.keys.forEach { i ->
                    val view = days[i]!!
                    // Keys above 10 are shifted down by 17 before being used as the group's day
                    // value, so a key of 18 becomes 1. Keys of 10 or less are used unchanged.
                    val ii = if (i > 10) i - 17 else i

                    enableDayButton(view, getCurrentItem().group.containDay(ii))
                    days[i]?.text = names[i]
                    view.setOnClickListener {
                        // Reads the group's state again on each click instead of caching it, so
                        // repeated taps alternate between adding and removing the day.
                        if (getCurrentItem().group.containDay(ii)) {
                            enableDayButton(view, false)
                            getCurrentItem().group.remove(ii)
                        } else {
                            enableDayButton(view, true)
                            getCurrentItem().group.addReminderForDay(ii)
                        }
                    }
                }
            }
        }

        /**
         * A fresh row builds its holder with this position. A recycled row keeps its holder and
         * only rebinds it through set. Both paths then refresh the background, time text and day
         * buttons.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val viewHolder: ViewHolder
            val view: View
            if (convertView == null) {
                view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_notifications, parent, false)
                viewHolder = ViewHolder(view, mList, position, mListener)
                view.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
                view = convertView
                viewHolder.set(position)
            }

            viewHolder.updateViews()

            return view
        }

        fun setListener(listener: Listener) {
            mListener = listener
        }
    }


    enum class ResultCode {
        OK,
        CANCEL,
        NEED_TO_BUY
    }


    /**
     * For OK, reminders holds every reminder of the remaining groups. For CANCEL and NEED_TO_BUY
     * it is empty.
     */
    class Result(@JvmField var result: ResultCode, @JvmField var reminders: MutableSet<Reminder>)

    fun interface OnResultListener {
        fun onResultClick(result: Result)
    }

    /**
     * Expected order is setReminders, then setOnResultListener, then build. build reads
     * mReminderGroups, which is lateinit and is only assigned by setReminders.
     */
    class Builder constructor(
        private val mParent: FragmentActivity,
        private val _versionRestrictionService: VersionRestrictionsService
    ) {


        private lateinit var mReminderGroups: MutableSet<ReminderGroup>

        fun setReminders(reminders: Set<Reminder>): Builder {
            mReminderGroups = ReminderGroup.detectGroups(reminders)
            return this
        }

        private var mOnResultListener: OnResultListener? = null

        private var mWidthCoeff: Float = 0.8f

        private lateinit var mDialog: Dialog

        private lateinit var listViewReminders: ListView

        private lateinit var adapter: ReminderGroupAdapter

        private lateinit var list: MutableList<ReminderGroupItem>

        /**
         * The dimension resource replaces the 0.8 default, so the dialog width always comes from
         * resources.
         */
        init {
            mWidthCoeff = mParent.getResourceValue(R.dimen.timePickerPopupDialogSize).float
        }


        private fun handleAddClick(view: View) {
            addReminder()
        }

        /**
         * Removes the group by reference (===) rather than by equals, so only this exact instance
         * leaves the set, even if another group compares equal. The break stops after the first
         * match.
         */
        private fun handleReminderDelete(position : Int) {
            val group = list[position].group
            val iterator = mReminderGroups.iterator()
            while (iterator.hasNext()) {
                if (iterator.next() === group) {
                    iterator.remove()
                    break
                }
            }

            list.removeAt(position)
            adapter.notifyDataSetChanged()
        }

        private fun handleOkClick(view: View) {
            exit(ResultCode.OK)
        }

        private fun handleBuyClick(dialog: Dialog) {
            exitWithBuyIndex()
            dialog.dismiss()
        }

        /**
         * The limit check receives the current number of rows. A new default group goes into both
         * the set and the list, and the list is scrolled to the new last row.
         */
        private fun addReminder() {
            if (_versionRestrictionService.canAddReminder(adapter.getList().size)) {
                val defaultGroup = ReminderGroup.createDefaultGroup()
                mReminderGroups.add(defaultGroup)
                list.add(ReminderGroupItem(defaultGroup))
                adapter.notifyDataSetChanged()
                listViewReminders.setSelection(adapter.count - 1)
            } else {
                val localizer: Localizer =
                    (mDialog.context.applicationContext as MainApplication)
                        .provider
                        .infrastructure
                        .cores
                        .localizer

                // If the user chooses to explore premium features, this dialog reports NEED_TO_BUY
                // and closes itself and the reminder dialog.
                val compulsoryLockDialog = UnlockPremiumFeatureDialog.Builder(mParent)
                    .content(localizer.getString(R.string.dialog_message_reminders_limits))
                    .changePremiumImage(R.drawable.premium_feature_reminders)
                    .setExploreButtonText(localizer.getString(R.string.dialog_explore_premium_features_button_text))
                    .restrictWidth(
                        (mParent.getResourceValue(R.dimen.popupInfoDialogSize).float)
                    )
                    .setExploreButtonListener { dialog ->
                        handleBuyClick(dialog)
                    }.build()

                compulsoryLockDialog.show()
            }
        }

        /**
         * Cancelable is false, so the back key and outside taps do not close the dialog. It only
         * ends through the close button or the buy path.
         */
        fun build(): Dialog {
            mDialog = Dialog(mParent)
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mDialog.setCancelable(false)
            mDialog.setContentView(R.layout.dialog_select_notifications)
            // Colour 0 is transparent, so only the layout's own background is drawn.
            mDialog.window?.setBackgroundDrawable(ColorDrawable(0))


            val mainLayout =
                mDialog.findViewById<LinearLayout>(R.id.toast_layout_root)
            val params = mainLayout.layoutParams
            val screenWidth = mParent.getScreenWidth()
            // Example: a 1080 px wide screen with a coefficient of 0.8 gives a dialog 864 px wide.
            params.width = (screenWidth * mWidthCoeff).toInt()
            mainLayout.layoutParams = params

            val buttonClose =
                mDialog.findViewById<ImageView>(R.id.imageview_close_button)
            listViewReminders = mDialog.findViewById(R.id.listview_reminders)
            val buttonAdd = mDialog.findViewById<AppCompatImageButton>(R.id.button_add_word)



            // The close button confirms rather than cancels: it reports OK with the current
            // reminders.
            buttonClose.setOnClickListener {
                handleOkClick(it)
            }


            list = mutableListOf<ReminderGroupItem>()
            for (group in mReminderGroups) {
                list.add(ReminderGroupItem(group))
            }

            adapter = ReminderGroupAdapter(mParent, list)

            // The listener is set before the adapter is attached, so every ViewHolder it creates
            // gets this delete handler.
            adapter.setListener(object : ReminderGroupAdapter.Listener {
                override fun onDeleteClicked(position: Int) {
                    handleReminderDelete(position)
                }
            })

            listViewReminders.adapter = adapter

            buttonAdd.setOnClickListener {
                handleAddClick(it)

            }

            return mDialog
        }

        /**
         * Without a listener, nothing is reported but the dialog is still dismissed. The TreeSet
         * keeps the reminders sorted and merges any that compare equal across groups.
         */
        fun exit(resultCode: ResultCode) {
            mOnResultListener?.run {
                val accessibleReminders = TreeSet<Reminder>()

                if (resultCode == ResultCode.OK) {
                    for (reminderGroup in mReminderGroups) {
                        accessibleReminders.addAll(reminderGroup.mReminders)
                    }
                }

                onResultClick(Result(resultCode, accessibleReminders))
            }
            mDialog.dismiss()
        }

        /**
         * Requires setOnResultListener to have been called before this runs. It reports an empty
         * set and then closes the reminder dialog.
         */
        fun exitWithBuyIndex() {
            mOnResultListener!!.onResultClick(Result(
                ResultCode.NEED_TO_BUY, hashSetOf()
            ))
            mDialog.dismiss()
        }


        fun setOnResultListener(onResultListener: OnResultListener): Builder {
            mOnResultListener = onResultListener
            return this
        }
    }
}
