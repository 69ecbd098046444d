package com.ynet.flame.okhttputils.callback;

import com.ynet.flame.okhttputils.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Stand-in for okhttputils' FileCallBack (not served): writes the body to destFileDir/destFileName,
 * reporting progress on the main thread, and hands the File to onResponse(Object, int).
 */
public abstract class FileCallBack extends Callback<Object> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public Object parseNetworkResponse(Response response, final int id) throws Exception {
        final long total = response.body().contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        InputStream in = response.body().byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[2048];
            long sum = 0;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                // Progress is skipped when the length is unknown (-1) or zero, whereas
                // okhttputils' FileCallBack posts inProgress for every chunk.
                if (total > 0) {
                    final float progress = sum * 1.0f / total;
                    OkHttpUtils.post(new Runnable() {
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
