/*
 * Callbacks an import screen offers: the base list, the localizer, and finishing with new bases or
 * an error.
 */
package com.syladex.fc.main;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.data.DataBaseList;
import com.syladex.fc.util.Localizer;

import java.util.List;

public interface IImportActivity {
    void exitWithError(String msg);

    DataBaseList getDataBaseList();

    Localizer getLocalizer();

    void exitWithOk(List<IBase> newBases);
}
