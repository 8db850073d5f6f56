/*
 * Performs one HTTP request and parses the whole answer as a JSON array. getJSONArray opens the
 * connection, sets connect and read timeouts, and sends the params as a URL-encoded form body when
 * there are any. It rejects any status other than 200, reads the body into memory, decodes it as
 * UTF-8 and parses it. The connection is disconnected on every path, whether the call succeeds or
 * fails.
 */
package ir.teldelin.bimepasargad.util;

import android.content.Context;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONTools {

    /**
     * Used once for connecting and once for reading; the read limit applies to each wait for data,
     * not to the whole transfer.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Sends the request with the given method (params as a form body) and reads the answer as a JSON array.
     */
    public JSONArray getJSONArray(String url, String method, List<Pair<String, String>> params, Context context) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Callers may pass mixed case, such as "Post"; Locale.US keeps the upper-casing
            // independent of the device language.
            connection.setRequestMethod(method.toUpperCase(Locale.US));
            // With an empty list nothing is written and no body is sent. params must not be null.
            if (!params.isEmpty()) {
                StringBuilder body = new StringBuilder();
                for (Pair<String, String> param : params) {
                    // A "&" goes before every pair except the first. For example, (a, "x y") and
                    // (b, "1/2") become a=x+y&b=1%2F2.
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.first, "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.second, "UTF-8"));
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            // A status other than 200, including any other 2xx code, ends the call with an
            // IOException that carries the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // The loop ends when read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            // The whole body must be one JSON array; an object or malformed text raises
            // JSONException, which is rewrapped below.
            return new JSONArray(answer.toString("UTF-8"));
        } catch (JSONException e) {
            // Callers get one checked exception type for both network and parse failures.
            throw new IOException(e);
        } finally {
            // Runs after success and failure alike, so the connection is released even when an
            // exception propagates.
            connection.disconnect();
        }
    }
}
