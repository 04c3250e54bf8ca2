/*
 * Cuts text to a maximum length with a trailing "..." and can make the typeface bold. Both
 * settings come from unprefixed XML attributes that only the two-argument constructor reads.
 * setText applies the limit on every call. setFont applies bold once, at construction.
 */
package com.bradabex.viggoandroidtvlauncher.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;

/**
 * A TextView with an optional text length limitation
 * that can be formatted bold via XML.
 */
public class BradabexTextView extends AppCompatTextView {

  private static final String ATTRIBUTE_KEY_IS_BOLD = "is_bold";
  private static final String ATTRIBUTE_KEY_MAX_LENGTH = "maxLength";
  private static final String MAX_LENGTH_POSTFIX = "...";
  private boolean is_bold;
  private int maxLength;

  @Override public void setText(CharSequence text, BufferType type) {
    if (maxLength > 0 && text != null && text.length() > maxLength) {
      // The cut keeps room for the postfix, so the result is exactly maxLength long. For example,
      // maxLength 10 and a 21-character "Hello wonderful world" give "Hello w" plus "...", which
      // is 10 characters.
      text = text.subSequence(0, maxLength - MAX_LENGTH_POSTFIX.length()) + MAX_LENGTH_POSTFIX;
    }
    super.setText(text, type);
  }

  public BradabexTextView(Context context) {
    super(context);
    setFont();
  }

  public BradabexTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // A missing attribute yields false, because Boolean.valueOf(null) is false. This must run
    // before setFont so that bold is applied.
    setBold(Boolean.valueOf(attrs.getAttributeValue(null, ATTRIBUTE_KEY_IS_BOLD)));
    String maxLengthStr = attrs.getAttributeValue(null, ATTRIBUTE_KEY_MAX_LENGTH);
    if (!StringUtilities.isNullOrEmpty(maxLengthStr)) {
      maxLength = Integer.parseInt(maxLengthStr);
      // The super constructor already set the XML text while maxLength was still 0, so the text is
      // set again to apply the limit.
      setText(getText());
    }
    setFont();
  }

  public BradabexTextView(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setFont();
  }

  private void setFont() {
    if (is_bold) {
      setTypeface(getTypeface(), Typeface.BOLD);
    }
  }

  public void setBold(boolean isBold) {
    is_bold = isBold;
  }

  public boolean isBold() {
    return is_bold;
  }
}
