/*
 * Answers the app's translation requests over local HTTP from a fixed list of three
 * English–Russian word pairs, looked up in either direction, so any other word comes back
 * untranslated or with an empty result, unlike the real services, which translate any text.
 */
package com.syladex.fc.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the four translation services the app asks, on 127.0.0.1, from a small word list:
 * Yandex Dictionary (/lookup, /getLangs: the XML of dictionary.yandex.net/api/v1/dicservice),
 * DeepL API (/v2/translate, /v2/usage, /v2/languages as deepl-java calls them, "DeepL-Auth-Key" header),
 * Multitran (/m.exe?l1=&l2=&s=: its HTML table) and the keyless Google translate endpoint
 * (/translate_a/single?client=gtx: its JSON array). Keys are required where the real services require them.
 */
public final class TranslationServer implements AutoCloseable {

    public static final String YANDEX_KEY = "dict.1.1.test-key";
    public static final String DEEPL_KEY = "test-key:fx";

    /** Yandex's answer to a wrong key: 401 with the XML error body whose code the app reads. */
    private static final String WRONG_YANDEX_KEY =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?><Error code=\"401\"><message>API key is invalid</message></Error>";

    /** English word to Russian, both ways. */
    private static final Map<String, String> WORDS = new HashMap<>();
    static {
        WORDS.put("cat", "кошка");
        WORDS.put("dog", "собака");
        WORDS.put("house", "дом");
        for (Map.Entry<String, String> e : new HashMap<>(WORDS).entrySet()) WORDS.put(e.getValue(), e.getKey());
    }

    private final HttpServer server;
    /** Requests answered, by path. */
    public final Map<String, AtomicInteger> hits = new HashMap<>();

    public TranslationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL with a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        synchronized (hits) {
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        }
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String word = q.getOrDefault("s", q.getOrDefault("text", q.getOrDefault("q", ""))).trim().toLowerCase();
        String translation = WORDS.get(word);
        try {
            if (path.endsWith("/getLangs")) {
                if (!YANDEX_KEY.equals(q.get("key"))) { send(ex, 401, WRONG_YANDEX_KEY, "text/xml; charset=utf-8"); return; }
                send(ex, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><ArrayOfString><string>en-ru</string><string>ru-en</string></ArrayOfString>", "text/xml; charset=utf-8");
            } else if (path.endsWith("/lookup")) {
                if (!YANDEX_KEY.equals(q.get("key"))) { send(ex, 401, WRONG_YANDEX_KEY, "text/xml; charset=utf-8"); return; }
                String def = translation == null ? "" : "<def pos=\"noun\"><text>" + word + "</text><tr pos=\"noun\"><text>" + translation + "</text></tr></def>";
                send(ex, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><DicResult><head/>" + def + "</DicResult>", "text/xml; charset=utf-8");
            } else if (path.startsWith("/v2/")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.equals("DeepL-Auth-Key " + DEEPL_KEY)) { send(ex, 403, "{\"message\":\"Wrong key\"}", "application/json"); return; }
                if (path.equals("/v2/usage")) {
                    // Usage here is always the same fixed count and limit, whereas DeepL reports
                    // the characters the key's account has actually used.
                    send(ex, 200, "{\"character_count\":10,\"character_limit\":500000}", "application/json");
                } else if (path.equals("/v2/languages")) {
                    boolean target = "target".equals(q.get("type"));
                    send(ex, 200, "[{\"language\":\"EN" + (target ? "-GB" : "") + "\",\"name\":\"English\"" + (target ? ",\"supports_formality\":false" : "")
                            + "},{\"language\":\"RU\",\"name\":\"Russian\"" + (target ? ",\"supports_formality\":true" : "") + "}]", "application/json");
                } else if (path.equals("/v2/translate")) {
                    // The detected language is just the source_lang sent, else EN, not detected
                    // from the text as DeepL does when source_lang is absent; a word outside the
                    // list is sent back unchanged instead of translated.
                    send(ex, 200, "{\"translations\":[{\"detected_source_language\":\"" + q.getOrDefault("source_lang", "EN")
                            + "\",\"text\":\"" + (translation == null ? word : translation) + "\",\"billed_characters\":" + word.length() + "}]}", "application/json");
                } else {
                    send(ex, 404, "{}", "application/json");
                }
            } else if (path.endsWith("/m.exe")) {
                String body = translation == null ? "<html><body><table></table></body></html>"
                        : "<html><body><table><tr><td class=\"gray\"><a href=\"#\">" + word + "</a> <em>n</em></td></tr>"
                        + "<tr><td class=\"subj\">gen.</td><td class=\"trans\"><a href=\"#\">" + translation + "</a></td></tr></table></body></html>";
                send(ex, 200, body, "text/html; charset=utf-8");
            } else if (path.endsWith("/translate_a/single")) {
                send(ex, 200, translation == null ? "[null]" : "[[[\"" + translation + "\",\"" + word + "\",null,null,1]],null,\"" + q.get("sl") + "\"]", "application/json");
            } else {
                send(ex, 404, "", "text/plain");
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
