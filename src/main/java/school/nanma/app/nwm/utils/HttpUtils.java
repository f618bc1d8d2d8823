/*
 * Sends one form-encoded POST and returns the response body as text, turning each failure into a
 * ServerError. No connectivity gives code 0. Any status other than 200 or 201 gives that status as
 * the code. Any exception while connecting, writing or reading gives code 1.
 */
package school.nanma.app.nwm.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class HttpUtils {
    /**
     * Read timeout in milliseconds (50 seconds); no connect timeout is set.
     */
    private final static int READ_TIMEOUT = 50000;

    public static String postData(Context context, String url,HashMap<String, String> params) throws ServerError {
        if (!ConnectionUtils.isConnectedToInternet(context)) {
            throw new ServerError(0);
        }

        
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            URL httpurl = new URL(url);
            connection = (HttpURLConnection) httpurl
                    .openConnection();
            connection.setDoOutput(true);
            connection.setReadTimeout(READ_TIMEOUT);
            OutputStreamWriter wr = new OutputStreamWriter(
                    connection.getOutputStream());
            // Builds key=value& pairs with UTF-8 URL-encoded values but raw keys, and keeps the
            // trailing ampersand, e.g. {userid=7} gives "userid=7&". A null value is sent as the
            // text "null", and pair order follows the HashMap.
            String data = "";
            if (params != null) {
                for (String key : params.keySet()) {
                    data += key + "=" + URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8") + "&";
                }
            }
            wr.write(data);
            wr.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
                    || connection.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
                reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
            } else {
                // ServerError is not an Exception, so it passes the catch below
                throw new ServerError(connection.getResponseCode());
            }

            StringBuilder sb = new StringBuilder();
            String line = null;
            // Lines are joined with "\n", so the result always ends with a newline when the body
            // is non-empty.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            return sb.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ServerError(1);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
