/*
 * Implements a Kotlin no-argument function whose invoke returns one of the coordinator's values,
 * picked by an index fixed at construction. Each index from 0 to 9 maps to its own static accessor
 * on AndroidDataManipulationCoordinator, and any other index maps to one more.
 */
package com.syladex.fc.data.coordinators;

import kotlin.jvm.functions.Function0;

// Returns the value selected by index from the coordinator.
public final class DataManipulationTask implements Function0 {
    /**
     * Fixed at construction and read on each invoke, so one instance always returns the same
     * accessor's result.
     */
    public final int index;
    public final AndroidDataManipulationCoordinator coordinator;

    /**
     * The coordinator comes first and the index second, which is the reverse of the field order.
     */
    public DataManipulationTask(AndroidDataManipulationCoordinator coordinator, int index) {
        this.index = index;
        this.coordinator = coordinator;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0:
                return AndroidDataManipulationCoordinator.workerListenerManagerOf(coordinator);
            case 1:
                return AndroidDataManipulationCoordinator.deleteCategoriesOf(coordinator);
            case 2:
                return AndroidDataManipulationCoordinator.autoBackupOf(coordinator);
            case 3:
                return AndroidDataManipulationCoordinator.workerObserverManagerOf(coordinator);
            case 4:
                return AndroidDataManipulationCoordinator.copyRecordsOf(coordinator);
            case 5:
                return AndroidDataManipulationCoordinator.copyCategoriesOf(coordinator);
            case 6:
                return AndroidDataManipulationCoordinator.moveRecordsOf(coordinator);
            case 7:
                return AndroidDataManipulationCoordinator.moveCategoriesOf(coordinator);
            case 8:
                return AndroidDataManipulationCoordinator.mergeCategoriesOf(coordinator);
            case 9:
                return AndroidDataManipulationCoordinator.deleteRecordsOf(coordinator);
            // Every index outside 0 to 9, negatives included, reaches this branch.
            default:
                return AndroidDataManipulationCoordinator.deleteRandomRecordsOf(coordinator);
        }
    }
}
