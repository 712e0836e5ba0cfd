/*
 * Sends one form-encoded POST and returns the reply body. request builds the body from the
 * parameters map, opens the connection and sets the UserInfo header from HeaderValueUserInfo for
 * the context. It then writes the body and reads the answer. Without setParameters the map is
 * empty, so the body is empty.
 */
package kr.co.ixmenex.api;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * POSTs the parameters form-encoded over HTTPS, with the app's and phone's encrypted fields
 * (HeaderValueUserInfo) in the UserInfo header.
 */
public class HttpsURLConnecter {

    private URL url;
    private Context context;
    private Map<String, String> parameters = new HashMap<String, String>();

    public HttpsURLConnecter(URL url, Context context) {
        this.url = url;
        this.context = context;
    }

    /**
     * The map is kept, not copied, so changes made to it before request still reach the body.
     */
    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public StringBuilder request() throws IOException {
        StringBuilder form = new StringBuilder();
        // Pairs are joined with '&' in the map's iteration order, which a HashMap does not fix.
        // URLEncoder turns a space into '+', so a=1 2 is sent as a=1+2.
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
        }

        // The URL must be https: for any other scheme this cast throws ClassCastException before
        // anything is sent.
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("UserInfo", String.valueOf(new HeaderValueUserInfo(context).httpParam()));
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        out.close();

        StringBuilder reply = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        // readLine drops line endings and each line gets '\n' back, so the result always ends in a
        // newline and '\r\n' becomes '\n'.
        for (String line; (line = in.readLine()) != null;) {
            reply.append(line).append('\n');
        }
        in.close();
        return reply;
    }
}
