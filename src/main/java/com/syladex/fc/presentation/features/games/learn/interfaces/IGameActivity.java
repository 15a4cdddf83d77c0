/*
 * Contract for the activity hosting a learning game: switch the game type, expose the
 * AppCompatActivity and speech helper, set the title, finish normally and show a voice hint.
 */
package com.syladex.fc.presentation.features.games.learn.interfaces;

import androidx.appcompat.app.AppCompatActivity;

import com.syladex.fc.presentation.interfaces.ISpeakable;
import com.syladex.fc.statistic.sqlite.GameType;

public interface IGameActivity {
	public void selectGame( GameType gameType );
	
	public AppCompatActivity getActivity();
	
	public ISpeakable getSpeakable();

	public void setTitle( CharSequence title );
	
	public void finishNormal();
	
	public void showTtsVoiceHint();
}
