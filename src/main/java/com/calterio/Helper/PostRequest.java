package com.calterio.Helper;

import com.calterio.UniversalVariable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Sends a form-encoded POST request: the payload, then the given key/value pairs; used by screens
 * such as the splash screen, search, contact us and the shake campaign pages.
 */
public class PostRequest {

    /**
     * Posts params[1..] as key/value pairs, after the payload, to the URL params[0]. Returns the
     * response body, or "Exception: ..." on failure.
     */
    public static String onPostData(String... params) {
        try {
            // The payload is the same constant text on every call. It is sent hex-encoded as the
            // first form field.
            String encrypt_token = MCrypt.bytesToHex(new MCrypt().encrypt("PAYLOAD_SECRET_PLACEHOLDER"));
            String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encrypt_token, "UTF-8");
            // Pairs are read from index 1. A trailing key without a value is ignored, so (url,
            // "a", "1", "b") sends payload and a=1.
            for (int i = 1; i + 1 < params.length; i += 2) {
                data += "&" + URLEncoder.encode(params[i], "UTF-8") + "=" + URLEncoder.encode(params[i + 1], "UTF-8");
            }

            URLConnection conn = new URL(params[0]).openConnection();
            // Both connecting and reading are bounded by UniversalVariable.second_15.
            conn.setConnectTimeout(UniversalVariable.second_15);
            conn.setReadTimeout(UniversalVariable.second_15);
            conn.setDoOutput(true);
            // After URLEncoder the data is pure ASCII, so the writer's default charset does not
            // change the bytes.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a multi-line reply comes back joined into one
                // line.
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
            // Callers tell a failure from a reply by this prefix. This also covers an HTTP error
            // status, which makes getInputStream throw.
            return "Exception: " + exception.getMessage();
        }
    }
}
