/*
 * Opens an HttpURLConnection with timeouts and copies the body into the file in 8 KB chunks, only
 * for a 200 response. The streams are closed and the connection is dropped in the finally block
 * before the task decides whether to keep the file. Only the first params entry is used.
 */
package com.cyneto.wallpapers.helpers;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file in the background. The result is true when the whole body was
 * written; on any failure the partial file is deleted and the result is false. Callers override
 * onPostExecute to hear the result.
 */
public class DownloadTask extends AsyncTask<DownloadTask.DownloadParams, Void, Boolean> {

    /**
     * 15 s to connect, then up to 30 s of waiting on each single read, not on the whole download.
     */
    static final int CONNECT_TIMEOUT_MILLIS = 15000;
    static final int READ_TIMEOUT_MILLIS = 30000;

    public static class DownloadParams {
        final String url;
        final String outputFilePath;

        public DownloadParams(String url, String outputFilePath) {
            this.url = url;
            this.outputFilePath = outputFilePath;
        }
    }

    @Override
    protected Boolean doInBackground(DownloadParams... params) {
        // Missing params give false without touching any file.
        if (params == null || params.length == 0 || params[0] == null) {
            return false;
        }
        DownloadParams downloadParams = params[0];
        File outputFile = new File(downloadParams.outputFilePath);
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean isSuccess = false;
        try {
            connection = (HttpURLConnection) new URL(downloadParams.url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            // Any other status, for example 404, leaves isSuccess false, and no output stream is
            // opened.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                outputStream = new FileOutputStream(outputFile);
                byte[] buffer = new byte[8192];
                int readCount;
                while ((readCount = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readCount);
                }
                // Set only after read returned -1, so an exception in the middle of the copy keeps
                // the result false.
                isSuccess = true;
            }
        } catch (Exception e) {
            KMLog.printThrowableError(DownloadTask.class.getSimpleName(), e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                // A failing close turns a finished copy into a failure, so the file is deleted
                // below.
                isSuccess = false;
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        // This also deletes a file that was already at that path when the request fails before
        // writing, for example on a non-200 status.
        if (!isSuccess && outputFile.exists()) {
            outputFile.delete();
        }
        return isSuccess;
    }
}
