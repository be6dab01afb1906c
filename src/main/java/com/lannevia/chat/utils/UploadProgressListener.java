/*
 * Receives upload progress as a current byte count against the total.
 */
package com.lannevia.chat.utils;

public interface UploadProgressListener {
    public void onProgress(long currentBytes, long totalBytes);
}
