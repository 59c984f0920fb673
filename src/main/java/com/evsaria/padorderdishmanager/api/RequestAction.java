/*
 * Sends one form POST per Request call and delivers its outcome through IJSONtoObjectUtil. Request
 * calls onStart on the calling thread and runs post on a new thread. It then hands the parsed
 * JSONObject or a client error back through a main-looper Handler, so after onStart exactly one of
 * Response or onClientError follows. Each call opens and disconnects its own connection, and the
 * constructor keeps nothing from the Context it is given.
 */
package com.evsaria.padorderdishmanager.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evsaria.padorderdishmanager.AppConfig;
import com.evsaria.padorderdishmanager.bean.TaskInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求：onStart 在 UI 线程，表单 POST 在后台线程，结果回到 UI 线程。
 * No connection, an HTTP error or a body that is no JSON object all end in onClientError.
 */
public class RequestAction {

    public interface IJSONtoObjectUtil {
        void onStart();

        void onClientError();

        void Response(JSONObject jsonobj);
    }

    /**
     * Bound to the main looper, so the callbacks run on the UI thread whichever thread called
     * Request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RequestAction(Context context) {
    }

    public void Request(final TaskInfo taskinfo, final IJSONtoObjectUtil jou) {
        jou.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                // Catching every Exception also turns runtime failures into a client error, for
                // example a null parameter value that URLEncoder rejects or a missing request
                // address; without it they would end the worker thread with no callback.
                try {
                    result = new JSONObject(post(taskinfo));
                } catch (Exception e) {
                    // reported as a client error below
                }
                // Copied into a final local so the posted Runnable can read it.
                final JSONObject response = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            jou.onClientError();
                        } else {
                            jou.Response(response);
                        }
                    }
                });
            }
        }).start();
    }

    private static String post(TaskInfo taskinfo) throws Exception {
        StringBuilder form = new StringBuilder();
        // Pairs go out in the order they were added, because TaskInfo keeps them in a
        // LinkedHashMap; a=1 and b="x y" give the body a=1&b=x+y.
        for (Map.Entry<String, String> param : taskinfo.getParams().entrySet()) {
            // The separator is written only between pairs, so an empty parameter map sends an
            // empty body.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(taskinfo.getRequestAction()).openConnection();
        try {
            // A connect or read timeout throws here and ends as onClientError.
            connection.setConnectTimeout(AppConfig.CONNECTION_TIMEOUT);
            connection.setReadTimeout(AppConfig.SO_TIMEOUT);
            connection.setRequestMethod("POST");
            // Required before getOutputStream can be used to write the request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // Only status 200 counts as success; any other code, including other 2xx codes such as
            // 204, throws and becomes a client error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return body.toString("UTF-8");
        } finally {
            // Runs even when writing, the status check or reading throws.
            connection.disconnect();
        }
    }
}
