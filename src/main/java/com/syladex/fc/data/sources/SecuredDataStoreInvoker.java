/*
 * Wraps a SecuredDataStore and an integer selector as a no-argument Kotlin function, so one of the
 * store's two static initializers runs only when invoke is called.
 */
package com.syladex.fc.data.sources;

import kotlin.jvm.functions.Function0;

public final class SecuredDataStoreInvoker implements Function0 {
    public final int type;
    public final SecuredDataStore store;

    public SecuredDataStoreInvoker(SecuredDataStore securedDataStore, int i) {
        this.type = i;
        this.store = securedDataStore;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        // Only 0 runs the first initializer; any other selector runs the second.
        switch (this.type) {
            case 0:
                return SecuredDataStore.initFirstValue(this.store);
            default:
                return SecuredDataStore.initSecondValue(this.store);
        }
    }
}
