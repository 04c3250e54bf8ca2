/*
 * Recognises YouTube links by host name, checks whether the YouTube app is installed, and rewrites
 * short-host links into the URL format used here.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.content.Context;

public class YouTubeUtils {
  public static final String youtubePackageName = "com.google.android.youtube";
  public static final String youtubeWatchActivity = "com.google.android.apps.youtube.app.WatchWhileActivity";
  private static final String youTubeMainHost = "youtube.com";
  private static final String youTubeRedirectHost = "youtu.be";
  public static final String[] youtubeHosts = new String[]{youTubeMainHost, youTubeRedirectHost};
  private static final String youTubeUrlFormat = "http://www.youtube.com" + "watch?v=";

  public static boolean isYouTubeInstalled(Context context) {
    return PackageUtilities.isPackageInstalled(context, youtubePackageName);
  }

  /**
   * Does a plain substring search for either host anywhere in the link, so the host may appear in
   * the path or query and still count.
   */
  public static boolean isYouTubeLink(String link) {
    boolean result = false;

    for (String host : youtubeHosts) {
      if (link.contains(host)) {
        result = true;
        break;
      }
    }
    return result;
  }

  public static String correctUrl(String url) {
    String correctUrl = url;
    if (url.contains(youTubeRedirectHost)) {
      String findString = correctUrl.replace("www.", "").replace("http://" + youTubeRedirectHost, "");
      correctUrl = youTubeUrlFormat + findString;
    }
    return correctUrl;
  }
}
