// Stand-in for the genasync12 library (not served by any registry): POSTs form fields to a URL on
// a background thread and hands the response body to an AsyncResponse on the main thread, or ""
// when the server cannot be reached.
package com.kosalgeek.genasync12;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PostResponseAsyncTask extends AsyncTask<String, Void, String> {

    private final HashMap<String, String> postData;
    private final AsyncResponse delegate;

    /** The loading message is accepted for the callers' sake; they all pass "". */
    public PostResponseAsyncTask(Context context, HashMap<String, String> postData, String loadingMessage,
                                 AsyncResponse delegate) {
        this.postData = postData;
        this.delegate = delegate;
    }

    public PostResponseAsyncTask(Context context, String loadingMessage, AsyncResponse delegate) {
        this(context, new HashMap<String, String>(), loadingMessage, delegate);
    }

    @Override
    protected String doInBackground(String... urls) {
        StringBuilder body = new StringBuilder();
        try {
            // callers may put CharSequence values through a raw HashMap
            for (Map.Entry<?, ?> field : postData.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(String.valueOf(field.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) response.write(buffer, 0, n);
                return response.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.processFinish(result);
    }
}
