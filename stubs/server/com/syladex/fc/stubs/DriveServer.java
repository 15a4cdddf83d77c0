/*
 * Unlike Drive, files here are never trashed, and the fields parameter is ignored, so every
 * response carries the full metadata. Because handle is synchronized, requests run one at a time
 * against a single in-memory map.
 */
package com.syladex.fc.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the Google Drive REST API v3 (www.googleapis.com/drive/v3 and /upload/drive/v3) on this machine,
 * for the app's Drive client (com.google.api.services.drive.Drive) pointed at http://127.0.0.1:port/.
 * Holds files in memory: files.list (q with name / mimeType / 'parent' in parents, joined by "and"), files.create and
 * files.update (metadata only, uploadType=multipart, media or resumable; PATCH also as POST with
 * X-HTTP-Method-Override), files.get (metadata, or content with alt=media), files.export (a spreadsheet's stored
 * content, e.g. xlsx) and files.delete. Access tokens are not checked. A read-only server refuses writes with 403.
 * A native Google Sheet (put with putSheet) is held as its tabs and answers the Sheets API v4 on the same root URL
 * (spreadsheets.get and spreadsheets.values.get, see SheetsApi).
 */
public final class DriveServer implements AutoCloseable {

    public static final class DriveFile {
        public final String id;
        public String name;
        public String mimeType;
        public List<String> parents = new ArrayList<>();
        public byte[] content = new byte[0];
        /** A native Google Sheet's tabs in order, each title to its rows of cells; empty for other files. */
        public final Map<String, String[][]> tabs = new LinkedHashMap<>();
        public long modified = System.currentTimeMillis();

        DriveFile(String id) { this.id = id; }
    }

    /** When set, writes are refused as Drive refuses them to an account that may only read the files (403). */
    public volatile boolean readOnly;

    private final HttpServer server;
    private final Map<String, DriveFile> files = new LinkedHashMap<>();
    private final Map<String, JsonObject> pendingUploads = new LinkedHashMap<>();
    private int nextId = 1;

