/*
 * Streams a form body straight into the given output. createBoundary makes the separator, and
 * getContentType builds the header value that must carry that same boundary. Parts are then added
 * with writeField and writeFile, and close ends the body. Each part is --boundary and CRLF, its
 * headers, a blank line, the content and a closing CRLF.
 */
package com.jalvedex.ui;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Writes a multipart/form-data request body (RFC 7578): text fields and file parts, each opened
 * by the boundary line, and the closing boundary on close().
 */
public final class MultipartWriter {
    private static final Random random = new Random();
    private final OutputStream output;
    private final String boundary;

    public MultipartWriter(OutputStream output, String boundary) {
        this.output = output;
        this.boundary = boundary;
    }

    public static String createBoundary() {
        // Joins ten dashes, the hex of a random long and the hex of the clock's millis, giving
        // text that is unlikely to appear inside any part.
        return "----------" + Long.toHexString(random.nextLong()) + Long.toHexString(System.currentTimeMillis());
    }

    /** A POST connection ready for a request body. */
    public static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        return connection;
    }

    public static String getContentType(String boundary) {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeField(String name, String value) throws IOException {
        write("--" + boundary + "\r\n");
        write("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        // A null value is sent as an empty field, not as the text null.
        write(value == null ? "" : value);
        write("\r\n");
    }

    public void writeFile(String name, String mimeType, String fileName, byte[] data) throws IOException {
        write("--" + boundary + "\r\n");
        write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n");
        write("Content-Type: " + mimeType + "\r\n\r\n");
        // The bytes go out raw, with no transfer encoding, so the part's content is exactly
        // data.length bytes.
        output.write(data);
        write("\r\n");
    }

    /** Writes the closing boundary and closes the stream. */
    public void close() throws IOException {
        // The closing delimiter is the boundary followed by two dashes; it marks the end of the
        // last part. Nothing may be written after this, because the stream is closed.
        write("--" + boundary + "--\r\n");
        output.flush();
        output.close();
    }

    private void write(String s) throws IOException {
        // Every header and field is sent as UTF-8, including non-ASCII names and file names.
        output.write(s.getBytes(StandardCharsets.UTF_8));
    }
}
