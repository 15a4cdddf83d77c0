/*
 * Read-only view of a statistics record: its date, and its answer counts, record ids by status and
 * elapsed times, each scoped to a language pair.
 */
package com.syladex.fc.userstatistic.sqlite;

import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE;
import com.syladex.fc.userstatistic.sqlite.enums.STATUS;
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE;

import java.util.Set;

import app.grammar.LanguagePair2;

public interface IUserStatisticItemView {
    long getDateInMillis();

    Integer getAnswers(ANSWERS_TYPE type, LanguagePair2 lpContext);

    Set<Integer> getRecordsFor(STATUS state, LanguagePair2 lpContext);

    Long getElapsedTimeInMillis(TIME_TYPE type, LanguagePair2 lpContext);
}
