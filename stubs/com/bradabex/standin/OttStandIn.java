/*
 * Stand-in for the OTT TV/FM provider's servers (device login and token, channel list,
 * programmes, stream manifest, event log), which cannot be reached here. The provider's client
 * (com.example.hotopentv.api.ServiceBase) sends every host to -Dbradabex.backend, paths kept, so
 * these handlers sit on the backend stand-in under the provider's own paths. Data: stubs/data/ott/
 * (homes.properties: household ids that may log in; services.json: channels and stations;
 * programmes.json: {{t+N}} = now + N hours in epoch seconds, answered for the services the filter names; manifest.properties: stream URLs).
 */
package com.bradabex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OttStandIn {
    public static final String UNKNOWN_CREDENTIALS =
            "One or more credentials are not identified by the system. Please, check them and try again";
    /** Event-log posts (accountNumber, eventID, param1..3, phone), in order. */
    public static final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());
    /** Tokens handed out by the device login. */
    public static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private OttStandIn() {
    }

    public static void register(HttpServer server, File dataDir) {
        server.createContext("/hue-gateway/gateway/http/js/signonService/registerDeviceAndGetToken", ex -> {
            Map<String, String> form = form(ex);
            String home = form.get("arg0");
            if (home == null || props(dataDir, "homes.properties").getProperty(home) == null) {
                answer(ex, 200, "{\"resultCode\":\"1\",\"result\":\"" + UNKNOWN_CREDENTIALS + "\"}");
                return;
            }
            String token = "TOKEN-" + home + "-" + System.nanoTime();
            tokens.add(token);
            answer(ex, 200, "{\"resultCode\":\"0\",\"result\":{\"mediaPlayerId\":\"MP-" + home + "\"},\"token\":\"" + token + "\"}");
        });
        server.createContext("/hue-gateway/gateway/http/js/deviceService/updateMpName", ex -> {
            boolean known = known(form(ex).get("token"));
            answer(ex, 200, known ? "{\"resultCode\":\"0\"}" : "{\"resultCode\":\"1\",\"result\":\"" + UNKNOWN_CREDENTIALS + "\"}");
        });
        server.createContext("/metadata/delivery/GLOBAL/btv/services", ex -> answer(ex, 200, read(dataDir, "services.json")));
        server.createContext("/metadata/delivery/GLOBAL/btv/programmes", ex -> answer(ex, 200,
                ofServices(hours(read(dataDir, "programmes.json")), query(ex).get("filter"))));
        // /sdash/LIVE<channel>/5.mpd/Manifest: the answer's body is the stream URL
        server.createContext("/sdash/", ex -> {
            Matcher m = Pattern.compile("/sdash/LIVE([^/]+)/").matcher(ex.getRequestURI().getPath());
            String url = m.find() ? props(dataDir, "manifest.properties").getProperty(m.group(1)) : null;
            if (!known(ex.getRequestHeaders().getFirst("client-token"))) answer(ex, 401, "");
            else if (url == null) answer(ex, 404, "");
            else answer(ex, 200, url.replace("{{base}}", "http://" + ex.getRequestHeaders().getFirst("Host")));
        });
        server.createContext("/api/AndroidTV/1.0/loger/", ex -> {
            events.add(form(ex));
            answer(ex, 200, "{\"status\":\"OK\"}");
        });
    }

    private static boolean known(String token) {
        return token != null && tokens.contains(token);
    }

    private static final Pattern HOUR = Pattern.compile("\\{\\{t([+-]\\d+)}}");

    private static String hours(String text) {
        long now = System.currentTimeMillis() / 1000;
        Matcher m = HOUR.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) m.appendReplacement(out, String.valueOf(now + Integer.parseInt(m.group(1).replace("+", "")) * 3600L));
        m.appendTail(out);
        return out.toString();
    }

    /** Keeps the programmes whose serviceRef the filter's "serviceRef": {"$in": [...]} names (all without a filter). */
    private static String ofServices(String json, String filter) {
        if (filter == null) return json;
        JsonArray ids = JsonParser.parseString(filter).getAsJsonObject().getAsJsonObject("serviceRef").getAsJsonArray("$in");
        JsonObject all = JsonParser.parseString(json).getAsJsonObject();
        JsonArray kept = new JsonArray();
        for (JsonElement p : all.getAsJsonArray("programmes")) {
            if (ids.contains(p.getAsJsonObject().get("serviceRef"))) kept.add(p);
        }
        all.add("programmes", kept);
        all.addProperty("total_records", kept.size());
        return all.toString();
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static Properties props(File dir, String name) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, name))) {
            p.load(in);
        }
        return p;
    }

    private static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }
}
