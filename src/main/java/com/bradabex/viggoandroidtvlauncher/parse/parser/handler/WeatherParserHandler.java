/*
 * SAX handler that fills a single WeatherObject from the text of seven named elements, keeping
 * each value as a string with no numeric conversion. startDocument creates the object; each
 * element start resets every text buffer and raises the flag for its name; characters append to
 * the buffer of the first raised flag; endElement copies that buffer to the object and lowers the
 * flag.
 */
package com.bradabex.viggoandroidtvlauncher.parse.parser.handler;

import com.bradabex.viggoandroidtvlauncher.object.WeatherObject;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WeatherParserHandler extends DefaultHandler {

    /**
     * Null until startDocument runs, so getParsedData before a parse returns null.
     */
    private WeatherObject weatherObject;
    private boolean in_city_name = false;
    private boolean in_condition = false;
    private boolean in_low_c = false;
    private boolean in_high_c = false;
    private boolean in_low_f = false;
    private boolean in_high_f = false;
    private boolean in_icon_url = false;
    private StringBuffer sbCityName;
    private StringBuffer sbCondition;
    private StringBuffer sbLowC;
    private StringBuffer sbHighC;
    private StringBuffer sbLowF;
    private StringBuffer sbHighF;
    private StringBuffer sbIconUrl;

    public WeatherObject getParsedData() {
        return weatherObject;
    }

    @Override
    public void startDocument() throws SAXException {
        weatherObject = new WeatherObject();
    }

    @Override
    public void endDocument() throws SAXException {
        // Nothing to do
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // All buffers are replaced on every element start, whatever its name, so only text after
        // the most recent start tag is kept; in <CityName>Oslo</CityName> the start clears,
        // characters add "Oslo", and the end stores it.
        sbCityName = new StringBuffer();
        sbCondition = new StringBuffer();
        sbLowC = new StringBuffer();
        sbHighC = new StringBuffer();
        sbLowF = new StringBuffer();
        sbHighF = new StringBuffer();
        sbIconUrl = new StringBuffer();

        // Unknown names raise no flag, so their text is discarded.
        if (qName.equals("CityName")) {
            in_city_name = true;
        } else if (qName.equals("Condition")) {
            in_condition = true;
        } else if (qName.equals("LowC")) {
            in_low_c = true;
        } else if (qName.equals("HighC")) {
            in_high_c = true;
        } else if (qName.equals("LowF")) {
            in_low_f = true;
        } else if (qName.equals("HighF")) {
            in_high_f = true;
        } else if (qName.equals("IconUrl")) {
            in_icon_url = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // An element that never appears leaves that field at the new object's default, since its
        // setter is not called.
        if (qName.equals("CityName")) {
            weatherObject.setCityName(sbCityName.toString());
            in_city_name = false;
        } else if (qName.equals("Condition")) {
            weatherObject.setCondition(sbCondition.toString());
            in_condition = false;
        } else if (qName.equals("LowC")) {
            // Temperatures are stored as text, so "-3" stays "-3".
            weatherObject.setLowC(sbLowC.toString());
            in_low_c = false;
        } else if (qName.equals("HighC")) {
            weatherObject.setHighC(sbHighC.toString());
            in_high_c = false;
        } else if (qName.equals("LowF")) {
            weatherObject.setLowF(sbLowF.toString());
            in_low_f = false;
        } else if (qName.equals("HighF")) {
            weatherObject.setHighF(sbHighF.toString());
            in_high_f = false;
        } else if (qName.equals("IconUrl")) {
            weatherObject.setIconUrl(sbIconUrl.toString());
            in_icon_url = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Checked in a fixed order; a chunk goes only to the first raised flag's buffer.
        if (in_city_name) {
            sbCityName.append(ch, start, length);
        } else if (in_condition) {
            sbCondition.append(ch, start, length);
        } else if (in_low_c) {
            sbLowC.append(ch, start, length);
        } else if (in_high_c) {
            sbHighC.append(ch, start, length);
        } else if (in_low_f) {
            sbLowF.append(ch, start, length);
        } else if (in_high_f) {
            sbHighF.append(ch, start, length);
        } else if (in_icon_url) {
            sbIconUrl.append(ch, start, length);
        }
    }
}
