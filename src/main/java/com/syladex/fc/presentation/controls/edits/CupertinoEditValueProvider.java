/*
 * Exposes two CupertinoEditText factories as a Kotlin Function0, so they can be handed over as
 * lambdas. Kind 0 returns createTextWatcher's result and any other kind returns provideValue's
 * result. The static method is called again on each invoke.
 */
package com.syladex.fc.presentation.controls.edits;

import kotlin.jvm.functions.Function0;

// Supplies values created by a CupertinoEditText, chosen by kind
public final class CupertinoEditValueProvider implements Function0 {
    public final int kind;
    public final CupertinoEditText target;

    public CupertinoEditValueProvider(CupertinoEditText editText, int kind) {
        this.kind = kind;
        this.target = editText;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return CupertinoEditText.createTextWatcher(this.target);
            default:
                return CupertinoEditText.provideValue(this.target);
        }
    }
}
