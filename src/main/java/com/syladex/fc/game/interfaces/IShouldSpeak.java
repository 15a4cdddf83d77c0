/*
 * Two yes-or-no queries: whether speech is possible and whether it is wanted.
 */
package com.syladex.fc.game.interfaces;

public interface IShouldSpeak {

    public boolean canSpeak();

    public boolean shouldSpeak();
}
