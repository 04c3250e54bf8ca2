/*
 * Stand-in for the launcher backend's TV endpoints (programme guide, stream tickets), which cannot
 * be reached here. Serves stubs/data/tv/: epg/<channel>.json as page 1 of a channel's guide
 * ({{h-1}}, {{h+2}}... become the start of the current hour plus that many hours, as the backend
 * writes times, so the grid always shows today's programmes), later pages and unknown channels empty. The M3U lists themselves are plain files under /files/tv/.
 */
package com.bradabex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TvStandIn {
    /** Channel ids whose guide was asked for, in order. */
    public static final List<String> epgRequests = Collections.synchronizedList(new ArrayList<>());

    private TvStandIn() {
    }

    public static void register(HttpServer server, File dataDir) {
        server.createContext("/api/2.0/stb/epg/", ex -> {
            String channel = param(ex, "channel");
            epgRequests.add(channel);
            File file = new File(dataDir, "epg/" + channel + ".json");
            String body = "{\"count\":0,\"next\":null,\"previous\":null,\"results\":[]}";
            if ("1".equals(param(ex, "page")) && channel != null && !channel.contains("..") && file.isFile()) {
                body = hours(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
            answer(ex, body);
        });
        server.createContext("/api/2.0/stb/stream-config/", ex -> answer(ex, read(dataDir, "stream-config.json")));
        server.createContext("/api/2.0/stb/channel13-config/", ex -> answer(ex, read(dataDir, "channel13-config.json")));
    }

    private static final Pattern HOUR = Pattern.compile("\\{\\{h([+-]\\d+)}}");

    private static String hours(String text) {
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Matcher m = HOUR.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, format.format(new Date(hour + Integer.parseInt(m.group(1).replace("+", "")) * 3600000L)));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String param(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getQuery();
        if (q == null) return null;
        for (String pair : q.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
