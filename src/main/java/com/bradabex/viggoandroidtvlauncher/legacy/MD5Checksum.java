package com.bradabex.viggoandroidtvlauncher.legacy;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Checksum {

    /**
     * Lower-case hex MD5 of the file's content.
     */
    public static String getMD5Checksum(String filePath) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        return StringUtilities.byteArrayToHexString(digest.digest());
    }

    /**
     * True when the file's MD5 equals md5, ignoring case and the quotes an ETag header carries.
     */
    public static boolean validateMD5(String md5, String filePath) throws Exception {
        if (md5 == null) {
            return false;
        }
        return getMD5Checksum(filePath).equalsIgnoreCase(md5.replace("\"", "").trim());
    }
}
