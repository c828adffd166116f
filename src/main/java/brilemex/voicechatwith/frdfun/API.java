/*
 * Fetches text from the apps service over HTTP, either as a GET with the package name in the query
 * or as a POST with it as a form body. Both public methods build the URL or form and hand it to
 * request, which connects, sends any form and reads the whole reply as UTF-8. Every I/O error or
 * non-200 status is logged and becomes null, so callers check for null instead of catching.
 */
package brilemex.voicechatwith.frdfun;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP calls to the apps service; run them off the main thread.
 */
public class API {
    private static final String TAG = "API";
    private static final String PACKAGE_PARAMETER = "package_name";

    /**
     * GETs the URL with the package name as a query parameter; the body, or null on any failure.
     */
    public static String startSynchronousGetRequest(Context context, String url, String packageName) {
        String withPackage = Uri.parse(url).buildUpon().appendQueryParameter(PACKAGE_PARAMETER, packageName).build().toString();
        return request(withPackage, null);
    }

    /**
     * POSTs the package name as a form; the body, or null on any failure.
     */
    public static String callAPI(Context context, String url, String packageName) {
        // An empty Uri.Builder makes getEncodedQuery return just the encoded pair, such as
        // package_name=a.b, which is ready for a form-urlencoded body.
        return request(url, new Uri.Builder().appendQueryParameter(PACKAGE_PARAMETER, packageName).build().getEncodedQuery());
    }

    /**
     * A non-null form makes this a POST and null makes it a GET; connecting and reading each time
     * out after 15 seconds.
     */
    private static String request(String url, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status except 200, including other 2xx codes, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            Log.e(TAG, "Request to " + url + " failed", e);
            return null;
        } finally {
            // The finally block runs on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
