/*
 * Routes an Android back-invoked event to a stored target whose kind is fixed by the id: 0 hands a
 * Function0 to DialogBackHandlingKt.invokeOnBack, 2 calls MaterialBackHandler.a, 1 and 3 call a
 * method on l0_2 or h0_2, and every other id runs a Runnable.
 */
package app.ui.backhandling;

import android.window.OnBackInvokedCallback;

import androidx.appcompat.app.l0_2;

import com.google.android.material.motion.MaterialBackHandler;
import com.syladex.fc.presentation.dialogfragments.utils.DialogBackHandlingKt;

import kotlin.jvm.functions.Function0;

import e.h0_2;

public final class BackCallback implements OnBackInvokedCallback {
    public final int id;
    public final Object target;

    public BackCallback(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    // the id tells what kind of target handles the back event
    public final void onBackInvoked() {
        // A target that does not match its id fails with ClassCastException only when the back
        // event fires, not at construction.
        switch (this.id) {
            case 0:
                DialogBackHandlingKt.invokeOnBack((Function0) this.target);
                return;
            case 1:
                ((l0_2) this.target).I();
                return;
            case 2:
                ((MaterialBackHandler) this.target).a();
                return;
            case 3:
                ((h0_2) this.target).invoke();
                return;
            default:
                ((Runnable) this.target).run();
                return;
        }
    }
}
