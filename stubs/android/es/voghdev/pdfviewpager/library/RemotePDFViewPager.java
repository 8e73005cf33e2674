/*
 * Replacement for es.voghdev.pdfviewpager.library.RemotePDFViewPager (pdfviewpager 1.1.2, which no
 * package registry serves): a pager that, as soon as it is built, downloads its PDF URL into the
 * app's cache (named after the URL's last segment) and tells its listener on the main thread
 * whether it succeeded; no progress is reported, as the app shows none. The listener then gives
 * it a PDFPagerAdapter on the downloaded file.
 */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;

public class RemotePDFViewPager extends ViewPager {
    private static final String TAG = "RemotePDFViewPager";

    public RemotePDFViewPager(Context context, String pdfUrl, DownloadFile.Listener listener) {
        super(context);
        if (pdfUrl != null && !pdfUrl.isEmpty()) {
            File target = new File(context.getCacheDir(), pdfUrl.substring(pdfUrl.lastIndexOf('/') + 1));
            new Thread(() -> download(pdfUrl, target, listener), TAG).start();
        }
    }

    private static void download(String pdfUrl, File target, DownloadFile.Listener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(pdfUrl).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + pdfUrl);
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                }
            } finally {
                connection.disconnect();
            }
            main.post(() -> listener.onSuccess(pdfUrl, target.getAbsolutePath()));
        } catch (IOException e) {
            Log.e(TAG, "download " + pdfUrl, e);
            target.delete();
            main.post(() -> listener.onFailure(e));
        }
    }
}
