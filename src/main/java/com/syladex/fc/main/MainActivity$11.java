/*
 * Callback that resets statistics for a captured list of categories, then clears the selection and
 * refreshes the activity.
 */
package com.syladex.fc.main;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.util.AsyncJobMaker;

import java.util.List;

class MainActivity$11 implements AsyncJobMaker.ICallback {
    final MainActivity activity;
    final List<IBase> selectedCategories;

    MainActivity$11(MainActivity activity, List<IBase> selectedCategories) {
        this.activity = activity;
        this.selectedCategories = selectedCategories;
    }

                @Override
                public void onJob() {
                    // With an empty list nothing is reset, but onAfterJob still clears the
                    // selection and refreshes.
                    for (IBase base : selectedCategories) {
                        base.resetStatistic(true);
                    }
                }

                @Override
                public void onAfterJob(Boolean result) {
                    // The Boolean result is not read; the selection is cleared and the activity
                    // refreshed whatever it is.
                    activity.clearSelectedItems();
                    activity.updateActivity();
                }
}
