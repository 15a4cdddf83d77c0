/*
 * Callback through which a presenter reports that a record's state changed.
 */
package com.syladex.fc.game.presenter;

import com.syladex.fc.base.sqlite.IRecord;

public interface IGamePresenterResultListener {

	public void onRecordStateChanged(IRecord record);

}
