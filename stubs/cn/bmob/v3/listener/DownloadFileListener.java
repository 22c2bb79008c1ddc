package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Stand-in for the Bmob SDK: follows a download on the main thread.
 */
public abstract class DownloadFileListener {

    public void onStart() {
    }

    public abstract void done(String savePath, BmobException e);

    public abstract void onProgress(Integer percent, long speed);
}
