/*
 * Turns an XML string of messages into MessageObject items by running a SAX parse with
 * MessagesObjectParserHandler, which builds the list as events arrive. Any failure, such as null
 * input, malformed XML or a bad number in the data, is printed and yields null rather than an
 * empty list.
 */
package com.bradabex.viggoandroidtvlauncher.parse.parser;

import com.bradabex.viggoandroidtvlauncher.object.MessageObject;
import com.bradabex.viggoandroidtvlauncher.parse.parser.handler.MessagesObjectParserHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class MessagesParser {

    public final static String UTF16 = "UTF-16";

    public List<MessageObject> parseList(String result) {
        List<MessageObject> messageObjects = null;
        try {
            // First, create a new SAXParser
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Do not resolve external entities; ignored where the parser lacks these features
            try {
                // A parser that does not know a feature throws here; the empty catch lets parsing
                // go on with the factory defaults.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser sp = spf.newSAXParser();
            // The string is encoded to UTF-16 bytes and decoded with the same charset, so the
            // reader sees the original characters.
            ByteArrayInputStream is = new ByteArrayInputStream(result.getBytes(UTF16));
            InputStreamReader isReader = new InputStreamReader(is, UTF16);
            InputSource inStream = new InputSource(isReader);
            inStream.setEncoding(UTF16);

            MessagesObjectParserHandler imh = new MessagesObjectParserHandler();
            sp.parse(inStream, imh);
            // Reached only when parse returns normally; if it throws, messageObjects keeps its
            // initial null.
            messageObjects = imh.getParsedData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageObjects;
    }

}
