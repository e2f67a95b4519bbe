/*
 * Downloads the firmware update list and firmware images over HTTP on an AsyncTask.
 * getFirmwareList and getFirmwareListDebug fetch the list into a 1 MiB in-memory ByteBuffer
 * exposed by getByteBuffer, while getFirmware streams an image to FileStorage as FIRMWARE.BIN.
 * Each start replaces mDownloadFileTask, so cancel reaches only the latest task. The caller gets
 * Callback reports on the UI thread: one at the start, one per chunk with the running byte total,
 * and one marked finished from onPostExecute or onCancelled.
 */
package com.epson.pulsenseview.application;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.FirmwareListParser;
import com.epson.pulsenseview.model.local.FileStorage;
import com.epson.pulsenseview.utility.LogUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class WebFirmwareDownload extends BaseAppModel {

    /**
     * Passed as the file name, it makes DownloadFileTask buffer in memory instead of writing a
     * file.
     */
    public static final String DRIVER_UPDATE_INFO = "DriverUpdateInfo";
    public static final String FIRMWARE_FILE_NAME = "FIRMWARE.BIN";
    /**
     * 30 * 1000 ms = 30 s, used for the connect and read timeouts and as the total polling budget
     * on older platforms.
     */
    private static final int TIMEOUT = 30 * 1000;
    /**
     * When true and Global.isDebug() holds, each firmware chunk adds a 2 s pause.
     */
    private static final Boolean DOWNLOAD_SLOWLY = false;

    public interface Callback {
        /**
         * isFinished is false for start and progress reports and true for the last one; progress
         * is the byte count read so far.
         */
        void onDownloadProgress(boolean isFinished, int progress, LocalError error);
    }

    private DownloadFileTask mDownloadFileTask;

    /**
     * Filled only by list downloads; afterwards its limit equals the byte count and its position
     * sits at that limit, so a reader must rewind before reading.
     */
    private ByteBuffer byteBuffer;

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public WebFirmwareDownload(Context context) {
        super(context);
    }

    public void getFirmwareList(String languageCode, Callback callback){

        LogUtils.d(LogUtils.m() + ":");

        String urlStr = AppConfig.getFirmwareDownloadListURL();
        // languageCode is joined with "&", so the configured URL must already contain a query
        // string.
        urlStr += "&LG2=" + languageCode;

        mDownloadFileTask = new DownloadFileTask();
        mDownloadFileTask.setCallback(callback);
        // A retry count of 3 allows up to two reconnect attempts after a failed connect.
        mDownloadFileTask.setRetryCount(3);
        mDownloadFileTask.execute(urlStr, DRIVER_UPDATE_INFO);

    }

    /**
     * Same as getFirmwareList, except that isOldServer swaps the configured base URL for a fixed
     * one.
     */
    public void getFirmwareListDebug(String languageCode, Callback callback, boolean isOldServer){

        LogUtils.d(LogUtils.m() + ":");

        String urlStr;
        if (isOldServer) {
            urlStr = "http://download.example/firmware/ver0102/DriverUpdateInfo?PR=SS&CTI=93";
        } else {
            urlStr = AppConfig.getFirmwareDownloadListURL();
        }
        urlStr += "&LG2=" + languageCode;

        mDownloadFileTask = new DownloadFileTask();
        mDownloadFileTask.setCallback(callback);
        mDownloadFileTask.setRetryCount(3);
        mDownloadFileTask.execute(urlStr, DRIVER_UPDATE_INFO);

    }

    public void getFirmware(FirmwareListParser.FirmwareInfo firmware, Callback callback){

        mDownloadFileTask = new DownloadFileTask();
        mDownloadFileTask.setCallback(callback);
        // 0 means a failed connect is not retried.
        mDownloadFileTask.setRetryCount(0);
        mDownloadFileTask.execute(firmware.getLocation(), FIRMWARE_FILE_NAME);

    }

    /**
     * Cancels with interruption, so a sleep inside doInBackground ends with InterruptedException;
     * the callback then receives the onCancelled report.
     */
    public void cancel(){

        LogUtils.d(LogUtils.m() + ":");

        if(mDownloadFileTask != null){
            mDownloadFileTask.cancel(true);
        }

    }

    /**
     * Runs one download: params[0] is the URL and params[1] the target name, which selects buffer
     * or file mode. total is written by the worker and read by onPostExecute.
     */
    private class DownloadFileTask extends AsyncTask<String, Integer, LocalError>{
        private Callback callback;
        private int total = 0;
        private int retryCount = 0;

        public void setCallback(Callback callback){
            this.callback = callback;
        }

        public void setRetryCount(int retryCount){
            this.retryCount = retryCount;
        }

        @Override
        protected LocalError doInBackground(String... params) {

            LogUtils.d(LogUtils.m() + ":" + params[1]);
            LocalError localError = LocalError.ERROR_NONE;

            URL url = null;
            try {
                // A malformed URL ends the task at once with WEB_COMMUNICATION_HTTP_4XX.
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                localError = LocalError.WEB_COMMUNICATION_HTTP_4XX;
                return localError;
            }
            String fileName = params[1];

            // Any stored file of the same name is removed first, in list mode too, where no file
            // is written.
            if(FileStorage.exists(fileName)){
                FileStorage.delete(fileName);
            }

            // timeout is the remaining polling budget for the whole download, not per chunk.
            int timeout = TIMEOUT;

            HttpURLConnection conn = null;
            try {
                URLConnection urlConnection = url.openConnection();
                // A non-HTTP URLConnection leaves conn null, which ends the task with
                // WEB_COMMUNICATION_FAIL below.
                if (urlConnection instanceof HttpURLConnection) {
                    conn = (HttpURLConnection) urlConnection;
                    conn.setConnectTimeout(TIMEOUT) ;
                    conn.setReadTimeout(TIMEOUT) ;
                    conn.setUseCaches(false);

                    LogUtils.d(LogUtils.m() + ":" + conn);
                    conn.connect();
                    LogUtils.d(LogUtils.m() + ":" + conn);
                } else {
                    conn = null;
                }
            } catch (IOException e) {
                e.printStackTrace();

                boolean isConnected = false;
                // Retries happen only when conn was obtained before connect threw; count runs from
                // 1 to below retryCount, so retryCount 3 gives attempts 1 and 2 with 100 ms
                // pauses. If all fail, conn stays non-null and the status check below decides the
                // result.
                for (int count = 1; count < retryCount && !isConnected; count++) {
                    if (conn != null) {
                        try {
                            LogUtils.d(LogUtils.m() + ":" + conn);
                            conn.connect();
                            isConnected = true;
                        } catch (IOException e2) {
                            e2.printStackTrace();
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                }
            }

            if (conn == null) {
                localError = LocalError.WEB_COMMUNICATION_FAIL;
                return localError;
            }

            try {
                // Any status outside 200–299 maps through getLocalErrorWithHttpStatus, falling
                // back to WEB_COMMUNICATION_FAIL when that returns null, and the connection is
                // dropped.
                if (conn.getResponseCode() < 200 || conn.getResponseCode() >= 300) {
                    localError = WebResponseEntity.getLocalErrorWithHttpStatus(conn.getResponseCode());
                    if (localError == null) {
                        localError = LocalError.WEB_COMMUNICATION_FAIL;
                    }
                    conn.disconnect();
                    return localError;
                }
            } catch (IOException e) {
                e.printStackTrace();
                localError = LocalError.WEB_COMMUNICATION_FAIL;
                conn.disconnect();
                return localError;
            }

            InputStream input = null;
            OutputStream output = null;
            try {
                // getContentLength gives -1 when the length is unknown, which switches the loop to
                // the unknown-length wait below.
                long fileLength = conn.getContentLength();

                // The body is read from url.openStream(), a stream distinct from conn; conn serves
                // only for the status and length.
                input = new BufferedInputStream(url.openStream(), 8192);

                LogUtils.d(LogUtils.m() + ":" + input);
                if (DRIVER_UPDATE_INFO.equals(fileName)) {

                        // The whole list must fit in 1024 * 1024 = 1,048,576 bytes.
                        byteBuffer = ByteBuffer.allocateDirect(1024 * 1024);

                } else {
                    output = FileStorage.openOutputStream(fileName);
                }

                byte data[] = new byte[8192];
                total = 0;

                int count;
                // Each chunk of up to 8192 bytes raises total and publishes it; the 10 ms sleep
                // after each chunk gives cancel(true) a point to interrupt.
                while ((count = input.read(data)) != -1) {
                    LogUtils.d(LogUtils.m() + ":" + count + ":" + input.available());
                    total += count;
                    publishProgress(total);
                    if (DRIVER_UPDATE_INFO.equals(fileName)) {
                        byteBuffer.put(data, 0, count);
                        LogUtils.d(LogUtils.m() + ":" + byteBuffer.position());
                        Thread.sleep(10);
                    } else {
                        output.write(data, 0, count);
                        Thread.sleep(10);
                        if (DOWNLOAD_SLOWLY && Global.isDebug()) {
                            Thread.sleep(2000);
                        }
                    }
                    // Cancellation is checked after each chunk, so at most the chunk in hand is
                    // stored after cancel.
                    if (isCancelled()) {
                        break;
                    }
                    // ストリームから読み出したデータが全てかどうかを判断する。
                    // fileLength = total の場合はここから抜けないと、無限待ち状態に陥る。
                    // API Level 19以下では、次のデータが読み出せるようになるまで待ち、
                    // 待ちきれない場合は抜ける。
                    if (fileLength >= 0) {
                        // With a known length, reading stops as soon as total equals it, without
                        // waiting for -1; e.g. a 20000-byte body ends once total reaches 20000.
                        if (fileLength == total) {
                            break;
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                            boolean isAvailable = true;
                            while (true) {
                                // Each empty poll spends 100 ms of the shared timeout, so 30000 ms
                                // allows 300 such polls over the whole download before the loop
                                // stops and keeps what was read.
                                if (input.available() == 0) {
                                    // 合計で最大30秒待ちとする
                                    Thread.sleep(100);
                                    timeout -= 100;
                                    if (timeout > 0) {
                                        continue;
                                    }
                                    isAvailable = false;
                                    break;
                                }
                                break;
                            }
                            if (!isAvailable) {
                                LogUtils.d(LogUtils.m() + ": " + "Not available.");

                                break;
                            }
                        }
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                        // fileLength の取得が失敗して -1 の場合は、最大10秒待ちとする
                        int waitCount = 0;
                        // Short-circuit evaluation means waitCount grows only while no data is
                        // available; it reaches 100 after 99 sleeps, about 9.9 s, and the read
                        // loop then ends.
                        while (input.available() == 0 && ++waitCount < 100) {
                            Thread.sleep(100);
                        }
                        LogUtils.d(LogUtils.m() + ":" + waitCount + ":" + input.available());
                        if (waitCount >= 100) {
                            break;
                        }
                    }
                }

                // Setting the limit to the write position marks how much of the buffer holds list
                // data.
                if(DRIVER_UPDATE_INFO.equals(fileName)) {
                    ((Buffer) byteBuffer).limit(byteBuffer.position());
                } else {
                    output.flush();
                    output.close();
                }

                input.close();

                LogUtils.d(LogUtils.m() + ":" + fileName);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                localError = LocalError.WEB_COMMUNICATION_FAIL;
            } catch (IOException e) {
                e.printStackTrace();
                localError = LocalError.WEB_COMMUNICATION_FAIL;
            } catch (InterruptedException e) {
                // Interruption, as from cancel(true), leaves localError at ERROR_NONE; only I/O
                // failures become WEB_COMMUNICATION_FAIL.
                LogUtils.d(LogUtils.m() + ":" + e.getMessage());
                e.printStackTrace();
            } finally {
                // Both streams are closed again here, and conn is disconnected on every path that
                // reached the read phase.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                conn.disconnect();
            }

            return localError;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtils.d(LogUtils.m() + ":");

            // Before the worker starts, the caller gets progress 0 marked as not finished.
            if(callback != null) callback.onDownloadProgress(false, 0, LocalError.ERROR_NONE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            LogUtils.d(LogUtils.m() + ":" + values[0]);

            if(callback != null) callback.onDownloadProgress(false, values[0], LocalError.ERROR_NONE);
        }

        @Override
        protected void onPostExecute(LocalError errorMessage) {
            super.onPostExecute(errorMessage);

            LogUtils.d(LogUtils.m() + ":" + errorMessage);

            // Reports the final byte count with the task's result; for a cancelled task AsyncTask
            // calls onCancelled instead of this.
            if(callback != null) callback.onDownloadProgress(true, total, errorMessage);
        }

        @Override
        protected void onCancelled() {

            LogUtils.d(LogUtils.m() + ":");

            // A cancelled download reports finished with progress 0 and ERROR_NONE, however much
            // had been read.
            if(callback != null) callback.onDownloadProgress(true, 0, LocalError.ERROR_NONE);

        }
    }

}
