/*
 * Parses a configuration XML string into a Configuration by running a SAX parser with
 * ConfigurationXmlParserHandler and returning the handler's result; parser and XML errors
 * propagate to the caller.
 */
package com.bradabex.viggoandroidtvlauncher.smart_manager.parser;

import com.bradabex.viggoandroidtvlauncher.smart_manager.object.Configuration;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class ConfigurationXmlParser {

	private static final String UTF16 = "UTF-16";

	public Configuration parse(String bFile) throws Exception {
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        SAXParser saxParser = saxParserFactory.newSAXParser();
        // Encoding and decoding both use UTF-16, so the text survives the round trip. Because the
        // source carries a character stream, the parser reads characters and ignores the encoding
        // named in the XML declaration.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bFile.getBytes(UTF16));
        InputStreamReader streamReader = new InputStreamReader(byteArrayInputStream, UTF16);
        InputSource inputSource = new InputSource(streamReader);
        inputSource.setEncoding(UTF16);
        ConfigurationXmlParserHandler xmlParserHandler = new ConfigurationXmlParserHandler();
        saxParser.parse(inputSource, xmlParserHandler);
		return xmlParserHandler.getParsedData();
	}
}
