/*
 * Declares a per-user statistics record that can be serialized, stored and cloned. It holds a
 * version, a timestamp in milliseconds and a device id. Answer counts, record states and elapsed
 * times are each read or written within a LanguagePair2 context. Another item can be folded in
 * through updateUserStatistic.
 */
package com.syladex.fc.userstatistic.sqlite;

import com.syladex.fc.base.sqlite.IClone;
import com.syladex.fc.base.sqlite.IDataBaseHolder;
import com.syladex.fc.base.sqlite.IDirectSerializer;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.base.sqlite.ISerializer;
import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE;
import com.syladex.fc.userstatistic.sqlite.enums.STATUS;
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE;

import java.util.List;

import app.grammar.LanguagePair2;

public interface IUserStatisticItem extends ISerializer, IDirectSerializer, IDataBaseHolder, IClone<IUserStatisticItem> {
    int getVersion();

    void setVersion(int version);

    long getDateInMillis();

    void setDateInMillis(long dateInMillis);

    String getDeviceId();

    void setDeviceId(String deviceId);

    /**
     * The boxed Integer return lets an implementation return null as well as a count.
     */
    Integer getAnswers(ANSWERS_TYPE type, LanguagePair2 lpContext);

    void setAnswer(boolean result, LanguagePair2 lpContext);

    void setAnswerRepeat(boolean result, LanguagePair2 lpContext);

    void setRecordState(IRecord record, STATUS state, LanguagePair2 lpContext);

    void updateUserStatistic(IUserStatisticItem itemOther);

    /**
     * This returns a List, while the view interface returns a Set for the same query.
     */
    List<Integer> getRecordsFor(STATUS state, LanguagePair2 lpContext);

    Long getElapsedTimeInMillis(TIME_TYPE type, LanguagePair2 lpContext);
}
