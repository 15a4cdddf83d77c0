/*
 * Callback contract for fragments that react to adding a base.
 */
package com.syladex.fc.fragments;

public interface IImportFragment
{

    void onAddBase();

}
