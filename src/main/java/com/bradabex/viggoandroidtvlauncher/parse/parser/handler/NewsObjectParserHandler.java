/*
 * SAX handler that collects NewsObject items, one per Message element, with an Id, a priority and
 * a map of text by language code. startElement creates the news item or opens a text buffer,
 * characters fills the buffer whose flag is up, and endElement copies it onto the current item.
 * Children are stored on whichever Message was opened last.
 */
package com.bradabex.viggoandroidtvlauncher.parse.parser.handler;

import com.bradabex.viggoandroidtvlauncher.object.NewsObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsObjectParserHandler extends DefaultHandler {

    private List<NewsObject> noDB;
    private NewsObject newsObject;
    private boolean in_msg_priority_tag = false;
    private boolean in_msg_txt_tag = false;
    private StringBuffer sbMsgPriority;
    private StringBuffer sbMsgTxt;
    private Map<String, String> i18nContent;
    private String langCode;

    public NewsObjectParserHandler() {
        super();
        noDB = new ArrayList<NewsObject>();
    }

    public List<NewsObject> getParsedData() {
        return noDB;
    }

    @Override
    public void startDocument() throws SAXException {
        // Fresh list per parse, so a reused handler does not keep old items.
        noDB = new ArrayList<NewsObject>();
    }

    @Override
    public void endDocument() throws SAXException {
        // Nothing to do
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("Message")) {
            sbMsgPriority = new StringBuffer();
            i18nContent = new HashMap<>();
            newsObject = new NewsObject();
            // A missing or non-numeric Id throws and stops the whole parse.
            int id = Integer.parseInt(attributes.getValue("Id").trim());
            newsObject.setId(id);
            noDB.add(newsObject);
        } else if (qName.equals("msgText")) {
            sbMsgTxt = new StringBuffer();
            // May be null; endElement substitutes a blank key.
            langCode = attributes.getValue("langCode");
            in_msg_txt_tag = true;
        } else if (qName.equals("msgPriority")) {
            in_msg_priority_tag = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals("Message")) {
            newsObject.setI18nContent(i18nContent);
        } else if (qName.equals("msgText")) {
            if (langCode == null) {
                langCode = "";
            }
            // Text per language code; a repeated code overwrites the earlier text.
            i18nContent.put(langCode, sbMsgTxt.toString());
            in_msg_txt_tag = false;
        } else if (qName.equals("msgPriority")) {
            // Untrimmed, so surrounding whitespace or an empty element makes parseInt throw.
            newsObject.setMsgPriority(Integer.parseInt(sbMsgPriority.toString()));
            in_msg_priority_tag = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Chunks are appended because one text node may arrive in several calls.
        if (in_msg_txt_tag) {
            sbMsgTxt.append(ch, start, length);
        } else if (in_msg_priority_tag) {
            sbMsgPriority.append(ch, start, length);
        }
    }
}
