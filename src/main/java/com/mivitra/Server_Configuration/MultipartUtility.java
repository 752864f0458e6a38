/*
 * Builds and sends one multipart/form-data POST over a single HttpURLConnection. The constructor
 * already opens the connection and its output stream. Parts are then written straight into the
 * request body by addFormField and addFilePart, in call order. The text writer and the raw
 * outputStream share that body, so each text section is flushed before raw file bytes follow.
 * finish() must be called exactly once, last: it writes the closing boundary, closes the writer
 * and reads the reply.
 */
package com.mivitra.Server_Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one HTTP POST request with a multipart/form-data body. Text fields and files are added
 * in order, and finish() sends the closing boundary and returns the reply body as lines.
 */
public class MultipartUtility {

    /**
     * Multipart header lines and part separators use CR LF line endings.
     */
    private static final String LINE_FEED = "\r\n";

    /**
     * Made from the current time in milliseconds. Each part starts with "--" plus the boundary,
     * and the body ends with the boundary followed by "--".
     */
    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    /**
     * Wraps outputStream in the given charset. Its autoflush only reacts to println, printf and
     * format, so the append calls here are followed by explicit flush calls.
     */
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        // A timeout of 0 is passed on to setConnectTimeout, where it means waiting without a
        // limit.
        this(requestURL, charset, 0);
    }

    /**
     * @param timeoutMillis connect timeout in milliseconds (0 waits without limit)
     */
    public MultipartUtility(String requestURL, String charset, int timeoutMillis) throws IOException {
        this.charset = charset;
        boundary = "----MultipartBoundary" + System.currentTimeMillis();
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        // Only the connect timeout is set. The read timeout stays at the connection's default.
        httpConn.setConnectTimeout(timeoutMillis);
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Asking for the output stream connects to the server, so the constructor itself can throw
        // IOException on an unreachable URL.
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        // A text part is laid out as the boundary line, the disposition and type headers, a blank
        // line, then the value and CR LF.
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(uploadFile.getName()).append("\"").append(LINE_FEED);
        writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
        writer.append(LINE_FEED);
        // This flush pushes the buffered headers into outputStream before the file bytes are
        // written to it directly. Without it the headers could land after the file content.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            // The file is copied in 4096-byte chunks until read returns -1. A 10,000-byte file
            // takes three writes: 4096, 4096 and 1808 bytes.
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        // The CR LF after the file data ends the part, so the next boundary starts on its own
        // line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the body, sends the request and returns the lines of the reply.
     *
     * @throws IOException on a failed connection or a reply other than HTTP 200
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<>();
        // The closing boundary carries a trailing "--", which marks the end of the whole body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes outputStream, which completes the request body. No more
        // parts can be added after this point.
        writer.close();
        try {
            int status = httpConn.getResponseCode();
            // Only status 200 counts as success. A 201 or a redirect status also throws here.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned status: " + status);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.add(line);
                }
            } finally {
                reader.close();
            }
        } finally {
            // The connection is released whether reading succeeds or throws.
            httpConn.disconnect();
        }
        return response;
    }
}
