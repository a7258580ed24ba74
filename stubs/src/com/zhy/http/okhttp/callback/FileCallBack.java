// Stand-in for the okhttputils library (com.zhy.http.okhttp), written from this app's calls.
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Callback that saves the response body to destDir/destFileName, reporting the progress through
 * {@link #inProgress} on the main thread, and hands the saved file.
 */
public abstract class FileCallBack extends Callback<File> {

    private final String destDir;
    private final String destFileName;

    public FileCallBack(String destDir, String destFileName) {
        this.destDir = destDir;
        this.destFileName = destFileName;
    }

    /**
     * Download progress: progress runs from 0 to 1, total is the body length in bytes.
     * Called on the main thread.
     */
    public void inProgress(float progress, long total, int id) {
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        Handler main = new Handler(Looper.getMainLooper());
        ResponseBody body = response.body();
        final long total = body.contentLength();
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        InputStream in = body.byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long sum = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sum += len;
                final float progress = sum * 1.0f / total;
                int percent = (int) (progress * 100);
                // Only report when the whole percent changes, so the main thread is not flooded.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(progress, total, id);
                        }
                    });
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
