/*
 * Streams a file as an OkHttp request body and reports upload progress, tagged with the message
 * id, to a listener on the Android main thread. writeTo copies the file in 2048-byte chunks and
 * posts a ProgressUpdater with the bytes sent so far before writing each chunk. contentLength
 * reports the file size, so the request declares a fixed length.
 */
package com.quabevel.classes;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * Implements a body for upload files with listeners for the progress states
 */
public class ProgressRequestBody extends RequestBody {

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    private File mFile;
    private UploadCallbacks mListener;
    private String mMsjId;

    public interface UploadCallbacks {
        void onUploadProgressUpdate(int percentage, String msjId);
        void onError();
        void onFinish();
    }

    public ProgressRequestBody(String msjId, File file, UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
        mMsjId = msjId;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        // Each call opens a new stream and closes it in the finally block, even when a write
        // fails; an empty file posts no progress at all.
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;

        try {
            int read;
            Handler handler = new Handler(Looper.getMainLooper());
            while ((read = in.read(buffer)) != -1) {
                // Posted before the count grows, so each update covers only chunks already
                // written, and the first update reports 0.
                handler.post(new ProgressUpdater(uploaded, fileLength));
                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        @Override
        public void run() {
            // Computed in long arithmetic and then truncated to int: 2048 of 4096 bytes gives 101
            // * 2048 / 4096 = 50.
            mListener.onUploadProgressUpdate((int)(101 * mUploaded / mTotal), mMsjId);
        }
    }
}
