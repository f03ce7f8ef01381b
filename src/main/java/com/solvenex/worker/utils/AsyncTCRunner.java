/*
 * Posts form-encoded parameters to a URL on a new thread and passes the reply text, or an error
 * message, to a RequestListener. request starts the thread, and post builds the body from
 * TCParameters, sends it and reads the whole reply as UTF-8. Both listener callbacks run off the
 * main thread, so a listener that touches views must switch threads itself.
 */
package com.solvenex.worker.utils;

import com.solvenex.worker.listener.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a request on a background thread and reports to the listener from that thread.
 */
public class AsyncTCRunner {

    public static void request(final int tag, final String url, final TCParameters params,
                               final String method, final RequestListener listener) {
        // Each call starts its own thread with no pool or queue, so several requests run at once
        // and their callbacks can arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(tag, post(url, params));
                } catch (IOException e) {
                    // getMessage can be null, so toString is the fallback; a non-2xx reply arrives
                    // here as text such as "HTTP 500".
                    listener.onException(e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        }).start();
    }

    // All callers send "POST": the params go as a form-urlencoded UTF-8 body.
    private static String post(String url, TCParameters params) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                if (i > 0) {
                    body.append('&');
                }
                // Names and values are URL-encoded, so the pair ("a b", "x&y") becomes a+b=x%26y;
                // pairs keep insertion order, joined by &.
                body.append(URLEncoder.encode(params.getName(i), "UTF-8")).append('=')
                        .append(URLEncoder.encode(params.getValue(i), "UTF-8"));
            }
        }
        byte[] data = body.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body length must be known before connecting; writing any other number of bytes
            // than data.length makes the request fail.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int code = conn.getResponseCode();
            // A status outside 200 to 299 is thrown, so the listener sees the code via onException
            // and never the error body.
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
