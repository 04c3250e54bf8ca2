/*
 * Holds one incoming or outgoing message: ids, plain text, integer type and status codes, a
 * timestamp, a priority, an optional guest reservation id and a map of translations keyed by
 * language code. getLocalizedMessageText chooses the text to show. It prefers a translation whose
 * key matches the requested code, then the entry keyed by the empty string, then the plain text.
 * When the fallback entry is used and the plain text is empty, the fallback is also copied into
 * msgText.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;

import java.util.Date;
import java.util.Map;

public class MessageObject {

    /**
     * Equals the int default, so a messageId left unset by the no-argument constructor compares
     * equal to this constant.
     */
    public final static int DEFAULT_MESSAGE_ID = 0;

    public enum Type {
        INCOMING,
        OUTGOING
    }

    public enum Status {
        NOT_SENT,
        SENT,
        READ,
        NOT_READ,
        SENDING;
    }

    private int id;
    private int messageId;
    private String msgText;
    /**
     * type and status are stored as plain ints; nothing in this class converts them to or from the
     * Type and Status enums.
     */
    private int type;
    private int status;
    private Date timeStamp;
    private int msgPriority;
    private Map<String,String> i18nContent;
    private String guestReservationId;
    /**
     * Has a getter but no setter, and no code in this class assigns it.
     */
    private String translatedMessage;

    public String getTranslatedMessage() {
        return translatedMessage;
    }

    public String getGuestReservationId() {
        return guestReservationId;
    }

    public void setGuestReservationId(String guestReservationId) {
        this.guestReservationId = guestReservationId;
    }

    /**
     * Leaves every field at its default: null references and 0 for the ints.
     */
    public MessageObject() {
    }

    public MessageObject(int id, int messageId, String msgText, int type, int status, Date timeStamp) {
        this.id = id;
        this.messageId = messageId;
        this.msgText = msgText;
        this.type = type;
        this.status = status;
        this.timeStamp = timeStamp;
    }

    /**
     * Same as the six-argument constructor plus the reservation id, which the shorter constructor
     * leaves null.
     */
    public MessageObject(int id, int messageId, String msgText, int type, int status, Date timeStamp, String guestReservationId) {
        this.id = id;
        this.messageId = messageId;
        this.msgText = msgText;
        this.type = type;
        this.status = status;
        this.timeStamp = timeStamp;
        this.guestReservationId = guestReservationId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setI18nContent(Map<String, String> i18nContent) {
        this.i18nContent = i18nContent;
    }

    public Map<String, String> getI18nContent() {
        return i18nContent;
    }

    public void setMsgPriority(int msgPriority) {
        this.msgPriority = msgPriority;
    }

    public int getMsgPriority() {
        return msgPriority;
    }

    /**
     * With a null or empty translation map, this returns msgText unchanged, and that may be null.
     * Otherwise it returns the first entry whose key equals iso ignoring case. If that value is
     * null or empty, it returns the entry keyed by the empty string instead. Example: with
     * {"en":"Hi","":"Hello"}, iso "EN" gives "Hi", and iso "de" gives "Hello".
     */
    public String getLocalizedMessageText(String iso) {
        if (i18nContent != null && i18nContent.size() > 0) {
            String localizedMsgText = "";
            for (Map.Entry<String, String> item : i18nContent.entrySet()) {
                if (item.getKey().equalsIgnoreCase(iso)) {
                    localizedMsgText = item.getValue();
                    break;
                }
            }
            // Fall back to the default (empty key) translation
            if (StringUtilities.isNullOrEmpty(localizedMsgText)) {
                // Map.get returns null when there is no empty-string key, so the method can return
                // null even though the map is not empty.
                localizedMsgText = i18nContent.get("");
                // Side effect: an empty or null msgText is overwritten with the fallback, so later
                // getMsgText calls return it too.
                if (msgText == null || msgText.isEmpty())
                    msgText = localizedMsgText;
            }
            return localizedMsgText;
        } else
            return msgText;
    }
}
