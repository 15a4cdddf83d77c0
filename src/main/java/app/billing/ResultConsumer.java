/*
 * Adapts a generic Consumer callback into a consume response, pairing the delivered result with
 * the token from the consume parameters.
 */
package app.billing;

import billing2.PurchaseUpdateHandler;
import params.ConsumeParams;
import pool.Consumer;

public final class ResultConsumer implements Consumer {
    public final PurchaseUpdateHandler consumer;
    public final ConsumeParams source;

    public ResultConsumer(ConsumeParams source, PurchaseUpdateHandler consumer) {
        this.consumer = consumer;
        this.source = source;
    }
    @Override
    public final void accept(Object o) {
        // An argument of any other type fails here with ClassCastException.
        BillingResult result = (BillingResult) o;
        consumer.onConsumeResponse(result, source.token);
    }
}
