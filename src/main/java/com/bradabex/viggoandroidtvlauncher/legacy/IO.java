package com.bradabex.viggoandroidtvlauncher.legacy;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File and stream helpers for the downloaded configuration and content.
 */
public class IO {

    private static final String TAG = IO.class.getSimpleName();

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String convertStreamToString(InputStream inputStream) throws IOException {
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file; missing parent folders are created.
     */
    public static void writeFile(String data, String filePath) throws IOException {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * True when the folder exists afterwards.
     */
    public static boolean createDirsIfNotExists(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isFileExists(String filePath) {
        return filePath != null && new File(filePath).exists();
    }

    /**
     * A path without a scheme, or with file://, is local; "http://...", "udp://..." etc. are not.
     */
    public static boolean isLocalFile(String path) {
        return path != null && (!path.contains("://") || path.startsWith("file://"));
    }

    /**
     * Size in bytes, 0 when the file does not exist.
     */
    public static long getFileSize(String filePath) {
        return new File(filePath).length();
    }

    public static boolean renameFileName(String srcFilePath, String destFilePath) {
        File src = new File(srcFilePath);
        File dest = new File(destFilePath);
        if (dest.exists() && !dest.delete()) {
            return false;
        }
        return src.renameTo(dest);
    }

    /**
     * Renames, or copies and deletes when the two paths are on different file systems.
     */
    public static void moveFile(String srcFilePath, String destFilePath) throws IOException {
        File src = new File(srcFilePath);
        File dest = new File(destFilePath);
        if (dest.exists()) {
            dest.delete();
        }
        if (!src.renameTo(dest)) {
            copyFile(src, dest);
            if (!src.delete()) {
                throw new IOException("Can't delete " + srcFilePath);
            }
        }
    }

    /**
     * Deletes the folder and everything in it.
     */
    public static boolean deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteFolder(String dirPath) {
        return deleteDirectory(new File(dirPath));
    }

    /**
     * Moves the files under current into destDir, keeping their paths relative to rootDir, so
     * rootDir/a/b.png goes to destDir/a/b.png. keepExisting leaves a file already at the
     * destination in place; filter, when not null, picks the files to move.
     */
    public static void moveFiles(File rootDir, File current, String destDir, boolean keepExisting, FileFilter filter) {
        transferFiles(rootDir, current, destDir, keepExisting, filter, true);
    }

    /**
     * As moveFiles, but the sources stay.
     */
    public static void copyFiles(File rootDir, File current, String destDir, boolean keepExisting, FileFilter filter) {
        transferFiles(rootDir, current, destDir, keepExisting, filter, false);
    }

    private static void transferFiles(File rootDir, File current, String destDir, boolean keepExisting,
                                      FileFilter filter, boolean move) {
        File[] children = current.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                transferFiles(rootDir, child, destDir, keepExisting, filter, move);
                continue;
            }
            if (filter != null && !filter.accept(child)) {
                continue;
            }
            String relativePath = rootDir.toURI().relativize(child.toURI()).getPath();
            File dest = new File(destDir, relativePath);
            if (keepExisting && dest.exists()) {
                continue;
            }
            try {
                File parent = dest.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                if (move) {
                    moveFile(child.getAbsolutePath(), dest.getAbsolutePath());
                } else {
                    copyFile(child, dest);
                }
            } catch (IOException e) {
                Log.e(TAG, "Can't transfer " + child + " to " + dest, e);
            }
        }
    }

    private static void copyFile(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copyStream(in, out);
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
