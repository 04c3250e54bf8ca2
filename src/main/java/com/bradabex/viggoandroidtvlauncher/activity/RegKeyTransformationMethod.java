/*
 * Masks a registration key as it is typed, showing each character as a bullet except the fifth,
 * which shows as a dash, so the key's grouping stays visible while its content is hidden.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class RegKeyTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new PasswordCharSequence(source);
    }

    private class PasswordCharSequence implements CharSequence {
        private static final char DOT_SYMBOL = '\u2022';
        private static final char DASH_SYMBOL = '-';
        private CharSequence mSource;
        public PasswordCharSequence(CharSequence source) {
            mSource = source; // Store char sequence
        }
        public char charAt(int index) {
            char result;
            // For example, an eight-character source such as "ABCD1234" displays as "••••-•••",
            // since only index 4 becomes a dash.
            switch (index) {
                case 4:
                    result = DASH_SYMBOL;
                    break;
                default:
                    result = DOT_SYMBOL;
            }
            return result;
        }

        public int length() {
            // The length tracks the source, so each typed character adds one mask character.
            return mSource.length(); // Return default
        }
        public CharSequence subSequence(int start, int end) {
            return mSource.subSequence(start, end); // Return default
        }
    }
}
