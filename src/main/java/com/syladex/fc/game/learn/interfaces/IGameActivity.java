/*
 * Activity-side contract for a game screen: it exposes the hosting AppCompatActivity and speech,
 * and lets a game switch the game type, set the title, finish and show a voice hint.
 */
package com.syladex.fc.game.learn.interfaces;

import androidx.appcompat.app.AppCompatActivity;

import com.syladex.fc.presentation.interfaces.ISpeakable;
import com.syladex.fc.statistic.sqlite.GameType;

public interface IGameActivity {
    AppCompatActivity getActivity();

    void finishNormal();

    void selectGame(GameType gameType);

    void setTitle(CharSequence title);

    ISpeakable getSpeakable();

    void showTtsVoiceHint();
}
