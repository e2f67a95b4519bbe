/*
 * Runs as a bound service that copies the device log into a file on external storage. The first
 * start command launches one background thread, which runs "logcat -v threadtime" and appends each
 * non-empty output line through FileUtils.append. Later start commands reuse the running thread.
 * The reader thread and the service callbacks share mThread and mProcess under the service's
 * monitor. onDestroy kills the process and interrupts the thread so reading stops.
 */
package com.epson.pulsenseview.utility;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.epson.pulsenseview.BaseService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatService extends BaseService {

    /**
     * One binder per service instance; clients call getService on it to reach this object.
     */
    private IBinder logcatServiceBinder = new LogcatService.LogcatServiceBinder();
    private Thread mThread = null;
    private Process mProcess = null;

    public class LogcatServiceBinder extends Binder {
        public LogcatService getService() {
            return LogcatService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("onCreate:");
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d("onStartCommand:flags:" + flags + ":startId:" + startId);
        // A new reader starts only when no thread is recorded, so repeated start commands do not
        // spawn a second logcat reader.
        if (mThread == null) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    BufferedReader bufferedReader = null;
                    Process process = null;
                    try {
                        process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "threadtime"});
                        // If onDestroy ran while exec was starting, mThread no longer refers to
                        // this thread. The thread then returns, and its finally block destroys the
                        // new process instead of publishing it.
                        synchronized (LogcatService.this) {
                            if (mThread != Thread.currentThread()) {
                                return;
                            }
                            mProcess = process;
                        }
                        bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                        String line;
                        while (true) {
                            line = bufferedReader.readLine();
                            if (line == null) {
                                // logcat output ended
                                break;
                            }
                            // Empty lines are skipped with a 200 ms pause; an interrupt during the
                            // pause is ignored, and reading continues.
                            if (line.length() == 0) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                }
                            } else {
                                // Each line opens the file, appends to it and closes it again.
                                FileUtils.append("PALSENSE_logcat.txt", line);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (bufferedReader != null) {
                            try {
                                bufferedReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (process != null) {
                            process.destroy();
                        }
                        // Clears the shared fields only if they still belong to this thread, so a
                        // newer reader started after onDestroy is not lost.
                        synchronized (LogcatService.this) {
                            if (mThread == Thread.currentThread()) {
                                mThread = null;
                                mProcess = null;
                            }
                        }
                    }
                }
            });
            mThread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        // Destroying the process ends the logcat stream the thread reads from. The fields are
        // cleared so the next start command launches a fresh thread.
        if (mProcess != null) {
            mProcess.destroy();
        }
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = null;
        mProcess = null;
        LogUtils.d("onDestroy:");
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d("onBind:");
        return logcatServiceBinder;
    }
}
