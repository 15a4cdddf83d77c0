/*
 * Runs one of three jobs picked by taskId: connecting a billing client and probing its API
 * versions, running a background task at low thread priority, or trimming and possibly rebuilding
 * a disk cache. The billing job reads the connection state and service handle under the client
 * lock. It then either tries a service call with backoff retries or probes versions downward, and
 * reports through the request's onResult, log and fail methods. The background job rethrows
 * anything its work throws.
 */
package app.billing;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.google.android.gms.internal.play_billing.zzar;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzjs;

import java.io.IOException;
import java.util.concurrent.Callable;

import cache.DiskCache;
import text.Messages;
import worker.BackgroundTask;

/**
 * target must be a BillingRequest for id 0, a BackgroundTask for id 1 and a DiskCache for any
 * other id; a mismatched type fails with ClassCastException inside call().
 */
public final class ServiceTask implements Callable {
    public final int taskId;
    public final Object target;

    public ServiceTask(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    /**
     * Returns without reporting anything when the state is 3. Otherwise the request either gets a
     * result through onResult or a fail method, or, on the retry path, a ServiceCallback is handed
     * to the service to receive the later outcome.
     */
    private final Object initialize2() {
        BillingRequest request = (BillingRequest) this.target;
        BillingClientImpl client = request.client;
        boolean isDowngradeOfferEnabled;
        int i;
        boolean supported;
        // State is read once under the lock. The flag passed to every later log and fail call is
        // true only when that state was 1, and supported ends true on both branches.
        synchronized (client.lock) {
            if (client.connectionState == 3) {
                return null;
            }
            int state = client.connectionState;
            isDowngradeOfferEnabled = true;
            i = 0;
            if (state == 1) {
                supported = true;
            } else {
                supported = true;
                isDowngradeOfferEnabled = false;
            }
        }
        Bundle bundle;
        if (!TextUtils.isEmpty(null)) {
            bundle = new Bundle();
            bundle.putString("accountName", null);
            zzc.b(bundle, client.libraryVersion, client.libraryVariant);
        } else {
            bundle = null;
        }
        // Changes only when a probe below finds no supported version; it is used only when the
        // final response is not 0.
        zzjs reason = zzjs.REASON_UNSPECIFIED;
        zzar service;
        // The handle is copied under the lock so the rest of the method works on one reference,
        // even if the field changes later.
        synchronized (client.lock) {
            service = client.service;
        }
        // With no service handle the state goes back to 0, the reset is logged with
        // serviceDisconnected, and the request receives that same result.
        if (service == null) {
            BillingClientImpl current = request.client;
            current.setConnectionState(0);
            int callId = request.callId;
            zzjs resetReason = zzjs.SERVICE_RESET_TO_NULL;
            BillingResult result = BillingResults.serviceDisconnected;
            current.logError(callId, resetReason, result);
            request.onResult(result);
            return null;
        }
        String packageName = request.client.context.getPackageName();
        int inAppResponse;
        try {
            // A response of 0 to this version-25 in-app query selects the retry path below; any
            // other code falls through to version probing. An exception here fails the request at
            // once, with no retries.
            inAppResponse = service.G5(25, packageName, "inapp");
        } catch (Exception e) {
            request.failWithException(e, isDowngradeOfferEnabled);
            return null;
        }
        if (inAppResponse == 0) {
            BillingClientImpl current = request.client;
            Context context = current.context;
            InitializeConfig.retryEnabled();
            InitializeConfig.maxAttempts();
            InitializeConfig.initialBackoffMillis();
            InitializeConfig.maxBackoffMillis();
            // The loop uses fixed limits: attempts run with i from 0 to 3, four in all, and the
            // delay starts at 100 ms.
            long delay = 100L;
            Exception e = null;
            // Retry transient failures with exponential backoff.
            while (true) {
                long attempt = i;
                if (attempt > 3L) {
                    break;
                }
                try {
                    Boolean flag = isDowngradeOfferEnabled;
                    Bundle params = new Bundle();
                    params.putString("callingPackage", current.context.getPackageName());
                    zzc.b(params, current.libraryVersion, current.libraryVariant);
                    if (current.pendingPurchasesParams != null) {
                        params.putBoolean("enablePendingPurchases", true);
                    }
                    // On success the method returns at once, and the ServiceCallback, given the
                    // current attempt number, receives the later outcome.
                    service.E3(current.context.getPackageName(), params, new ServiceCallback(current, request, flag, i));
                    return null;
                } catch (SecurityException e1) {
                    request.failAfterAttempts(e1, isDowngradeOfferEnabled, i);
                    return null;
                } catch (Exception e1) {
                    e = e1;
                    // Worked trace: failures at attempts 0, 1 and 2 sleep 100, 200 and 400 ms, and
                    // the doubling is capped at 60000 ms. A failure at attempt 3 skips the sleep
                    // and breaks, so the request fails with that last exception and i equal to 3.
                    if (attempt != 3L) {
                        zzc.j("BillingClient", e,
                                org.apache.commons.collections.a_2.l("Transient error during initialize(), retrying in ",
                                "ms", delay));
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e2) {
                            // The interrupt flag is restored before failing, so code further up
                            // still sees that the thread was interrupted.
                            Thread.currentThread().interrupt();
                            request.failAfterAttempts(e2, isDowngradeOfferEnabled, i);
                            return null;
                        }
                        delay = (long) Math.min(delay * 2.0, 60000L);
                        i++;
                        continue;
                    }
                }
                break;
            }
            request.failAfterAttempts(e, isDowngradeOfferEnabled, i);
            return null;
        }
        // responseCode starts at 3, but the in-app loop always runs at least once from 29, so its
        // final value comes from the last in-app probe.
        int inAppVersion = 29;
        int responseCode = 3;
        int subsVersion = 29;
        try {
            // Probe the highest supported subscriptions API version.
            while (true) {
                // Versions are tried from 29 down to 3, and the first one that answers 0 is kept.
                // If none does, for example after 27 failing calls, subsVersion is set to 0.
                if (subsVersion < 3) {
                    subsVersion = 0;
                    break;
                }
                zzc.h("BillingClient", Messages.withValue(subsVersion, "trying subs apiVersion: "));
                if (bundle == null) {
                    responseCode = service.G5(subsVersion, packageName, "subs");
                } else {
                    responseCode = service.j2(subsVersion, packageName, "subs", bundle);
                }
                if (responseCode == 0) {
                    zzc.h("BillingClient", Messages.withValue(subsVersion, "highestLevelSupportedForSubs: "));
                    break;
                }
                subsVersion--;
            }
            BillingClientImpl current = request.client;
            // Subscriptions count as supported only when some version of 3 or more answered 0.
            current.subscriptionsSupported = subsVersion < 3 ? false : supported;
            if (subsVersion < 3) {
                reason = zzjs.SUBSCRIPTIONS_NOT_SUPPORTED;
                zzc.h("BillingClient", "In-app billing API does not support subscription on this device.");
            }
            // Probe the highest supported in-app API version.
            for (; inAppVersion >= 3; inAppVersion--) {
                zzc.h("BillingClient", Messages.withValue(inAppVersion, "trying inapp apiVersion: "));
                responseCode = bundle == null ? service.G5(inAppVersion, packageName, "inapp") : service.j2(inAppVersion, packageName, "inapp", bundle);
                if (responseCode == 0) {
                    current.inAppApiVersion = inAppVersion;
                    zzc.h("BillingClient", "mHighestLevelSupportedForInApp: " + inAppVersion);
                    break;
                }
            }
            BillingClientImpl.applyInAppApiVersion(current, current.inAppApiVersion);
            if (current.inAppApiVersion < 3) {
                reason = zzjs.ONE_TIME_PRODUCT_NOT_SUPPORTED;
                zzc.i("BillingClient", "In-app billing API version 3 is not supported on this device.");
            }
            // This responseCode comes from the in-app probes only, so a failure of the subs probes
            // alone still ends in success.
            BillingClientImpl.applyResponseCode(current, responseCode);
        } catch (Exception e) {
            request.failWithException(e, isDowngradeOfferEnabled);
            return null;
        }
        if (responseCode == 0) {
            request.logSuccess(0, isDowngradeOfferEnabled);
            request.onResult(BillingResults.ok);
            return null;
        }
        // reason holds the last unsupported case found: ONE_TIME_PRODUCT_NOT_SUPPORTED replaces
        // SUBSCRIPTIONS_NOT_SUPPORTED when both apply.
        BillingResult result = BillingResults.billingUnavailable;
        request.logFailure(result, reason, null, isDowngradeOfferEnabled, 0);
        request.onResult(result);
        return null;
    }

