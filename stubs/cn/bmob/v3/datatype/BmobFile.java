package cn.bmob.v3.datatype;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Bmob SDK: a file stored at a URL, downloaded over HTTP off the main thread,
 * with the listener called on it.
 */
public class BmobFile {

    private final String filename;
    private final String url;

    /** group is where the cloud files a stored file; a download does not need it. */
    public BmobFile(String filename, String group, String url) {
        this.filename = filename;
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public void download(final File saveFile, final DownloadFileListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int status = connection.getResponseCode();
                if (status >= 400) {
                    String message = "HTTP " + status + " " + connection.getResponseMessage();
                    connection.disconnect();
                    throw new BmobException(status, message);
                }
                long total = connection.getContentLengthLong();
                long start = System.currentTimeMillis();
                saveFile.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(saveFile)) {
                    byte[] buffer = new byte[8192];
                    long read = 0;
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        read += count;
                        if (total > 0) {
                            final int percent = (int) (read * 100 / total);
                            final long speed = read * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            main.post(() -> listener.onProgress(percent, speed));
                        }
                    }
                }
                main.post(() -> listener.done(saveFile.getAbsolutePath(), null));
            } catch (BmobException e) {
                main.post(() -> listener.done(saveFile.getAbsolutePath(), e));
            } catch (IOException e) {
                main.post(() -> listener.done(saveFile.getAbsolutePath(), new BmobException(BmobException.IO_ERROR, e.toString())));
            }
        }).start();
    }
}
