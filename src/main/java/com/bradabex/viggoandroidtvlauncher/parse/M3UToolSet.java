package com.bradabex.viggoandroidtvlauncher.parse;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads M3U/M3U8 playlists:
 * <pre>
 * #EXTM3U
 * #EXTINF:-1 tvg-id="id" tvg-name="name" tvg-logo="http://logo" group-title="News",Channel name
 * http://stream
 * </pre>
 * tvg-id is both the channel id and its EPG id; the text after the comma is the channel name;
 * the next line that is not a comment is the stream. Lines of other tags are skipped.
 */
public class M3UToolSet {
    private static final String TAG = M3UToolSet.class.getSimpleName();
    private static final String EXTINF = "#EXTINF:";
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    /**
     * Downloads and parses the playlist at uri. A playlist that can't be read gives an empty file.
     */
    public static M3UFile load(String uri) {
        try (Reader reader = new InputStreamReader(new URL(uri).openStream(), StandardCharsets.UTF_8)) {
            return parse(new BufferedReader(reader));
        } catch (IOException e) {
            Log.e(TAG, "Can't load " + uri, e);
            return new M3UFile();
        }
    }

    public static M3UFile loadString(String content) {
        try {
            return parse(new BufferedReader(new StringReader(content)));
        } catch (IOException e) {
            // a StringReader does not fail
            return new M3UFile();
        }
    }

    private static M3UFile parse(BufferedReader reader) throws IOException {
        M3UFile file = new M3UFile();
        M3UItem item = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.startsWith(EXTINF)) {
                item = parseExtInf(line.substring(EXTINF.length()));
            } else if (!line.startsWith("#") && item != null) {
                item.setStreamURL(line);
                file.getItems().add(item);
                item = null;
            }
        }
        return file;
    }

    private static M3UItem parseExtInf(String info) {
        M3UItem item = new M3UItem();
        // the name follows the first comma outside the quoted attribute values
        boolean quoted = false;
        int comma = -1;
        for (int i = 0; i < info.length() && comma < 0; i++) {
            char c = info.charAt(i);
            if (c == '"') quoted = !quoted;
            else if (c == ',' && !quoted) comma = i;
        }
        String attributes = comma < 0 ? info : info.substring(0, comma);
        if (comma >= 0) item.setChannelName(info.substring(comma + 1).trim());
        Matcher m = ATTRIBUTE.matcher(attributes);
        while (m.find()) {
            String value = m.group(2);
            switch (m.group(1).toLowerCase()) {
                case "tvg-id":
                    item.setChannelID(value);
                    item.setmEpgId(value);
                    break;
                case "tvg-logo":
                    item.setLogoURL(value);
                    break;
                case "group-title":
                    item.setGroupTitle(value);
                    break;
            }
        }
        return item;
    }
}
