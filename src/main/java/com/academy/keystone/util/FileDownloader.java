/*
 * Streams the body of a GET on fileUrl into file in 8 KB chunks, closing both streams and
 * disconnecting in every case. Errors are logged and not rethrown, so the method returns normally
 * either way and the caller has to check the file itself.
 */
package com.academy.keystone.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET of a file into a target file; call it off the main thread.
 */
public class FileDownloader {
    private static final int BUFFER_SIZE = 8192;

    public static void downloadFile(String fileUrl, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            // Resources open in order. When getInputStream throws, as it does for HTTP error
            // statuses, the target file is never opened or truncated.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("FileDownloader", "downloadFile: " + fileUrl, e);
        }
    }
}
