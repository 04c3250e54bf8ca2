/*
 * Turns a raw XML string into a Macro by running a SAX parser with a MacroParserHandler that
 * collects the result. Replies that are empty or just OK, and any input that fails to parse, all
 * give null, so callers must treat null as no macro.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.XmlParser;

import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.lean_client.Object.Macro;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class MacroParser {
    private static final String UTF16 = "UTF-16";
    private static final String TAG = "CMDParser";

    public Macro parseList(String rawXml) {
        Macro macroList = null;

        // Empty replies and a bare OK, quoted or not, are acknowledgements rather than XML, so
        // parsing is skipped.
        if (StringUtilities.isNullOrEmpty(rawXml) || rawXml.equals("OK") || rawXml.equals("\"OK\"")) {
            Log.d(TAG, "rawXml is OK or Empty");
        } else {
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();

                // The string is encoded to UTF-16 bytes and read back with the same charset, so
                // the reader yields the original characters.
                ByteArrayInputStream parsedStream = new ByteArrayInputStream(rawXml.getBytes(UTF16));
                InputStreamReader reader = new InputStreamReader(parsedStream, UTF16);
                InputSource is = new InputSource(reader);
                is.setEncoding(UTF16);

                MacroParserHandler mh = new MacroParserHandler();

                sp.parse(is, mh);
                macroList = mh.getParsedData();
            } catch (Exception e) {
                Log.e(TAG, "Exception :", e);
            }
        }
        return macroList;
    }
}
