/*
 * Callback that receives one boolean result of an action.
 */
package com.syladex.fc.interfaces;

public interface OnBooleanActionListener
{
    public void onAction(boolean result);
}
