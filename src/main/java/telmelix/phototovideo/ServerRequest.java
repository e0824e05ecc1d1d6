package telmelix.phototovideo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls to the promoted-apps server at AppConfig.SERVER_URL. The call runs on the calling
 * thread, so callers start their own thread.
 */
public class ServerRequest {

    public interface RequestCallback {
        void onSuccess(int responseCode, String response);

        void onFailure(int responseCode, String response);
    }

    /**
     * Sends params as the POST body, or as the query string of a GET, to the server address plus
     * path. A 2xx answer goes to onSuccess; any other answer, or no answer at all (code 0), goes
     * to onFailure.
     */
    public static void request(String params, String path, boolean post, RequestCallback callback) {
        String address = AppConfig.SERVER_URL + path;
        // params are sent exactly as given, so callers must encode them; an empty string adds no
        // "?".
        if (!post && params.length() > 0) {
            address += "?" + params;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // Ten seconds for connecting and ten for reading; a timeout is an IOException and
            // reaches onFailure with code 0.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Codes from 400 up carry their body on the error stream, which can be null.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder body = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a two-line body arrives as one joined line.
                    body.append(line);
                }
                reader.close();
            }
            connection.disconnect();
            if (code >= 200 && code < 300) {
                callback.onSuccess(code, body.toString());
            } else {
                callback.onFailure(code, body.toString());
            }
        } catch (IOException e) {
            // A null message becomes the text "null".
            callback.onFailure(0, String.valueOf(e.getMessage()));
        }
    }
}
