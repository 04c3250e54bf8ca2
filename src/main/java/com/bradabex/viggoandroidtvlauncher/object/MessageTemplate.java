/*
 * Describes one message template: an id, recipient and CC address arrays, and an Analytics object.
 * It also holds two subject and content pairs, one as MultilangString values for the guest side
 * and one as plain Strings for the hotel side. Each field has a plain accessor with no checks.
 * Arrays are stored by reference, so changing a returned array changes the template.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public class MessageTemplate {

	/**
	 * Stays 0 until setId is called.
	 */
	private int id;
	private String[] sendTo;
	private MultilangString guestSubject;
	private String hotelSubject;
	private MultilangString guestContent;
	private String hotelContent;
	private String[] sendCc;
	private Analytics analytics;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setSendTo(String[] sendTo) {
		this.sendTo = sendTo;
	}

	public String[] getSendTo() {
		return sendTo;
	}

	public void setGuestSubject(MultilangString guestSubject) {
		this.guestSubject = guestSubject;
	}

	public MultilangString getGuestSubject() {
		return guestSubject;
	}

	public void setHotelSubject(String hotelSubject) {
		this.hotelSubject = hotelSubject;
	}

	public String getHotelSubject() {
		return hotelSubject;
	}

	public void setGuestContent(MultilangString guestContent) {
		this.guestContent = guestContent;
	}

	public MultilangString getGuestContent() {
		return guestContent;
	}

	public void setHotelContent(String hotelContent) {
		this.hotelContent = hotelContent;
	}

	public String getHotelContent() {
		return hotelContent;
	}

	public void setSendCc(String[] sendCc) {
		this.sendCc = sendCc;
	}

	public String[] getSendCc() {
		return sendCc;
	}

	public Analytics getAnalytics() {
		return analytics;
	}

	public void setAnalytics(Analytics analytics) {
		this.analytics = analytics;
	}
}
