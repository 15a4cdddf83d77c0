package com.syladex.fc.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Google Sheets API v4 part of the Drive stand-in (DriveServer serves it on the same root URL, as the app's
 * Sheets client uses the Drive root URL it is given): spreadsheets.get without grid data and spreadsheets.values.get
 * of a whole tab or an A1 area of its first tab, computed from a native sheet that DriveServer holds as its tabs
 * (title to rows of cells). Field names as in the Sheets v4 REST API (model classes Spreadsheet, Sheet,
 * SheetProperties, GridProperties, ValueRange).
 */
final class SheetsApi {
    /** The Drive mimeType of a native Google Sheet. */
    static final String MIME_TYPE = "application/vnd.google-apps.spreadsheet";

    /** A1 notation of a cell or an area without a sheet name (Q1, B2:C3): the API reads it on the first tab. */
    private static final Pattern CELLS = Pattern.compile("([A-Za-z]{1,3})([1-9][0-9]*)(?::([A-Za-z]{1,3})([1-9][0-9]*))?");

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
     * empty tab). Null when the range names no tab of the sheet. As in the API, an unquoted range in A1 notation
     * (Q1, B2:C3) means those cells of the first tab, even where a tab has that title.
     */
    static String values(DriveServer.DriveFile sheet, String range) {
        boolean isQuoted = range.length() > 1 && range.startsWith("'") && range.endsWith("'");
        String title = isQuoted ? range.substring(1, range.length() - 1).replace("''", "'") : range;
        String[][] rows = sheet.tabs.get(title);
        String area = null;
        Matcher a1 = CELLS.matcher(range);
        if (!isQuoted && a1.matches() && !sheet.tabs.isEmpty()) {
            title = sheet.tabs.keySet().iterator().next();
            rows = area(sheet.tabs.get(title), a1);
            area = range.toUpperCase();
        }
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
        o.addProperty("range", quoted + "!" + (area != null ? area : "A1:" + column(columnCount(rows)) + rowCount(rows)));
        o.addProperty("majorDimension", "ROWS");
        if (values.size() > 0) o.add("values", values);
        return o.toString();
    }

    /** The cells of an A1 area of a tab's rows: no rows where it lies below them. */
    private static String[][] area(String[][] rows, Matcher cells) {
        int left = columnNumber(cells.group(1)), top = Integer.parseInt(cells.group(2));
        int right = cells.group(3) == null ? left : columnNumber(cells.group(3));
        int bottom = cells.group(4) == null ? top : Integer.parseInt(cells.group(4));
        String[][] area = new String[Math.max(0, Math.min(bottom, rows.length) - top + 1)][];
        for (int r = 0; r < area.length; r++) {
            String[] row = rows[top - 1 + r];
            area[r] = new String[Math.max(0, right - left + 1)];
            for (int c = 0; c < area[r].length; c++) area[r][c] = left - 1 + c < row.length ? row[left - 1 + c] : null;
        }
        return area;
    }

    /** 1-based column number of an A1 column name: A 1, Z 26, AA 27. */
    private static int columnNumber(String name) {
        int number = 0;
        for (char c : name.toUpperCase().toCharArray()) number = number * 26 + (c - 'A' + 1);
        return number;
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
