/*
 * Callback that receives a parent adapter of type T and an item position.
 */
package com.syladex.fc.viewadapter.sectioned

public interface IStartPlayListener<T> {
    public fun onStartPlayListener(parentAdapter: T, position: Int);
}
