/*
 * A debug ILog that ignores the tag it is given. It tags each message with a class name in
 * brackets and prefixes the method name in braces, both read from stack frame 2 of a fresh
 * exception. Frame 0 is this method and frame 1 is its direct caller, so the reported site is the
 * caller's caller.
 */
package com.syladex.fc.util;

import com.syladex.fc.interfaces.ILog;

class LogDebug implements ILog {

    @Override
    public void d(String tag, String message) {
        android.util.Log.d("[" + (new Exception().getStackTrace()[2].getClassName()) + "]",  "{" + (new Exception().getStackTrace()[2].getMethodName()) + "} " + message);
    }

    @Override
    public void e(String tag, String message) {
        android.util.Log.e("[" + (new Exception().getStackTrace()[2].getClassName()) + "]",  "{" + (new Exception().getStackTrace()[2].getMethodName()) + "} " + message);
    }

    @Override
    public void e(String tag, String message, Throwable t) {
        android.util.Log.e("[" + (new Exception().getStackTrace()[2].getClassName()) + "]",  "{" + (new Exception().getStackTrace()[2].getMethodName()) + "} " + message, t);
    }

    @Override
    public void i(String tag, String message) {
        android.util.Log.i("[" + (new Exception().getStackTrace()[2].getClassName()) + "]",  "{" + (new Exception().getStackTrace()[2].getMethodName()) + "} " + message);
    }
}
