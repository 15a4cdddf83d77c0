/*
 * Listener told when a record's state changes; speech requests arrive through ISpeakable.
 */
package com.syladex.fc.game.interfaces;

import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.interfaces.ISpeakable;

public interface IGamePresenterResultListener extends ISpeakable {

    public void onRecordStateChanged(IRecord record);

}
