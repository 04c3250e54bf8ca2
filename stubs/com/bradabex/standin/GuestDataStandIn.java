// Stand-in for the hotel backend's weather, news, guest-message, message-template, guest-info,
// hotel-name and translation services (hosts *.example), served from stubs/data/news/ for local runs and tests.
package com.bradabex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GuestDataStandIn {

    /** Form bodies of the guest messages POSTed, oldest first. */
    public static final List<String> POSTED_MESSAGES = new CopyOnWriteArrayList<>();

    private static String data(String name) throws IOException {
        String dir = System.getProperty("bradabex.standin.data", "stubs/data");
        return new String(Files.readAllBytes(Paths.get(dir, "news", name)), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String query(HttpExchange ex, String key) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return null;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key))
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
        }
        return null;
    }

    public static void register(HttpServer server) {
        // GET ...?mac=&apikey= gives the weather XML; the forecast call adds format=json.
        server.createContext("/api/2.0/stb/weather/", ex -> {
            if ("json".equals(query(ex, "format")))
                send(ex, 200, "application/json", data("forecast.json"));
            else
                send(ex, 200, "text/xml", data("googleweather.xml"));
        });
        server.createContext("/api/2.0/stb/news/", ex -> send(ex, 200, "application/json", data("news.json")));
        server.createContext("/api/2.0/stb/message-template/", ex -> send(ex, 200, "application/json", data("message_templates.json")));
        server.createContext("/api/2.0/stb/guest/info/", ex -> send(ex, 200, "application/json", data("guest_info.json")));
        server.createContext("/api/2.0/stb/guest-message/", ex -> {
            if ("POST".equals(ex.getRequestMethod())) {
                java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
                String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
                POSTED_MESSAGES.add(URLDecoder.decode(body, "UTF-8"));
                send(ex, 200, "application/json", "{\"status\":\"ok\"}");
            } else {
                send(ex, 200, "text/xml", data("messages.xml"));
            }
        });
        server.createContext("/SmartService/hotelNameHandler.ashx", ex -> send(ex, 200, "text/plain", data("hotel_name.txt")));
        // Echoes q as "[translated] q".
        server.createContext("/language/translate/v2/", ex -> {
            String q = query(ex, "q");
            send(ex, 200, "application/json", data("translation.json").replace("%s", q == null ? "" : q.replace("\"", "\\\"")));
        });
    }
}
