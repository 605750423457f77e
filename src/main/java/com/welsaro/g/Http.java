/*
 * Sends blocking HTTP requests through HttpURLConnection and turns each reply into a status plus a
 * JSON object. The public helpers build a method, body bytes, content type and optional bearer
 * token, then funnel into the byte-array request method. That method applies shared timeouts and
 * headers, writes any body, reads the success or error stream and parses it leniently. getBytes is
 * the one path that returns raw bytes and throws on error statuses.
 */
package com.welsaro.g;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Tiny blocking JDK HttpURLConnection wrapper. */
public final class Http {

    /**
     * For replies built by request, body is never null: it is an empty object when the reply text
     * is not a JSON object.
     */
    public static final class Response {
        public final int status;
        public final JsonObject body;

        public Response(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }

        public boolean ok() {
            return this.status >= 200 && this.status < 300;
        }
    }

    /**
     * Applied separately as the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private Http() {
    }

    /**
     * Keys and values are URL-encoded and joined as k=v pairs with '&' in the map's iteration
     * order. An empty map still yields a non-null empty body, so the request is sent with a form
     * Content-Type and zero bytes.
     */
    public static Response postForm(String urlString, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return request("POST", urlString, body.toString(), "application/x-www-form-urlencoded", null);
    }

    public static Response postJson(String urlString, JsonObject json) throws IOException {
        return request("POST", urlString, json.toString(), "application/json", null);
    }

    public static Response getJson(String urlString, String bearerToken) throws IOException {
        // The cast picks the byte-array overload; an untyped null would match both request
        // overloads.
        return request("GET", urlString, (byte[]) null, null, bearerToken);
    }

    /**
     * GET and DELETE get a null body, so no output stream is opened and no Content-Type is set.
     * Any other method gets an empty array, e.g. send("POST", url, token) posts zero bytes
     * labelled application/json.
     */
    public static Response send(String method, String urlString, String bearerToken) throws IOException {
        return request(method, urlString, "GET".equals(method) || "DELETE".equals(method) ? null : new byte[0],
                "application/json", bearerToken);
    }

    public static Response delete(String urlString, String bearerToken) throws IOException {
        return request("DELETE", urlString, (byte[]) null, null, bearerToken);
    }

    /** Multipart/form-data POST with one file field plus string fields. */
    public static Response postMultipart(String urlString, String bearerToken,
                                         Map<String, String> fields, String fileField,
                                         String fileName, String contentType, byte[] fileData)
            throws IOException {
        // The boundary is the hex form of the current nanoTime, so it changes from call to call.
        String boundary = "----welsaro" + Long.toHexString(System.nanoTime());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each string field becomes its own part, and the file part follows after all of them.
        for (Map.Entry<String, String> e : fields.entrySet()) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                    + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                + fileField + "\"; filename=\"" + fileName + "\"\r\nContent-Type: "
                + contentType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(fileData);
        // The CRLF ends the file bytes, and the trailing "--" marks the final boundary.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return request("POST", urlString, body.toByteArray(),
                "multipart/form-data; boundary=" + boundary, bearerToken);
    }

    /** Fetches a URL's raw bytes. Throws on HTTP errors. */
    public static byte[] getBytes(String urlString) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestProperty("User-Agent", "WelsaroClient");
        // No Accept or Authorization header is set here. Statuses of 400 and above disconnect and
        // throw; every other status has its stream read to the end.
        int status = conn.getResponseCode();
        if (status >= 400) {
            conn.disconnect();
            throw new IOException("HTTP " + status);
        }
        return readBytes(conn.getInputStream());
    }

    private static Response request(String method, String urlString, String body, String contentType, String bearerToken) throws IOException {
        // Encodes a non-null string body as UTF-8, while a null body stays null so no body is
        // sent.
        return request(method, urlString, body == null ? null : body.getBytes(StandardCharsets.UTF_8),
                contentType, bearerToken);
    }

    private static Response request(String method, String urlString, byte[] body, String contentType, String bearerToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        // The method, timeouts and headers are all set before the output stream or response code
        // is touched, because the connection cannot be configured once it has connected.
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", "WelsaroClient");
        if (bearerToken != null) {
            connection.setRequestProperty("Authorization", "Bearer " + bearerToken);
        }

        // A non-null body switches on output mode. The stream is closed by try-with-resources
        // before the response code is read.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }

        int status = connection.getResponseCode();
        // Error statuses are read from the error stream, which can be null; the text then falls
        // back to "".
        InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String text = stream == null ? "" : readAll(stream);

        JsonObject json = new JsonObject();
        // Parse failures are swallowed, and arrays or primitives are not copied, so in both cases
        // the reply keeps the empty object created above.
        try {
            JsonElement parsed = new JsonParser().parse(text);
            if (parsed != null && parsed.isJsonObject()) {
                json = parsed.getAsJsonObject();
            }
        } catch (Exception ignored) {
        }
        return new Response(status, json);
    }

    private static String readAll(InputStream stream) throws IOException {
        return new String(readBytes(stream), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream stream) throws IOException {
        // The try-with-resources closes the passed stream once it has been read, whether reading
        // ends normally or throws.
        try (InputStream in = stream) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Reads up to 4096 bytes at a time until read returns -1 at end of stream.
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        }
    }
}
