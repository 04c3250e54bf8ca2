/*
 * Stand-in for the launcher's own backend (the hosts the code names under ".example"), which
 * cannot be reached here. Serves the endpoints the launcher calls from the data files under
 * stubs/data/backend/ (editable; MD5 and size of the configuration's files are computed when
 * served). Point the launcher at it with -Dbradabex.backend=<url()>.
 */
package com.bradabex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStandIn {

    public static final String PROPERTY = "bradabex.backend";
    /** What SetupWizardUtilis.verifyBradabexConnection expects from the ping. */
    public static final String PING_ANSWER = "2e1d3335d3ee3e86e5861ebbce861ae9";
    public static final String ROOM_TAKEN = "There is already an STB registered to this room";
    public static final String QUOTA_EXCEEDED =
            "Your hotel STB quota is exceeded. Please contact your Bradabex partner to increase it.";

    private final HttpServer server;
    private final File dataDir;
    /** Where the macro's {{dir}} points: a folder the box may write. */
    public volatile String boxDir = new File(System.getProperty("java.io.tmpdir"), "bradabex-standin-box").getPath();

    /** room + "/" + TV name -> MAC, per registration key. */
    public final Map<String, Map<String, String>> rooms = new ConcurrentHashMap<>();
    /** Registration ids handed out by the push registration -> their registration key. */
    public final Map<String, String> regIds = new ConcurrentHashMap<>();
    public final Map<String, String> pushIds = new ConcurrentHashMap<>();
    public final List<Map<String, String>> demoRegistrations = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> moduleReports = Collections.synchronizedList(new ArrayList<>());
    /** lcset answers: LogId, IsCompleted, Info. */
    public final List<Map<String, String>> macroAnswers = Collections.synchronizedList(new ArrayList<>());
    /** File name -> MD5 the configuration announces instead of the file's own (a corrupt download). */
    public final Map<String, String> announcedMd5 = new ConcurrentHashMap<>();
    private final AtomicInteger nextRegId = new AtomicInteger(1);

    private BackendStandIn(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "BackendStandIn");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/ping/", ex -> answer(ex, 200, PING_ANSWER));
        server.createContext("/files/", ex -> serve(ex, ex.getRequestURI().getPath().substring("/files/".length())));
        // live/: a few seconds of test-pattern media made for the stand-ins (HLS, DASH, MP3)
        server.createContext("/live/", ex -> serve(ex, ex.getRequestURI().getPath().substring(1)));
        // static/: the launcher's static texts (static/netflix/netflix.json)
        server.createContext("/static/", ex -> serve(ex, ex.getRequestURI().getPath().substring(1)));
        server.createContext("/api/2.0/stb/config/", ex -> answer(ex, 200, config(base(ex))));
        server.createContext("/api/2.0/stb/apps-blacklist/", ex -> answer(ex, 200, read("apps-blacklist.xml")));
        server.createContext("/api/2.0/stb/register/", this::register);
        server.createContext("/api/2.0/stb/register/demo/", ex -> {
            demoRegistrations.add(headers(ex, "apikey", "mac", "roomnumber", "TVName", "email", "name", "package-name"));
            answer(ex, 200, "\"OK\"");
        });
        server.createContext("/api/2.0/stb/hotel/info/", this::hotelInfo);
        server.createContext("/api/2.0/stb/regid/", this::pushRegistration);
        server.createContext("/api/2.0/stb/module-report/", ex -> {
            moduleReports.add(query(ex));
            answer(ex, 200, "OK");
        });
        server.createContext("/api/2.0/stb/lcget/", ex -> answer(ex, 200,
                read("macro.xml").replace("{{base}}", base(ex)).replace("{{dir}}", boxDir)));
        server.createContext("/api/2.0/stb/lcset/", ex -> {
            macroAnswers.add(query(ex));
            answer(ex, 200, "OK");
        });
        // No purchase is ever paid here.
        server.createContext("/api/2.0/stb/charge/", ex -> answer(ex, 402, "unpaid"));
        // Other areas' handlers, one line each: SomeStandIn.register(server);
        ShopStandIn.register(server, new File(dataDir.getParentFile(), "shop"));
        GuestDataStandIn.register(server);
        TvStandIn.register(server, new File(dataDir.getParentFile(), "tv"));
        OttStandIn.register(server, new File(dataDir.getParentFile(), "ott"));
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) serving stubs/data/backend/ (or -Dbradabex.backend.data). */
    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn standIn = new BackendStandIn(port,
                new File(System.getProperty("bradabex.backend.data", "stubs/data/backend")));
        standIn.server.start();
        return standIn;
    }

    /** Starts on a free port and points the launcher at it (sets bradabex.backend). */
    public static BackendStandIn startForLauncher() throws IOException {
        BackendStandIn standIn = start(0);
        System.setProperty(PROPERTY, standIn.url());
        return standIn;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (url().equals(System.getProperty(PROPERTY))) System.clearProperty(PROPERTY);
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + standIn.url() + "  (run the launcher with -D" + PROPERTY + "=" + standIn.url() + ")");
    }

    // --- registration ---

    private void register(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/api/2.0/stb/register/")) {
            answer(ex, 404, "");
            return;
        }
        Map<String, String> h = headers(ex, "apikey", "mac", "roomnumber", "TVName");
        String[] hotel = hotel(h.get("apikey"));
        if (hotel == null) {
            answer(ex, 401, "");
            return;
        }
        Map<String, String> hotelRooms = rooms.computeIfAbsent(h.get("apikey"), k -> new ConcurrentHashMap<>());
        String room = h.get("roomnumber") + "/" + h.get("TVName");
        String taken = hotelRooms.get(room);
        if (taken != null && !taken.equals(h.get("mac"))) {
            answer(ex, 400, ROOM_TAKEN);
        } else if (taken == null && hotelRooms.size() >= Integer.parseInt(hotel[2].trim())) {
            answer(ex, 403, QUOTA_EXCEEDED);
        } else {
            hotelRooms.put(room, String.valueOf(h.get("mac")));
            answer(ex, 200, "\"OK\"");
        }
    }

    private void hotelInfo(HttpExchange ex) throws IOException {
        String apiKey = headers(ex, "apikey").get("apikey");
        String key = regIds.getOrDefault(apiKey, apiKey);
        String[] hotel = hotel(key);
        if (hotel == null && key != null && key.startsWith("7325-")) hotel = new String[]{"demo", "Demo hotel", "0"};
        if (hotel == null) {
            answer(ex, 401, "");
            return;
        }
        answer(ex, 200, "{\"identifier\":\"" + hotel[0].trim() + "\",\"apikey\":\"" + apiKey
                + "\",\"description\":\"" + hotel[1].trim() + "\"}");
    }

    private void pushRegistration(HttpExchange ex) throws IOException {
        Map<String, String> h = headers(ex, "apikey", "mac", "gcmregid");
        String key = regIds.getOrDefault(h.get("apikey"), h.get("apikey"));
        if (hotel(key) == null) {
            answer(ex, 401, "");
            return;
        }
        // two halves of digits, as a registration key: the technician codes are read from them
        String regId = String.format("%04d-%04d", nextRegId.getAndIncrement(), Math.floorMod(String.valueOf(h.get("mac")).hashCode(), 10000));
        regIds.put(regId, key);
        pushIds.put(regId, String.valueOf(h.get("gcmregid")));
        answer(ex, 200, "\"" + regId + "\"");
    }

    /** identifier, description, quota of a known registration key, or null. */
    private String[] hotel(String key) throws IOException {
        if (key == null) return null;
        Properties keys = new Properties();
        try (InputStream in = new FileInputStream(new File(dataDir, "registration-keys.properties"))) {
            keys.load(in);
        }
        String line = keys.getProperty(key);
        return line == null ? null : line.split(",", 3);
    }

    // --- configuration ---

    private static final Pattern ITEM = Pattern.compile("\\{\\{item:([^}]+)}}");

    private String config(String base) throws IOException {
        Matcher m = ITEM.matcher(read("config.xml"));
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            File file = dataFile(name);
            int dot = name.lastIndexOf('.');
            String item = "<ConfigItem><ConfigItemType>XML</ConfigItemType>"
                    + "<ConfigItemName>" + name.substring(0, dot) + "</ConfigItemName>"
                    + "<ConfigItemVersion>1</ConfigItemVersion>"
                    + "<ConfigItemFileName>" + name.substring(0, dot) + "</ConfigItemFileName>"
                    + "<ConfigItemFileExtension>" + name.substring(dot) + "</ConfigItemFileExtension>"
                    + "<ConfigItemFileURL>" + base + "/files/" + name + "</ConfigItemFileURL>"
                    + "<ConfigItemDestinationFilePath>%basedir%xmls/" + name + "</ConfigItemDestinationFilePath>"
                    + "<ConfigItemFileMD5>" + announcedMd5.getOrDefault(name, md5(file)) + "</ConfigItemFileMD5>"
                    + "<ConfigItemFileSize>" + (file == null ? 0 : file.length()) + "</ConfigItemFileSize>"
                    + "</ConfigItem>";
            m.appendReplacement(out, Matcher.quoteReplacement(item));
        }
        m.appendTail(out);
        return out.toString();
    }

    public static String md5(File file) throws IOException {
        if (file == null) return "";
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    // --- plumbing ---

    private void serve(HttpExchange ex, String name) throws IOException {
        File file = dataFile(name);
        if (file == null) answer(ex, 404, "");
        else answer(ex, 200, Files.readAllBytes(file.toPath()));
    }

    private File dataFile(String name) {
        File file = new File(dataDir, name);
        return !name.contains("..") && file.isFile() ? file : null;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String base(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host");
    }

    private static Map<String, String> headers(HttpExchange ex, String... names) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String name : names) out.put(name, ex.getRequestHeaders().getFirst(name));
        return out;
    }

    private static Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
        Map<String, String> out = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return out;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        answer(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream sink = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) sink.write(buf, 0, n);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
