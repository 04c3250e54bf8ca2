/*
 * Parses a weather XML string into one WeatherObject through a SAX parse driven by
 * WeatherParserHandler. Failures are logged under the class name tag and give null; on success the
 * handler's object is returned even if none of its expected elements appeared.
 */
package com.bradabex.viggoandroidtvlauncher.parse.parser;

import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.object.WeatherObject;
import com.bradabex.viggoandroidtvlauncher.parse.parser.handler.WeatherParserHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class WeatherParser {

    /**
     * Log tag used only by the catch block below.
     */
    private String TAG = WeatherParser.class.getSimpleName();
    public final static String UTF16 = "UTF-16";


    public WeatherObject parse(String result) {
        WeatherObject weatherObjects = null;
        try {
            // First, create a new SAXParser
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Do not resolve external entities; ignored where the parser lacks these features
            try {
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                // Unsupported features throw and are ignored, leaving the factory defaults in
                // place.
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser sp = spf.newSAXParser();
            ByteArrayInputStream is = new ByteArrayInputStream(result.getBytes(UTF16));
            InputStreamReader isReader = new InputStreamReader(is, UTF16);
            InputSource inStream = new InputSource(isReader);
            inStream.setEncoding(UTF16);

            WeatherParserHandler wph = new WeatherParserHandler();
            sp.parse(inStream, wph);
            // The handler creates its object in startDocument, so after a normal parse this is not
            // null.
            weatherObjects = wph.getParsedData();
        } catch (Exception e) {
            // Both the exception text and its message go to the error log; the method then returns
            // null.
            Log.e(TAG, "Weather " + e.toString() + " *** " + e.getMessage());
        }
        return weatherObjects;
    }
}
