/*
 * Holds the client, request, flag and attempt number of one service call, and offers a way to
 * report a failed call through its request.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.zzaj;
import com.google.android.gms.internal.play_billing.zzjs;

import j$.util.Objects;

public final class ServiceCallback extends zzaj {
    public final BillingRequest request;
    public final Boolean flag;
    public final int attempt;

    public final BillingClientImpl client;

    public ServiceCallback(BillingClientImpl client, BillingRequest request, Boolean flag, int i) {
        super();
        Objects.requireNonNull(client);
        this.client = client;
        this.request = request;
        this.flag = flag;
        this.attempt = i;
    }

    /**
     * Resets the client's connection state to 0 first. Only then does it log the failure with the
     * given reason, message and attempt, and deliver the result to the request.
     */
    public final void reportFailure(BillingRequest request, BillingResult result, zzjs reason, boolean flag, String debugMessage, int attempt) {
        client.setConnectionState(0);
        request.logFailure(result, reason, debugMessage, flag, attempt);
        request.onResult(result);
    }
}
