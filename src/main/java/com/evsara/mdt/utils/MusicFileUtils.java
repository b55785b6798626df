/*
 * Classifies audio resources by URI shape, by file extension, and by the first four bytes of
 * content, where ".snd" marks an AU header and "RIFF" a WAV one. isWavInAuFile opens a file with
 * an .au extension from the app's assets or from the file system and reports whether it actually
 * holds RIFF data.
 */
package com.evsara.mdt.utils;

import android.content.Context;
import android.net.Uri;

import com.evsara.mdt.filesystem.FileMgr;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Contains some utility methods for reading music file resources.
 * Eg. Checking the file header to identify file type.
 */
public class MusicFileUtils {

    private static final String SCHEME_FILE = "file";
    private static final String ASSET_PATH_SEGMENT = "android_asset";

    public static boolean isAssetFilePath(Uri path) {
        // Matches file-scheme URIs whose authority, not path, is android_asset, with at least one
        // path segment.
        return SCHEME_FILE.equals(path.getScheme())
                && !path.getPathSegments().isEmpty()
                && ASSET_PATH_SEGMENT.equals(path.getEncodedAuthority());
    }

    public static boolean isFilePath(Uri path) {
        //If there is a slash at the beginning of the url, it means the path is a file.
        return path.getPath().startsWith("/") || SCHEME_FILE.equals(path.getScheme());
    }

    /**
     * The extension comes from FileMgr.getLastFileExtension and is compared case-insensitively, so
     * "SONG.MP3" matches.
     */
    public static boolean isMp3File(String path) {
        return "mp3".equalsIgnoreCase(FileMgr.getLastFileExtension(path));
    }

    public static boolean isSndAuFile(InputStream in) throws IOException {
        byte[] buffer = new byte[4];
        // Consumes the first four bytes, so the stream must be reopened or reset before decoding.
        in.read(buffer, 0, 4);
        return buffer[0] == '.' && buffer[1] == 's'
                && buffer[2] == 'n' && buffer[3] == 'd';
    }

    public static boolean isWavFile(String path) {
        return "wav".equalsIgnoreCase(FileMgr.getLastFileExtension(path));
    }


    public static boolean isWavInAuFile(Context context, Uri path) throws IOException {

        boolean result = false;
        InputStream inputStream = null;
        try {
            String pathString = path.getPath();
            // Non-.au paths return before any stream is opened, and the finally block closes only
            // a stream that was opened.
            if(!"au".equalsIgnoreCase(FileMgr.getLastFileExtension(pathString))) {
                return false;
            } else {
                if (MusicFileUtils.isAssetFilePath(path)) {
                    // AssetManager.open takes paths relative to the assets folder, so
                    // "/sounds/a.au" becomes "sounds/a.au".
                    if (pathString.startsWith("/")) {
                        pathString = pathString.substring(1);
                    }
                    inputStream = context.getAssets().open(pathString);
                } else {
                    inputStream = new FileInputStream(pathString);
                }
                result = isWavInAuFile(inputStream);
            }
        } finally {
            if(inputStream != null) {
                inputStream.close();
            }
        }
        return result;
    }

    private static boolean isWavInAuFile(InputStream in) throws IOException {
        byte[] buffer = new byte[4];
        in.read(buffer, 0, 4);
        return buffer[0] == 'R' && buffer[1] == 'I'
                && buffer[2] == 'F' && buffer[3] == 'F';
    }



}
