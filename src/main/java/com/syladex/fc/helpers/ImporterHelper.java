/*
 * Loads the contents of an LXFImporter into the entire database. With importElements true it
 * replaces: existing bases and user statistics are removed, then statistics, boxes, the
 * object-action log and the backup date come from the file before categories are added. With
 * false, the file's categories are only appended. The result is true on success and false after an
 * exception is logged.
 */
package com.syladex.fc.helpers;

import app.util2.Logger;
import U2.Utils;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IEntireDataBase;
import com.syladex.fc.base.sqlite.IObjectAction;
import com.syladex.fc.base.sqlite.IObjectActionLogger;
import com.syladex.fc.data.importer.LXFImporter;
import com.syladex.fc.statistic.sqlite.IBox;
import com.syladex.fc.statistic.sqlite.IBoxes;
import com.syladex.fc.statistic.sqlite.IGameOption;
import com.syladex.fc.userstatistic.sqlite.IUserStatisticItem;

import java.util.ArrayList;
import java.util.List;

public class ImporterHelper {
    /**
     * Shorthand that never restores the backup date.
     */
    public static boolean importFile(LXFImporter importer, IEntireDataBase entireDb, boolean importElements) {
        return importFile(importer, entireDb, importElements, false);
    }

    public static boolean importFile(LXFImporter importer, IEntireDataBase entireDb, boolean importElements, boolean restoreBackupDate) {
        try {
            if (importElements) {
                // Deletes from a copy of the base list, so the loop does not walk the live list
                // while bases are deleted.
                ArrayList<IBase>tmpList = new ArrayList<>(entireDb.getBases());
                for (IBase colldection: tmpList) {
                    colldection.delete();
                }

                entireDb.getUserStatistic().clearItems();

                entireDb.save();

                List<IUserStatisticItem> userStatistics = importer.getUserStatistics();
                if (!Utils.INSTANCE.isEmpty(userStatistics)) {
                    for (IUserStatisticItem item : userStatistics) {
                        item.setParent(entireDb);
                        entireDb.getUserStatistic().addItem(item);
                    }
                }

                IBoxes boxes = importer.getBoxes();
                // Existing boxes are replaced only when the file has at least one box; an empty
                // box set keeps the current boxes.
                if (!boxes.getBoxes().isEmpty()) {
                    entireDb.clearBoxes();
                    if (!boxes.getBoxes().isEmpty()) {
                        for (IBox box : boxes.getBoxes()) {
                            entireDb.addBox(box);
                        }
                    }
                }

                IObjectActionLogger oaLogger = entireDb.getObjectActionLogger();
                // The logger's earlier active state is remembered and its counters are cleared. It
                // is started so the file's actions are recorded, then stopped again only if it was
                // inactive before.
                boolean loggerActivated = oaLogger.isActive();
                oaLogger.clearCounters();

                IObjectActionLogger oaLoggerFromFile = importer.getObjectActionLogger();
                oaLogger.start();

                if (!oaLoggerFromFile.getSet().isEmpty()) {
                    for (IObjectAction action : oaLoggerFromFile.getSet()) {
                        oaLogger.add(action);
                    }
                }

                if (!loggerActivated) {
                    oaLogger.stop();
                }

                // The backup date is copied only when restoreBackupDate is true and the file has a
                // game option; every other case sets it to null.
                if (restoreBackupDate) {
                    IGameOption gameOption = importer.getGameOption();
                    if (gameOption != null) {
                        entireDb.getGameOption().setLastBackupDate(gameOption.getLastBackupDate());
                    } else {
                        entireDb.getGameOption().setLastBackupDate(null);
                    }
                } else {
                    entireDb.getGameOption().setLastBackupDate(null);
                }
                entireDb.getGameOption().save();
                entireDb.save();
            }

            List<IBase> bases = importer.getCategories();

            // Replace mode calls save(true) on each base before adding it; append mode adds first
            // and then calls save(). Statistics are recalculated afterwards in both modes.
            if (importElements) {
                for(IBase base: bases) {
                    base.save(true);
                    entireDb.addBase(base);
                    base.recalculateStatistic(true);
                }
            } else {
                for(IBase base: bases) {
                    entireDb.addBase(base);
                    base.save();
                    base.recalculateStatistic(true);
                }
            }

            return true;
        } catch (Exception e) {
            Logger2.logError("ImporterHelper::importFile", e);
        }

        return false;
    }
}
