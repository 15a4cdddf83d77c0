/*
 * Callback interface that receives a parent adapter of type T and an item position.
 */
package com.syladex.fc.presentation.viewadapter.sectioned

interface IStartPlayListener<T> {
	fun onStartPlayListener(parentAdapter: T, position: Int)
}
