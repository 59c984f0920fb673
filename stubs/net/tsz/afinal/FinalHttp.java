/*
 * Stand-in for afinal's FinalHttp (no registry serves afinal): download fetches a URL into a file
 * off the UI thread. onStart runs at once on the caller's thread; onLoading, onSuccess and
 * onFailure are posted to the UI thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    private static final int TIMEOUT = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        callBack.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    final int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        fail(new IOException("HTTP " + status), status, "HTTP " + status);
                        return;
                    }
                    final long count = connection.getContentLengthLong();
                    long current = 0;
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            current += n;
                        }
                    }
                    final long loaded = current;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // onLoading comes only once, after the whole file is written, while
                            // afinal reports progress during the download.
                            callBack.onLoading(count, loaded);
                            callBack.onSuccess(file);
                        }
                    });
                } catch (final IOException e) {
                    fail(e, 0, e.getMessage());
                }
            }

            private void fail(final Throwable t, final int errorNo, final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(t, errorNo, msg);
                    }
                });
            }
        }).start();
    }
}
