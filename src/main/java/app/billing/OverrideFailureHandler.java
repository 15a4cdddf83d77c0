/*
 * Handles a failed asynchronous call to the Billing Override Service. It records the failure on
 * the owning client, telling a timeout apart from any other error, and then runs the supplied
 * finalizer.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzdd;
import com.google.android.gms.internal.play_billing.zzjs;

import java.util.concurrent.TimeoutException;

import pool.Consumer;

public final class OverrideFailureHandler implements zzdd {
    public final Runnable finalizer;
    public final Consumer listener;
    public final int requestCode;
    public final OverrideServiceClient owner;

    public OverrideFailureHandler(OverrideServiceClient owner, int requestCode, Consumer listener, Runnable finalizer) {
        this.requestCode = requestCode;
        this.listener = listener;
        this.finalizer = finalizer;
        this.owner = owner;
    }

    /**
     * Both branches pass code 28 and the overrideServiceError result, and only the reason differs.
     * Neither branch returns early, so the finalizer runs after either one.
     */
    public final void a(Throwable throwable) {
        if (throwable instanceof TimeoutException) {
            this.owner.recordFailure(28, zzjs.BILLING_OVERRIDE_SERVICE_CALL_TIMEOUT, BillingResults.overrideServiceError);
            zzc.j("BillingClientTesting", throwable, "Asynchronous call to Billing Override Service timed out.");
        } else {
            this.owner.recordFailure(28, zzjs.BILLING_OVERRIDE_SERVICE_CALL_EXCEPTION, BillingResults.overrideServiceError);
            zzc.j("BillingClientTesting", throwable, "An error occurred while retrieving billing override.");
        }

        finalizer.run();
    }

}
