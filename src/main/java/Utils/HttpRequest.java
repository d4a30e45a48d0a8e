/*
 * Sends form-encoded POST requests to the data server and returns the answer's text. Callers build
 * the parameter list, usually with device details that the method adds itself.
 */
package Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the data server's methods.
 */
public class HttpRequest {
    /**
     * The data server's address; its methods are asked under it as controller/method.
     */
    public static String SERVER_URL = "http://127.0.0.1:8089/";

    /**
     * POSTs params, with the device's name and id, as a form to SERVER_URL + controller + "/" +
     * method, and returns the answer's body. Any failure gives "", which is not JSON.
     */
    public static String WebMethod(String deviceName, String deviceId, String controller, String method, List<NameValuePair> params) {
        // A new list, so adding the device fields leaves the caller's list as it was.
        List<NameValuePair> form = new ArrayList<NameValuePair>(params);
        form.add(new BasicNameValuePair("device_name", deviceName));
        form.add(new BasicNameValuePair("device_id", deviceId));
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (NameValuePair pair : form) {
                // Pairs are joined with '&', none before the first.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                // A null value is sent as an empty one, e.g. "name=".
                body.append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(SERVER_URL + controller + "/" + method).openConnection();
            // Connecting may take up to 15 seconds and each read up to 30 before an exception ends
            // the call with "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream output = connection.getOutputStream();
            output.write(body.toString().getBytes("UTF-8"));
            output.close();

            // For an error status HttpURLConnection throws here, so the server's error body is
            // never returned; the caller gets "".
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            // read gives -1 at the end of the stream, which ends the loop.
            while ((length = input.read(buffer)) > 0) {
                answer.write(buffer, 0, length);
            }
            input.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the connection is released on every path.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return "";
    }
}
