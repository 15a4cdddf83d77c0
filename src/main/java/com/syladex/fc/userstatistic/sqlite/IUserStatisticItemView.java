package com.syladex.fc.userstatistic.sqlite;

import com.syladex.fc.userstatistic.sqlite.enums.ANSWERS_TYPE;
import com.syladex.fc.userstatistic.sqlite.enums.STATUS;
import com.syladex.fc.userstatistic.sqlite.enums.TIME_TYPE;

import java.util.Set;

import grammar.LanguagePair;

public interface IUserStatisticItemView {
    long getDateInMillis();

    Integer getAnswers(ANSWERS_TYPE type, LanguagePair lpContext);

    Set<Integer> getRecordsFor(STATUS state, LanguagePair lpContext);

    Long getElapsedTimeInMillis(TIME_TYPE type, LanguagePair lpContext);
}
