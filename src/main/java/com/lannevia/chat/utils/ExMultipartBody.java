/*
 * Wraps a MultipartBody and passes its type and length through unchanged. It counts the bytes as
 * the wrapped body writes them, so an upload can show its progress.
 */
package com.lannevia.chat.utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A multipart body that reports how much of it has been written, on the writing thread.
 */
public class ExMultipartBody extends RequestBody {
    private final MultipartBody body;
    private final UploadProgressListener listener;

    public ExMultipartBody(MultipartBody body, UploadProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        // Writes go through a buffered counting sink, and a new counter is made on each call, so a
        // repeated writeTo starts again from 0.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Progress is reported only when the length is known, because contentLength is -1
                // for an unknown size. For example, 512 of 2048 bytes gives onProgress(512, 2048).
                if (total > 0) {
                    listener.onProgress(written, total);
                }
            }
        });
        body.writeTo(counting);
        // The flush pushes the last buffered bytes to the real sink and counts them.
        counting.flush();
    }
}