    public DriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The root URL the app's Drive client is given, e.g. http://127.0.0.1:41234/ */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Puts a file in place, as another device (or the user's Drive) would have it. */
    public synchronized DriveFile put(String name, String mimeType, String parent, byte[] content) {
        DriveFile file = new DriveFile("f" + nextId++);
        file.name = name;
        file.mimeType = mimeType;
        if (parent != null) file.parents.add(parent);
        file.content = content;
        files.put(file.id, file);
        return file;
    }

    /** Puts a native Google Sheet in place (Drive lists it with the spreadsheet mimeType): its tabs in order. */
    public synchronized DriveFile putSheet(String name, String parent, Map<String, String[][]> tabs) {
        DriveFile sheet = put(name, SheetsApi.MIME_TYPE, parent, new byte[0]);
        sheet.tabs.putAll(tabs);
        return sheet;
    }

    public synchronized List<DriveFile> files() {
        return new ArrayList<>(files.values());
    }

    public synchronized DriveFile byName(String name) {
        for (DriveFile file : files.values()) if (file.name.equals(name)) return file;
        return null;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) method = override;
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));
            byte[] body = read(gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody());
            if (readOnly && !method.equals("GET")) {
                send(exchange, 403, error("The user does not have sufficient permissions for this file."));
                return;
            }
            if (path.startsWith("/v4/spreadsheets/")) { sheets(exchange, method, query); return; }
            boolean upload = path.startsWith("/upload/");
            String rest = path.replaceFirst("^/(upload/)?drive/v3/files/?", "");
            if (rest.equals(path)) { send(exchange, 404, error("no such api")); return; }

            if (query.containsKey("upload_id")) { // second step of a resumable upload
                JsonObject meta = pendingUploads.remove(query.get("upload_id"));
                if (meta == null) { send(exchange, 404, error("upload not found")); return; }
                DriveFile file = meta.has("__id") ? files.get(meta.get("__id").getAsString()) : newFile();
                apply(file, meta);
                file.content = body;
                file.modified = System.currentTimeMillis();
                send(exchange, 200, json(file));
                return;
            }
            if (rest.isEmpty()) {
                if (method.equals("GET")) { send(exchange, 200, list(query)); return; }
                if (method.equals("POST")) { write(exchange, newFile(), upload, query, body); return; }
            } else {
                String[] parts = rest.split("/");
                DriveFile file = files.get(parts[0]);
                if (file == null) { send(exchange, 404, error("File not found: " + parts[0])); return; }
                if (parts.length == 2 && parts[1].equals("export") && method.equals("GET")) {
                    // Drive converts a Google file to the requested format and refuses to export
                    // other files. This returns the stored bytes of any file unchanged, labelled
                    // with the requested type, so a sheet put with putSheet exports as empty.
                    sendBytes(exchange, 200, query.getOrDefault("mimeType", "application/octet-stream"), file.content);
                    return;
                }
                switch (method) {
                    case "GET":
                        if ("media".equals(query.get("alt"))) sendBytes(exchange, 200, file.mimeType, file.content);
                        else send(exchange, 200, json(file));
                        return;
                    case "PATCH":
                    case "PUT":
                        write(exchange, file, upload, query, body);
                        return;
                    case "DELETE":
                        files.remove(file.id);
                        // Only this entry goes, and files that list it as a parent stay, whereas
                        // Drive also deletes the descendants of a folder that the user owns.
                        exchange.sendResponseHeaders(204, -1);
                        exchange.close();
                        return;
                    default:
                }
            }
            send(exchange, 405, error("method " + method));
        } catch (RuntimeException e) {
            send(exchange, 500, error(String.valueOf(e)));
        }
    }

    /** Sheets v4: spreadsheets/{id} (without grid data) and spreadsheets/{id}/values/{range} of a native sheet. */
    private void sheets(HttpExchange exchange, String method, Map<String, String> query) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().substring("/v4/spreadsheets/".length()).split("/");
        for (int i = 0; i < parts.length; i++) parts[i] = URLDecoder.decode(parts[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        DriveFile sheet = files.get(parts[0]);
        if (sheet == null || !sheet.mimeType.equals(SheetsApi.MIME_TYPE)) {
            send(exchange, 404, error("Requested entity was not found."));
        } else if (!method.equals("GET")) {
            send(exchange, 405, error("method " + method));
        } else if (parts.length == 1 && !"true".equals(query.get("includeGridData"))) {
            send(exchange, 200, SheetsApi.spreadsheet(sheet));
        } else if (parts.length == 3 && parts[1].equals("values")) {
            String values = SheetsApi.values(sheet, parts[2]);
            if (values == null) send(exchange, 400, error("Unable to parse range: " + parts[2]));
            else send(exchange, 200, values);
        } else {
            send(exchange, 404, error("no such api"));
        }
    }

    private DriveFile newFile() {
        DriveFile file = new DriveFile("f" + nextId++);
        file.name = "Untitled";
        file.mimeType = "application/octet-stream";
        files.put(file.id, file);
        return file;
    }

    private void write(HttpExchange exchange, DriveFile file, boolean upload, Map<String, String> query, byte[] body)
            throws IOException {
        String type = query.getOrDefault("uploadType", "");
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (upload && type.equals("resumable")) {
            JsonObject meta = body.length == 0 ? new JsonObject() : JsonParser.parseString(utf8(body)).getAsJsonObject();
            if (files.containsKey(file.id) && !isNewlyCreated(exchange)) meta.addProperty("__id", file.id);
            else files.remove(file.id);
            String uploadId = "u" + nextId++;
            pendingUploads.put(uploadId, meta);
            exchange.getResponseHeaders().add("Location",
                    rootUrl() + exchange.getRequestURI().getPath().substring(1) + "?uploadType=resumable&upload_id=" + uploadId);
            send(exchange, 200, "{}");
            return;
        }
        if (upload && type.equals("multipart")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!boundary.find()) { send(exchange, 400, error("no boundary")); return; }
            List<byte[]> parts = multipart(body, boundary.group(1));
            apply(file, JsonParser.parseString(utf8(parts.get(0))).getAsJsonObject());
            if (parts.size() > 1) file.content = parts.get(1);
        } else if (upload) {
            file.content = body;
        } else if (body.length > 0) {
            apply(file, JsonParser.parseString(utf8(body)).getAsJsonObject());
        }
        file.modified = System.currentTimeMillis();
        send(exchange, 200, json(file));
    }

    private static boolean isNewlyCreated(HttpExchange exchange) {
        return exchange.getRequestURI().getPath().endsWith("/files");
    }

    private static void apply(DriveFile file, JsonObject meta) {
        if (meta.has("name")) file.name = meta.get("name").getAsString();
        if (meta.has("mimeType")) file.mimeType = meta.get("mimeType").getAsString();
        if (meta.has("parents")) {
            file.parents.clear();
            for (JsonElement parent : meta.getAsJsonArray("parents")) file.parents.add(parent.getAsString());
        }
    }

    private String list(Map<String, String> query) {
        String q = query.getOrDefault("q", "");
        String space = query.get("spaces");
        List<DriveFile> found = new ArrayList<>();
        for (DriveFile file : files.values()) {
            // Without a spaces parameter nothing is filtered, so appDataFolder files also show up
            // in ordinary lists, whereas Drive lists only the drive space by default.
            if (space != null && space.equals("appDataFolder") && !file.parents.contains("appDataFolder")) continue;
            if (matches(file, q)) found.add(file);
        }
        // Only this orderBy value is honoured, and any other leaves the files in insertion order.
        if ("modifiedTime desc".equals(query.get("orderBy"))) found.sort((a, b) -> Long.compare(b.modified, a.modified));
        // No nextPageToken is returned, so files past pageSize cannot be reached. Without pageSize
        // everything comes back, whereas Drive applies a default page size.
        int pageSize = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : Integer.MAX_VALUE;
        JsonArray array = new JsonArray();
        for (int i = 0; i < found.size() && i < pageSize; i++) array.add(JsonParser.parseString(json(found.get(i))));
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.add("files", array);
        return result.toString();
    }

    private static final Pattern CLAUSE = Pattern.compile(
            "\\s*(?:(name|mimeType)\\s*(!=|=)\\s*'((?:[^'\\\\]|\\\\.)*)'|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents|trashed\\s*=\\s*(true|false))\\s*");

    private static boolean matches(DriveFile file, String q) {
        if (q.trim().isEmpty()) return true;
        for (String clause : q.split("(?i)\\s+and\\s+")) {
            Matcher m = CLAUSE.matcher(clause);
            // An unsupported clause throws and reaches the caller as a 500, whereas Drive answers
            // a bad q with 400.
            if (!m.matches()) throw new IllegalArgumentException("unsupported q: " + clause);
            if (m.group(1) != null) {
                String value = m.group(3).replace("\\'", "'");
                String actual = m.group(1).equals("name") ? file.name : file.mimeType;
                if (actual.equals(value) != m.group(2).equals("=")) return false;
            } else if (m.group(4) != null) {
                if (!file.parents.contains(m.group(4))) return false;
            } else if (m.group(5).equals("true")) {
                return false;
            }
        }
        return true;
    }

    private static String json(DriveFile file) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", file.id);
        o.addProperty("name", file.name);
        o.addProperty("mimeType", file.mimeType);
        JsonArray parents = new JsonArray();
        for (String parent : file.parents) parents.add(parent);
        o.add("parents", parents);
        o.addProperty("size", String.valueOf(file.content.length));
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        o.addProperty("modifiedTime", rfc3339.format(new Date(file.modified)));
        return new Gson().toJson(o);
    }

    private static List<byte[]> multipart(byte[] body, String boundary) {
        List<byte[]> parts = new ArrayList<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headersEnd < 0 ? start : headersEnd);
            if (headersEnd < 0 || next < 0) break;
            parts.add(text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            start = next + 2;
            if (text.startsWith(delimiter + "--", start)) break;
        }
        return parts;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            result.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    private static String error(String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", inner);
        return o.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        sendBytes(exchange, code, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        exchange.close();
    }
}
