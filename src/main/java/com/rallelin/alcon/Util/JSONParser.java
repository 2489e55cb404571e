/*
 * Sends one JSON POST over HttpURLConnection and returns the status code and the body as strings.
 * The async tasks parse that result. The call blocks, so the shown callers run it inside
 * doInBackground.
 */
package com.rallelin.alcon.Util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONParser {

    public JSONParser(Context context) {
    }

    /**
     * POST the JSON to the url
     *
     * @return {status code, body}
     */
    public String[] postData(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Allows 15 seconds each to connect and to read. A timeout throws an IOException to
            // the caller.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            // The body must be written before getResponseCode, which sends the request and waits
            // for the reply.
            out.close();

            int statusCode = connection.getResponseCode();
            // Status 400 and above carries its body on the error stream, where getInputStream
            // would throw. A null stream gives an empty body.
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder body = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line body is joined without them;
                    // JSON still parses the same.
                    body.append(line);
                }
                reader.close();
            }
            // Returns, for example, {"200", body}. Callers turn the first entry into a number with
            // Integer.valueOf.
            return new String[]{String.valueOf(statusCode), body.toString()};
        } finally {
            // Runs on success and on an exception alike.
            connection.disconnect();
        }
    }
}
