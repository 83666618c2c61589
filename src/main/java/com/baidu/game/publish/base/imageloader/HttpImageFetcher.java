/*
 * Opens an HTTP stream for an image URL, following redirects by hand and applying the connect and
 * read timeouts to every hop. fetchStream obtains each connection from createConnection, which a
 * subclass can override to configure connections further. It returns the body stream of the final
 * response.
 */
package com.baidu.game.publish.base.imageloader;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpImageFetcher extends ImageDownloader {
    /** {@value} */
    private static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000; // milliseconds
    /** {@value} */
    private static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000; // milliseconds
    private int connectTimeout;
    private int readTimeout;

    public HttpImageFetcher() {
        this(DEFAULT_HTTP_CONNECT_TIMEOUT, DEFAULT_HTTP_READ_TIMEOUT);
    }

    public HttpImageFetcher(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public InputStream fetchStream(String uri) throws IOException {
        HttpURLConnection conn = createConnection(uri);
        int responseCode = conn.getResponseCode();
        int redirectCount = 0;
        // Follows at most 5 redirects by their Location header; after that the last response is
        // used as it is, even if it is still a redirect.
        while (responseCode / 100 == 3 && redirectCount < 5) {
            String location = new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
            conn = createConnection(location);
            responseCode = conn.getResponseCode();
            redirectCount++;
        }

        try {
            return conn.getInputStream();
        } catch (IOException e) {
            // The error body is read and closed before the exception is rethrown, so the
            // connection is not left with unread data.
            IoUtils.readAndClose(conn.getErrorStream());
            throw e;
        }
    }

    /**
     * Create {@linkplain HttpURLConnection HTTP connection} for incoming URL
     *
     * @param url URL to connect to
     * @return {@linkplain HttpURLConnection Connection} for incoming URL. Connection isn't established so it still configurable.
     * @throws IOException
     */
    protected HttpURLConnection createConnection(String url) throws IOException {
        // Characters in the allowed set, including '%' and the URL delimiters, are kept and others
        // such as spaces are percent-encoded, so existing %xx escapes are not encoded twice.
        String encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
        HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }
}
