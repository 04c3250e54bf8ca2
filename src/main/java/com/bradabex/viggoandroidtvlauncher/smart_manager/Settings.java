/*
 * Shared constants: a default report interval, a log tag, a debug switch, a progress broadcast
 * action and its extra key, API paths ending in "?mac=" for a value to follow, and a temp-file
 * extension.
 */
package com.bradabex.viggoandroidtvlauncher.smart_manager;

public class Settings {

 /**
  * Starting reportInterval of each Configuration, and the parser's fallback when the interval text
  * fails to parse.
  */
 public static final int DEFAULT_REPORT_INTERVAL = 10;

 public  static final String  TAG_APP 			                    = "TViiiiSmartManager";
 public  static final Boolean IS_IN_DEBUG_MODE                      = false;
 public  static final String  INTENT_SMART_MANAGER_PROGRESS_UPDATE					= "app.smart_manager.tviiii.PROGRESS_UPDATE";
 public  static final String  INTENT_SMART_MANAGER_PROGRESS_UPDATE_EXTRA_KEY		= "currentProgressPercent";
 public  static final String  CONFIGAPI = "config";
 public  static final String  GETCONFIGURL =  "api/2.0/stb/config/?mac=";
 public  static final String  GETAPPBLACKLIST =  "api/2.0/stb/apps-blacklist/?mac=";
 public  static final String  FILE_EXTENSION_FOR_TEMP_FILES =  ".tmp";
}
