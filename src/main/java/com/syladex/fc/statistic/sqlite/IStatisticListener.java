/*
 * Declares the change kinds a statistic listener is told about, each printing a lowercase label,
 * and the callback that receives a set of them.
 */
package com.syladex.fc.statistic.sqlite;

import java.util.Set;

public interface IStatisticListener {

    enum CHANGES { RANDOM_WORDS ("random_words"), WINDOW_SIZE ("window_size"), GAMES ("games");

        private String name;

        CHANGES(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }

    }

    public void onStatisticUpdate(Set<CHANGES> changes);

}
