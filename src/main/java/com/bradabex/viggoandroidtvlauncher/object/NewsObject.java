/*
 * Holds a news item's id, priority and translation map, and picks its text for a language code. It
 * tries a case-insensitive key match first, then the entry keyed by the empty string.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;

import java.util.Map;

public class NewsObject {

	private int id;
	private int msgPriority;
	private Map<String, String> i18nContent;
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setMsgPriority(int msgPriority) {
		this.msgPriority = msgPriority;
	}
	public int getMsgPriority() {
		return msgPriority;
	}
	public void setI18nContent(Map<String,String> i18nContent) {
		this.i18nContent = i18nContent;
	}
	public Map<String,String> getI18nContent() {
		return i18nContent;
	}
	
	/**
	 * Returns null for a null or empty map and, unlike MessageObject, has no plain-text field to
	 * fall back on or update. Example: with {"en":"Closed"}, iso "EN" gives "Closed", while iso
	 * "de" gives null because there is no empty-string key.
	 */
	public String getLocalizedNewsText(String iso)
	{
		if(i18nContent!=null && i18nContent.size()> 0)
		{
			String localizedNewsText = "";
			for (Map.Entry<String, String> item : i18nContent.entrySet()){
				if(item.getKey().equalsIgnoreCase(iso))
				{
					localizedNewsText = item.getValue();
					break;
				}
			}
			// Fall back to the default (empty key) translation
			if (StringUtilities.isNullOrEmpty(localizedNewsText)) {
				localizedNewsText = i18nContent.get("");
			}
			return localizedNewsText;
		} else
			return null;
	}
}
