/*
 * Exposes two MainActivityObservers handlers as a Kotlin Function1 and returns the handler's
 * result. Index 0 casts the value to ProgressDialogInfo for copy progress, and any other index
 * casts it to VisibleState.Data for the SAF warning dialog observer.
 */
package com.syladex.fc.presentation.features.main.screens;

import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.presentation.dialogs.info.ProgressDialogInfo;

public final class ObserversFunctionThree implements kotlin.jvm.functions.Function1 {
    public final MainActivityObservers observers;
    public final int caseIndex;

    public ObserversFunctionThree(MainActivityObservers observers, int caseIndex) {
        this.caseIndex = caseIndex;
        this.observers = observers;
    }

    @Override
    public final Object invoke(Object data) {
        switch (caseIndex) {
            case 0:
                return MainActivityObservers.handleCopyProgress(observers, (ProgressDialogInfo)data);
            default:
                return MainActivityObservers.observeSafWarningDialog(observers, (VisibleState.Data)data);
        }
    }
}
