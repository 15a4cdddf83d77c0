/*
 * Wraps an AndroidDataBaseSource and an integer selector as a no-argument Kotlin function, so one
 * of the source's two static initializers runs only when invoke is called.
 */
package com.syladex.fc.data.sources;

import kotlin.jvm.functions.Function0;

public final class AndroidDataBaseSourceInvoker implements Function0 {
    public final int type;
    public final AndroidDataBaseSource source;

    public AndroidDataBaseSourceInvoker(AndroidDataBaseSource androidDataBaseSource, int i) {
        this.type = i;
        this.source = androidDataBaseSource;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        // Selector 0 runs the first initializer; every other value, negatives included, runs the
        // second.
        switch (this.type) {
            case 0:
                return AndroidDataBaseSource.initFirstValue(this.source);
            default:
                return AndroidDataBaseSource.initSecondValue(this.source);
        }
    }
}