    @Override
    public final Object call() throws IOException {
        switch (this.taskId) {
            case 0: {
                return initialize2();
            }
            case 1: {
                BackgroundTask task = (BackgroundTask) this.target;
                // started is set before the work. On any throwable, cancelled is also set and the
                // throwable is rethrown, and the finally block runs postResult(null) in every
                // case.
                task.started.set(true);
                try {
                    // Priority 10 is Android's background thread priority, which lowers this
                    // worker below the default.
                    Process.setThreadPriority(10);
                    task.execute();
                    Binder.flushPendingCommands();
                    return null;
                } catch (Throwable th) {
                    task.cancelled.set(true);
                    throw th;
                } finally {
                    task.postResult(null);
                }
            }
            default: {
                DiskCache cache = (DiskCache) this.target;
                // The cache stays locked for the whole trim and rebuild, and nothing is done when
                // its writer is null.
                synchronized (cache) {
                    if (cache.writer != null) {
                        cache.trim();
                        // The rebuild and the reset of operationCount to 0 happen only when
                        // needsRebuild reports true after the trim.
                        if (((DiskCache) this.target).needsRebuild()) {
                            ((DiskCache) this.target).rebuild();
                            ((DiskCache) this.target).operationCount = 0;
                        }
                    }
                }
                return null;
            }
        }
    }
}
