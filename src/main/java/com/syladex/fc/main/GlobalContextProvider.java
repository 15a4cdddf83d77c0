/*
 * Process-wide singleton holding one Context behind a SoftReference; setContext replaces it, and
 * getContext returns it, or null when it was never set or the garbage collector has already
 * cleared it.
 */
package com.syladex.fc.main;

import android.content.Context;

import java.lang.ref.SoftReference;

public class GlobalContextProvider {
    private static final GlobalContextProvider mSelf = new GlobalContextProvider();
    private SoftReference<Context> mContext = null;

    static public GlobalContextProvider getInstance() {
        return mSelf;
    }

    public Context getContext() {
        if (mContext != null && mContext.get() != null)
            return mContext.get();
        else
            return null;
    }

    public void setContext(Context context) {
        mContext = new SoftReference<Context>(context);
    }
}
