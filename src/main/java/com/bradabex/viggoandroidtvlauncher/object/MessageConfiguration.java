/*
 * Groups messaging settings: a list of message templates, SMTP settings, general recipient and CC
 * address arrays, a subject, a multilingual tile title, a communication mode and several status
 * texts wrapped in the nested Message type. Every member is a plain field with accessors and no
 * checks, so callers must handle nulls themselves. lastSenderMessageLogObj, with its timestamp,
 * has a getter but no setter in this class.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import java.util.List;

public class MessageConfiguration {

	private List<MessageTemplate> templates;
	private SmtpSettings smtpSettings;
	/**
	 * The array setters and getters pass the same array reference through without copying it, so a
	 * caller that edits a returned array also changes this configuration.
	 */
	private String generalSendTo[];
	private String generalCc[];
	private String generalSubject;
	private MultilangString tileTitle;
	/**
	 * Defaults to CLOUD, so a configuration whose setCommunicationType is never called reports
	 * CLOUD rather than null.
	 */
	private CommunicationType communicationType = CommunicationType.CLOUD;
	private Message generalOfflineMessage;
	private List<Message> packageLicenseMessages;
	private List<Message> programMessages;
	private LastSenderMessageLog lastSenderMessageLogObj;

	/** When the hotel last received a message from this room. */
	public static class LastSenderMessageLog {
		/**
		 * The timestamp is kept as a raw String; nothing here parses or validates it as a date.
		 */
		private String timestampReceived;

		public String getTimestampReceived() {
			return timestampReceived;
		}
	}

	public LastSenderMessageLog getLastSenderMessageLogObj() {
		return lastSenderMessageLogObj;
	}

	/**
	 * A text the launcher shows for a service state (offline, licence, programme).
	 */
	public static class Message {
		private MultilangString message;

		public MultilangString getMessage() {
			return message;
		}

		public void setMessage(MultilangString message) {
			this.message = message;
		}
	}

	public Message getGeneralOfflineMessage() {
		return generalOfflineMessage;
	}

	public void setGeneralOfflineMessage(Message generalOfflineMessage) {
		this.generalOfflineMessage = generalOfflineMessage;
	}

	public List<Message> getPackageLicenseMessages() {
		return packageLicenseMessages;
	}

	public void setPackageLicenseMessages(List<Message> packageLicenseMessages) {
		this.packageLicenseMessages = packageLicenseMessages;
	}

	public List<Message> getProgramMessages() {
		return programMessages;
	}

	public void setProgramMessages(List<Message> programMessages) {
		this.programMessages = programMessages;
	}

	/**
	 * Two modes only; the field initializer above makes CLOUD the value until DIRECT is set.
	 */
	public enum CommunicationType {
		DIRECT,
		CLOUD
	}

	public void setTemplates(List<MessageTemplate> templates) {
		this.templates = templates;
	}

	public List<MessageTemplate> getTemplates() {
		return templates;
	}

	public void setSmtpSettings(SmtpSettings smtpSettings) {
		this.smtpSettings = smtpSettings;
	}

	public SmtpSettings getSmtpSettings() {
		return smtpSettings;
	}

	public void setGeneralSendTo(String[] generalSendTo) {
		this.generalSendTo = generalSendTo;
	}

	public String[] getGeneralSendTo() {
		return generalSendTo;
	}

	public void setGeneralSubject(String generalSubject) {
		this.generalSubject = generalSubject;
	}

	public String getGeneralSubject() {
		return generalSubject;
	}
	
	public void setTileTitle(MultilangString tileTitle) {
		this.tileTitle = tileTitle;
	}

	public MultilangString getTileTitle() {
		return tileTitle;
	}

	public void setGeneralCc(String[] generalCc) {
		this.generalCc = generalCc;
	}

	public String[] getGeneralCc() {
		return generalCc;
	}

	public CommunicationType getCommunicationType() {
		return communicationType;
	}

	public void setCommunicationType(CommunicationType communicationType) {
		this.communicationType = communicationType;
	}
}
