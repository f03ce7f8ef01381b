// Stand-in for xUtils 2 HttpUtils: send() does the request with HttpURLConnection on a background
// thread and calls the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private static final int TIMEOUT = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Nothing is returned, so a request cannot be cancelled; xUtils' send returns an HttpHandler
     * for that.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url,
                         final RequestParams params, final RequestCallBack<T> callBack) {
        // Only onSuccess or onFailure is ever called; the library's onStart and onLoading
        // callbacks never fire here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(method, url, params == null ? new RequestParams() : params);
                    try {
                        final int code = conn.getResponseCode();
                        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                        final String body = in == null ? "" : read(in);
                        if (code >= 200 && code < 300) {
                            deliverSuccess(callBack, body);
                        } else {
                            deliverFailure(callBack, new HttpException(code, conn.getResponseMessage()), body);
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    deliverFailure(callBack, new HttpException(e), String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    private HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(params.buildUrl(url)).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(method.name());
        if (method == HttpRequest.HttpMethod.POST) {
            byte[] body = params.buildBody();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", params.getContentType());
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void deliverSuccess(final RequestCallBack<T> callBack, final String body) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>((T) body));
            }
        });
    }

    private <T> void deliverFailure(final RequestCallBack<T> callBack, final HttpException error, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
