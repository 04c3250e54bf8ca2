package com.bradabex.viggoandroidtvlauncher.legacy;

import android.content.Context;

import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtilities {

    /**
     * Placeholder for the base directory in paths from the configuration.
     */
    public static final String BRADABEX_TAG_BASEDIR = "/%basedir%/";

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * "/%basedir%/movie.mp4" with the stored base dir "/sdcard/int_bradabex/" gives
     * "/sdcard/int_bradabex/movie.mp4". Without a stored base dir the path is returned unchanged.
     */
    public static String applyBradabexBaseDirTag(Context context, String path) {
        String baseDir = Preferences.INSTANCE.getKeyBaseDir(context);
        if (path == null || isNullOrEmpty(baseDir)) {
            return path;
        }
        return path.replace(BRADABEX_TAG_BASEDIR, baseDir);
    }

    /**
     * Lower-case, two digits per byte.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * "0aFF" gives {0x0a, 0xff}; a trailing odd digit is ignored.
     */
    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                    + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return byteArrayToHexString(digest.digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * As md5, but null for null or empty input.
     */
    public static String toMd5String(String value) {
        return isNullOrEmpty(value) ? null : md5(value);
    }
}
