/*
 * SAX handler that builds a list of MessageObject from Message elements, filling each from its
 * msgText, msgPriority and guestReservationId children. startElement opens a buffer and raises a
 * flag, characters appends into the flagged buffer, and endElement stores the text on the current
 * message and lowers the flag. The current message and its language map are shared across these
 * callbacks, so the children must sit inside a Message.
 */
package com.bradabex.viggoandroidtvlauncher.parse.parser.handler;

import com.bradabex.viggoandroidtvlauncher.object.MessageObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MessagesObjectParserHandler extends DefaultHandler {

    /**
     * Result list, replaced in startDocument so each parse starts empty.
     */
    private List<MessageObject> noDB;
    private MessageObject messageObject;
    private boolean in_msg_priority_tag = false;
    private boolean in_msg_txt_tag = false;
    private boolean in_msg_reservation_id_tag = false;
    private StringBuffer sbMessagePriority;
    private StringBuffer sbMsgTxt;
    private StringBuffer sbReservationId;
    private String guestReservationId;
    private Map<String, String> i18nContent;
    private String langCode;

    public MessagesObjectParserHandler() {
        super();
        noDB = new ArrayList<MessageObject>();
    }

    public List<MessageObject> getParsedData() {
        return noDB;
    }

    @Override
    public void startDocument() throws SAXException {
        noDB = new ArrayList<MessageObject>();
    }

    @Override
    public void endDocument() throws SAXException {
        // Nothing to do
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("Message")) {
            // The priority buffer is created per Message, not per msgPriority, so two priority
            // elements in one message concatenate their digits.
            sbMessagePriority = new StringBuffer();
            messageObject = new MessageObject();
            i18nContent = new HashMap<>();
            // A missing Id attribute gives null and a NullPointerException; a non-numeric one
            // throws NumberFormatException; either aborts the whole parse.
            int id = Integer.parseInt(attributes.getValue("Id").trim());
            messageObject.setMessageId(id);
            // Added before its children are read, so it is in the list while its fields are still
            // being filled.
            noDB.add(messageObject);
        } else if (qName.equals("msgText")) {
            sbMsgTxt = new StringBuffer();
            langCode = attributes.getValue("langCode");
            in_msg_txt_tag = true;
        } else if (qName.equals("msgPriority")) {
            in_msg_priority_tag = true;
        } else if (qName.equals("guestReservationId")) {
            sbReservationId = new StringBuffer();
            in_msg_reservation_id_tag = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals("Message")) {
            messageObject.setI18nContent(i18nContent);
        } else if (qName.equals("msgText")) {
            if (langCode == null) {
                langCode = "";
            }
            // One map entry per language code; a repeated code keeps the last text, and every
            // msgText without langCode shares one blank key.
            i18nContent.put(langCode, sbMsgTxt.toString());
            in_msg_txt_tag = false;
        } else if (qName.equals("msgPriority")) {
            // Not trimmed, so "2" gives 2 but " 2 " or an empty element throws
            // NumberFormatException.
            messageObject.setMsgPriority(Integer.parseInt(sbMessagePriority.toString()));
            in_msg_priority_tag = false;
        } else if (qName.equals("guestReservationId")) {
            messageObject.setGuestReservationId(sbReservationId.toString());
            in_msg_reservation_id_tag = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The parser may split one text node over several calls, so chunks are appended; the first
        // raised flag wins.
        if (in_msg_txt_tag) {
            sbMsgTxt.append(ch, start, length);
        } else if (in_msg_priority_tag) {
            sbMessagePriority.append(ch, start, length);
        } else if (in_msg_reservation_id_tag) {
            sbReservationId.append(ch, start, length);
        }
    }
}
