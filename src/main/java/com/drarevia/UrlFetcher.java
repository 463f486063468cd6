/*
 * Downloads a URL's body as one string. Lines are appended without separators, so the line breaks
 * are lost. Any error is printed, and whatever was read by then is returned, possibly an empty
 * string.
 */
package com.drarevia;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class UrlFetcher {
    String fetchUrl(String urlString) {
        StringBuilder sb = new StringBuilder();
        try {
            URL url = new URL(urlString);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            BufferedInputStream in = new BufferedInputStream(con.getInputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = r.readLine()) != null) sb.append(line);
            r.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
