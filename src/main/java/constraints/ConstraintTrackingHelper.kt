/*
 * Reads a one-off constraint count for a work spec. It waits for the first value from the
 * tracker's flow for that spec, passed through FlowWrapper, and returns that value's count.
 */
package constraints

import app.core.FlowWrapper
import constraints.data.WorkSpec
import constraints.result.ConstraintResult
import constraints.tracking.ConstraintsTracker
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import androidx.work.Logger as Logger2
public object ConstraintTrackingHelper {
    private val TAG = Logger2.tagWithPrefix("ConstraintTrkngWrkr")

    public suspend fun getTrackedCount(tracker: ConstraintsTracker, workSpec: WorkSpec): Int =
        (FlowWrapper(tracker[workSpec].onEach { Logger2.get().debug(TAG, "Constraints changed for $workSpec") }, 1)
            .first() as ConstraintResult).count
}
