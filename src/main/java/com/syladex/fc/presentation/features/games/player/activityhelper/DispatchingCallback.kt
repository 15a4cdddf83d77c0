/*
 * Adapts a no-argument delegate to the one-argument function type, so one class can stand in for
 * several callbacks whose argument types differ.
 */
package com.syladex.fc.presentation.features.games.player.activityhelper

import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog

import io.ktor.util.collections.ConcurrentMap
import io.ktor.utils.io.ByteWriteChannelOperationsKt

// Routes the argument to one of several callbacks, chosen by the selector.
class DispatchingCallback(val selector: Int, val delegate: Function0<Unit>) :
	Function1<Any?, Any?> {
		/**
		 * Selectors 0 and 2 cast the argument unchecked, so a value of another type throws
		 * ClassCastException; any other selector ignores the argument and only runs the delegate.
		 */
		override fun invoke(it: Any?): Any? {
			return when (this.selector) {
				0 -> {
					PlayerActivityHelper.onNotificationDialogResult(this.delegate, it as SyladexPopupDialog.DialogResult)
				}

				1 -> {
					ConcurrentMap.b(this.delegate, it)
				}

				2 -> {
					ByteWriteChannelOperationsKt.a(this.delegate, it as Throwable)
				}

				else -> {
					this.delegate.invoke()
				}
			}
		}

	}
