package com.bradabex.viggoandroidtvlauncher.network;

import java.io.InputStream;

/**
 * The base class for all Items that can be cloud downloaded.
 * It contains member variables going to be handled in distinct methods.
 * */
public class Downloadable {

	/**
	 * The input stream of the data received from the server.
	 */
	private InputStream dataStream;

	/**
	 * The result of {@link #isCompleted()}.
	 */
	private boolean isCompleted;

	/**
	 * Represents the history of download, used for analyzing the download process.
	 */
	private StringBuilder downloadHistory = new StringBuilder();

	/**
	 * The calculated md5 value of the received file.
	 */
	private String md5Checksum;


	/**
	 * Default Constructor of {@link Downloadable}.
	 */
	public Downloadable() {
	}

	/**
	 * Sets the download completion.
	 *
	 * @param isCompleted
	 *            -The result of {@link #isCompleted()}.
	 */
	public void setCompleted(final boolean isCompleted) {
		// True also marks a download that ended in failure, so check the data as well as this
		// flag.
		this.isCompleted = isCompleted;
	}

	/**
	 * Indicates if the download process is completed (successfully or not).
	 *
	 * @return boolean - true if completed (successfully or not).
	 * */
	public boolean isCompleted() {
		return this.isCompleted;
	}

	/**
	 * Sets the Download history.
	 *
	 * @param downloadHistory a StringBuilder.
	 * */
	public void setDownloadHistory(final StringBuilder downloadHistory) {
		// Replaces the history builder itself; passing null makes later calls to
		// addDownloadHistory throw NullPointerException.
		this.downloadHistory = downloadHistory;
	}

	/**
	 * Returns the Download history.
	 *
	 * @return StringBuilder
	 * */
	public StringBuilder getDownloadHistory() {
		// Returns the live builder, so appends through it show up in this object's history.
		return this.downloadHistory;
	}

	/**
	 * Adds a new line to the download history.
	 *
	 * @param message string to be add to the member.
	 */
	public void addDownloadHistory(final String message) {
		// Each message gets its own trailing newline, so passing "a" then "b" yields "a\nb\n".
		this.downloadHistory.append(message + "\n");
	}

	/**
	 * Sets the data stream.
	 *
	 * @param dataStream
	 *            the dataStream to set
	 */
	public void setDataStream(final InputStream dataStream) {
		// The stream is stored as given and never read or closed here.
		this.dataStream = dataStream;
	}

	/**
	 * Returns the data stream.
	 *
	 * @return the InputStream
	 */
	public InputStream getDataStream() {
		return this.dataStream;
	}

	/**
	 * @param md5CheckSum the md5CheckSum to set
	 */
	public void setMd5Checksum(final String md5CheckSum) {
		this.md5Checksum = md5CheckSum;
	}

	/**
	 * @return the md5CheckSum
	 */
	public String getMd5Checksum() {
		return this.md5Checksum;
	}
}
