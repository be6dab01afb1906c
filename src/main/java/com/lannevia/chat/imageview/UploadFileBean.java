package com.lannevia.chat.imageview;

import java.io.Serializable;

/**
 * An image of the card: local path (or URL), server URL once uploaded, and upload progress.
 * Progress is written from the upload thread, so it is volatile.
 */
public class UploadFileBean implements Serializable {
    private String path;
    private String netUrl;
    private volatile boolean upload;
    private volatile int progress;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getNetUrl() {
        return netUrl;
    }

    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
