package com.syladex.fc.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The Google Sheets API v4 part of the Drive stand-in (DriveServer serves it on the same root URL, as the app's
 * Sheets client uses the Drive root URL it is given): spreadsheets.get without grid data and spreadsheets.values.get
 * of a whole tab, computed from a native sheet that DriveServer holds as its tabs (title to rows of cells). Field
 * names as in the Sheets v4 REST API (model classes Spreadsheet, Sheet, SheetProperties, GridProperties, ValueRange).
 */
final class SheetsApi {
    /** The Drive mimeType of a native Google Sheet. */
    static final String MIME_TYPE = "application/vnd.google-apps.spreadsheet";

    private SheetsApi() {}

    /** spreadsheets.get with includeGridData=false: the title and each tab's properties, grid size from its rows. */
    static String spreadsheet(DriveServer.DriveFile sheet) {
        JsonArray sheets = new JsonArray();
        int index = 0;
        for (Map.Entry<String, String[][]> tab : sheet.tabs.entrySet()) {
            JsonObject grid = new JsonObject();
            grid.addProperty("rowCount", rowCount(tab.getValue()));
            grid.addProperty("columnCount", columnCount(tab.getValue()));
            JsonObject properties = new JsonObject();
            properties.addProperty("sheetId", index);
            properties.addProperty("title", tab.getKey());
            properties.addProperty("index", index++);
            properties.addProperty("sheetType", "GRID");
            properties.add("gridProperties", grid);
            JsonObject entry = new JsonObject();
            entry.add("properties", properties);
            sheets.add(entry);
        }
        JsonObject properties = new JsonObject();
        properties.addProperty("title", sheet.name);
        properties.addProperty("locale", "en_US");
        properties.addProperty("timeZone", "Etc/GMT");
        JsonObject o = new JsonObject();
        o.addProperty("spreadsheetId", sheet.id);
        o.add("properties", properties);
        o.add("sheets", sheets);
        o.addProperty("spreadsheetUrl", "https://docs.google.com/spreadsheets/d/" + sheet.id + "/edit");
        return o.toString();
    }

    /**
     * spreadsheets.values.get of a range that names a whole tab (its title, quoted or not): the tab's rows as
     * formatted strings, trailing empty cells and rows left out as the API leaves them out (no "values" for an
     * empty tab). Null when the range names no tab of the sheet.
     */
    static String values(DriveServer.DriveFile sheet, String range) {
        String title = range.length() > 1 && range.startsWith("'") && range.endsWith("'")
                ? range.substring(1, range.length() - 1).replace("''", "'") : range;
        String[][] rows = sheet.tabs.get(title);
        if (rows == null) return null;
        JsonArray values = new JsonArray();
        int kept = 0;
        for (String[] row : rows) {
            int width = row.length;
            while (width > 0 && (row[width - 1] == null || row[width - 1].isEmpty())) width--;
            JsonArray cells = new JsonArray();
            for (int i = 0; i < width; i++) cells.add(row[i] == null ? "" : row[i]);
            values.add(cells);
            if (width > 0) kept = values.size();
        }
        while (values.size() > kept) values.remove(values.size() - 1);
        JsonObject o = new JsonObject();
        String quoted = title.matches("[A-Za-z0-9_]+") ? title : "'" + title.replace("'", "''") + "'";
        o.addProperty("range", quoted + "!A1:" + column(columnCount(rows)) + rowCount(rows));
        o.addProperty("majorDimension", "ROWS");
        if (values.size() > 0) o.add("values", values);
        return o.toString();
    }

    private static int rowCount(String[][] rows) {
        return Math.max(1, rows.length);
    }

    private static int columnCount(String[][] rows) {
        int widest = 1;
        for (String[] row : rows) widest = Math.max(widest, row.length);
        return widest;
    }

    /** A1 column name of a 1-based column number: 1 A, 26 Z, 27 AA. */
    private static String column(int number) {
        StringBuilder name = new StringBuilder();
        for (int n = number; n > 0; n = (n - 1) / 26) name.insert(0, (char) ('A' + (n - 1) % 26));
        return name.toString();
    }
}
