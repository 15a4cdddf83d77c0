/*
 * Contract for pushing a new font size and a setModifierSP modifier value.
 */
package com.syladex.fc.presentation.features.games.learn.interfaces;

public interface IChangeFontSize {
	public void changeFontSize( int newFontSize );
	
	public void setModifierSP( int modifier );
}
