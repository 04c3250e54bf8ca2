/*
 * Stand-in for the backend's shop (e-commerce orders) and flight-schedule endpoints, which cannot
 * be reached here. Serves the files under stubs/data/shop/ and keeps created orders in memory:
 * createOrder computes the totals from the lines, their options and the provider's charges.
 * Register it on the backend stand-in's server with ShopStandIn.register(server, dataDir).
 */
package com.bradabex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ShopStandIn {

    /** Orders by pk, as answered to createOrder (status 1 after confirmOrder). */
    public static final Map<Integer, JsonObject> orders = new ConcurrentHashMap<>();
    private static final AtomicInteger nextPk = new AtomicInteger(1);

    private ShopStandIn() {
    }

    /** dataDir is the folder holding providers.json, airports.json, departures-ICAO.json, arrivals-ICAO.json. */
    public static void register(HttpServer server, File dataDir) {
        server.createContext("/api/2.0/stb/shop/providers/", ex -> answer(ex, 200, read(dataDir, "providers.json", "[]")));
        server.createContext("/api/2.0/stb/shop/orders/", ex -> {
            String path = ex.getRequestURI().getPath().substring("/api/2.0/stb/shop/orders/".length()).replace("/", "");
            if ("POST".equals(ex.getRequestMethod()) && path.isEmpty()) createOrder(ex, dataDir);
            else if ("PUT".equals(ex.getRequestMethod()) && orders.containsKey(parse(path))) {
                JsonObject order = orders.get(parse(path));
                order.addProperty("status", 1);
                answer(ex, 200, order.toString());
            } else answer(ex, 404, "{}");
        });
        server.createContext("/api/2.0/stb/flight-schedules/", ex -> {
            String path = ex.getRequestURI().getPath();
            String airport = query(ex, "airport");
            if (path.endsWith("/departures/")) answer(ex, 200, read(dataDir, "departures-" + airport + ".json", "{\"airport_schedule\":[]}"));
            else if (path.endsWith("/arrivals/")) answer(ex, 200, read(dataDir, "arrivals-" + airport + ".json", "{\"airport_schedule\":[]}"));
            else answer(ex, 200, read(dataDir, "airports.json", "{\"airports\":[]}"));
        });
    }

    private static void createOrder(HttpExchange ex, File dataDir) throws IOException {
        JsonObject request = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject provider = JsonParser.parseString(read(dataDir, "providers.json", "[{}]")).getAsJsonArray().get(0).getAsJsonObject();
        int pk = nextPk.getAndIncrement();
        double total = 0;
        JsonArray lines = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("lines")) {
            JsonObject line = element.getAsJsonObject();
            int quantity = line.get("quantity").getAsInt();
            double price = line.get("price").getAsDouble();
            JsonArray options = new JsonArray();
            for (JsonElement o : line.getAsJsonArray("options")) {
                JsonObject option = o.getAsJsonObject();
                price += option.get("price").getAsDouble();
                JsonObject answered = new JsonObject();
                answered.addProperty("id", options.size() + 1);
                answered.addProperty("comment", "");
                answered.addProperty("price", option.get("price").getAsDouble());
                answered.addProperty("order_line", lines.size() + 1);
                JsonObject described = new JsonObject();
                described.addProperty("pk", option.getAsJsonObject("option").get("pk").getAsInt());
                described.addProperty("name", option.get("option_name").getAsString());
                described.addProperty("description", "");
                described.addProperty("price", option.get("price").getAsDouble());
                answered.add("option", described);
                options.add(answered);
            }
            JsonObject product = new JsonObject();
            product.addProperty("pk", line.getAsJsonObject("product").get("pk").getAsInt());
            product.addProperty("name", line.get("product_title").getAsString());
            product.addProperty("description", "");
            product.addProperty("price", line.get("price").getAsDouble());
            product.addProperty("image_url", "");
            product.add("options", new JsonArray());
            JsonObject answered = new JsonObject();
            answered.addProperty("pk", lines.size() + 1);
            answered.addProperty("order", pk);
            answered.addProperty("price", line.get("price").getAsDouble());
            answered.addProperty("quantity", quantity);
            answered.addProperty("comment", line.get("comment").getAsString());
            answered.add("options", options);
            answered.add("product", product);
            answered.addProperty("total_price", price * quantity);
            lines.add(answered);
            total += price * quantity;
        }
        double withCharges = total;
        JsonArray included = new JsonArray();
        for (JsonElement c : provider.getAsJsonArray("charge_list")) {
            if (total < c.getAsJsonObject().get("threshold_amount").getAsDouble()) {
                withCharges += c.getAsJsonObject().get("charge").getAsDouble();
                included.add(c);
            }
        }
        JsonObject order = new JsonObject();
        order.addProperty("pk", pk);
        order.addProperty("business_unit", parse(query(ex, "business_unit")));
        order.addProperty("operational_unit", provider.get("id").getAsInt());
        order.addProperty("guest", "Room " + query(ex, "room_number"));
        order.addProperty("total", Math.round(total * 100) / 100.0);
        order.addProperty("total_with_charges", Math.round(withCharges * 100) / 100.0);
        order.addProperty("date", "2026-12-16T12:00:00");
        order.addProperty("status", 0);
        order.addProperty("payment_option", request.get("payment_option").getAsInt());
        order.addProperty("delivery_time", request.get("delivery_time").getAsInt());
        order.add("all_charges", provider.getAsJsonArray("charge_list"));
        order.add("included_charges", included);
        order.add("lines", lines);
        order.add("request", request);
        orders.put(pk, order);
        answer(ex, 201, new Gson().toJson(order));
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String query(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static String read(File dataDir, String name, String otherwise) throws IOException {
        File file = new File(dataDir, name);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : otherwise;
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
