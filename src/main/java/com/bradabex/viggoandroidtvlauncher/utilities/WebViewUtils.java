/*
 * Configures a kiosk WebView and routes URLs either to an installed BBC media player app or into
 * the WebView.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem;

public class WebViewUtils {

  /**
   * Turns on JavaScript and DOM storage, turns off saved form data and passwords, and sets the
   * user agent string to empty.
   */
  public static void optimizeSettings(WebView kioskWebView) {
    kioskWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
    kioskWebView.getSettings().setJavaScriptEnabled(true);
    kioskWebView.getSettings().setDomStorageEnabled(true);
    kioskWebView.getSettings().setSaveFormData(false);
    kioskWebView.getSettings().setSavePassword(false);
    kioskWebView.getSettings().setUserAgentString("");
  }

  public static boolean launchUrl(Context context, WebView kioskWebView, String urlValue) {

    if (FileSystem.isPackageInstalled("air.uk.co.bbc.android.mediaplayer", context) && urlValue.contains("intent://")) {
      Log.d("launchUrl", "shouldOverrideUrlLoading  found iplayer  = " + urlValue);
      urlValue = urlValue.replace("intent://", "bbcmediaplayer://");
      urlValue = urlValue.substring(0, urlValue.indexOf("#"));
      Uri uri = Uri.parse(urlValue);
      Log.d("launchUrl", "shouldOverrideUrlLoading  uri  = " + uri.toString());
      context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
      // true tells the caller the URL was handed to another activity; false below means the
      // WebView loaded it.
      return true;
    } else {
      Log.d("launchUrl", "shouldOverrideUrlLoading not iplayer regular intent = " + urlValue);
      kioskWebView.loadUrl(urlValue);
    }
    return false;
  }
}
