// Stand-in for the com.download legacy downloader (outside code that is not available).
package com.download;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a URL's content to a destination file. download blocks until the file is written, so
 * callers run it on a background thread.
 */
public class LegacyDownloader {
    private final ContentResolver resolver;
    private final String tag;

    public LegacyDownloader(ContentResolver resolver, String tag) {
        this.resolver = resolver;
        this.tag = tag;
    }

    public void download(LegacyDownloadRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("Download of " + request.uri + " failed with HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = open(request.destination);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            Log.i(tag, "Downloaded " + request.fileName + " to " + request.destination);
        } finally {
            connection.disconnect();
        }
    }

    private OutputStream open(Uri destination) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(destination.getScheme())) {
            File file = new File(destination.getPath());
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            return new FileOutputStream(file);
        }
        OutputStream out = resolver.openOutputStream(destination);
        if (out == null) {
            throw new IOException("Cannot write " + destination);
        }
        return out;
    }

    public static class LegacyDownloadRequest {
        final Uri uri;
        public String fileName;
        public Uri destination;

        public LegacyDownloadRequest(Uri uri) {
            this.uri = uri;
        }
    }
}
