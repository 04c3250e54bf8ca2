/*
 * Parses a news XML string into NewsObject items by feeding it to a SAX parser with
 * NewsObjectParserHandler as the event sink. The result is the handler's list after a complete
 * parse, or null when anything throws, including null input, an empty document or an unparseable
 * Id or priority.
 */
package com.bradabex.viggoandroidtvlauncher.parse.parser;

import com.bradabex.viggoandroidtvlauncher.object.NewsObject;
import com.bradabex.viggoandroidtvlauncher.parse.parser.handler.NewsObjectParserHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class NewsParser {

    public final static String UTF16 = "UTF-16";

    public List<NewsObject> parseList(String result) {
        List<NewsObject> messageObjects = null;
        try {
            // First, create a new SAXParser
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Do not resolve external entities; ignored where the parser lacks these features
            try {
                // If either feature is rejected the exception is swallowed and parsing proceeds.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser sp = spf.newSAXParser();
            // Round-trips through UTF-16 bytes so the SAX parser reads a Reader whose characters
            // match the input string.
            ByteArrayInputStream is = new ByteArrayInputStream(result.getBytes(UTF16));
            InputStreamReader isReader = new InputStreamReader(is, UTF16);
            InputSource inStream = new InputSource(isReader);
            inStream.setEncoding(UTF16);

            NewsObjectParserHandler imh = new NewsObjectParserHandler();
            sp.parse(inStream, imh);
            messageObjects = imh.getParsedData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageObjects;
    }

}
