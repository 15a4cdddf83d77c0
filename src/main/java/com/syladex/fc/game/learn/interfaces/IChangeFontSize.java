/*
 * Lets a view take a base font size in sp and a separate sp modifier.
 */
package com.syladex.fc.game.learn.interfaces;

public interface IChangeFontSize {
    void changeFontSize(int fontSizeSP);

    void setModifierSP(int modifierSP);
}
