package jp.evrabex.ayakashi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a multipart/form-data request by HttpURLConnection: the constructor opens the request,
 * addFormField writes one text part and finish sends it and reads the answer.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private static final int TIMEOUT = 30 * 1000;

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final PrintWriter writer;

    /**
     * @param userAgent sent as User-Agent; "" or null keeps the platform's own
     */
    public MultipartUtility(String requestURL, String charset, String userAgent) throws IOException {
        this.charset = charset;
        this.boundary = "===" + System.currentTimeMillis() + "===";

        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setConnectTimeout(TIMEOUT);
        httpConn.setReadTimeout(TIMEOUT);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        if (userAgent != null && userAgent.length() > 0) {
            httpConn.setRequestProperty("User-Agent", userAgent);
        }
        writer = new PrintWriter(new OutputStreamWriter(httpConn.getOutputStream(), charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the form, sends it and returns the answer's lines.
     *
     * @throws IOException when the request fails or the server answers other than 2xx
     */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<String>();
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();
        try {
            int status = httpConn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("Server returned status " + status);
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
            httpConn.disconnect();
        }
        return response;
    }
}
