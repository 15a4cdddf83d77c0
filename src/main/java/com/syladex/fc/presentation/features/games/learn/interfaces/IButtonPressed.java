package com.syladex.fc.presentation.features.games.learn.interfaces;

/**
 * Callback for a button press. Implementers react in pressed().
 */
public interface IButtonPressed {
	/**
	 * виртуальная ф-ция, которая будет возвращать вызов нажатия на кнопку
	 */
	public void pressed();
}
