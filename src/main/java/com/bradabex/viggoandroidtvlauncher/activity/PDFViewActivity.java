/*
 * Takes a URI string from the PDF_FILE_PATH extra, works out a display name for it, and uses that
 * as the activity title over a light-gray ImageView. The name comes from the provider's
 * DISPLAY_NAME for content URIs, otherwise from the last path segment.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.bradabex.viggoandroidtvlauncher.R;

public class PDFViewActivity extends Activity {

  private static final String TAG = PDFViewActivity.class.getSimpleName();
  public static String PDF_FILE_PATH = "pdf_file_path";
  Integer pageNumber = 0;

  String pdfFileName;

  ImageView pdfView;

  Uri uri;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pdf);
    pdfView = (ImageView) findViewById(R.id.pdfView);
    // The extra is required; Uri.parse throws on a null string.
    uri = Uri.parse(getIntent().getStringExtra(PDF_FILE_PATH));
    afterViews();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }
  
  void afterViews() {
    pdfView.setBackgroundColor(Color.LTGRAY);
    if (uri != null) {
      displayFromUri(uri);
    }
    // The title is null when no URI or name was found.
    setTitle(pdfFileName);
  }

  private void displayFromUri(Uri uri) {
    pdfFileName = getFileName(uri);
  }

  public String getFileName(Uri uri) {
    String result = null;
    if ("content".equals(uri.getScheme())) {
      Cursor cursor = getContentResolver().query(uri, null, null, null, null);
      try {
        if (cursor != null && cursor.moveToFirst()) {
          result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    if (result == null) {
      result = uri.getLastPathSegment();
    }
    return result;
  }
}
