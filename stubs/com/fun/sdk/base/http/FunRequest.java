// Stand-in for the base library's FunRequest (an HttpURLConnection request sent off the main thread).
package com.fun.sdk.base.http;

import com.fun.sdk.base.interfaces.ICommonCallback;
import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.thread.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FunRequest {

    private FunRequest() {
    }

    public static final class Builder {
        private String url;
        private FunRequestBody body;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private boolean toUIThread;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder post(FunRequestBody body) {
            this.body = body;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /** The callback then runs on the main thread. */
        public Builder toUIThread() {
            this.toUIThread = true;
            return this;
        }

        /**
         * Sends on a worker thread (POST when a body was set, else GET). The callback gets the
         * response body, or null when no 2xx answer came.
         */
        public void enqueue(ICommonCallback<String> callback) {
            new Thread(() -> {
                String result = send();
                if (callback == null) {
                    return;
                }
                if (toUIThread) {
                    ThreadUtil.runOnUI(() -> callback.callback(result), true);
                } else {
                    callback.callback(result);
                }
            }, "FunRequest").start();
        }

        private String send() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                if (body != null) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", body.contentType);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.content.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    FunLog.w("FunRequest > {0} answered {1}", url, code);
                    return null;
                }
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        buf.write(chunk, 0, n);
                    }
                    return buf.toString("UTF-8");
                }
            } catch (IOException e) {
                FunLog.w("FunRequest > {0} failed", url, e);
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
