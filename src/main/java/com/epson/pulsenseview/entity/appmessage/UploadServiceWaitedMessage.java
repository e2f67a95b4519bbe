package com.epson.pulsenseview.entity.appmessage;

/**
 * A call to the upload service made before the service was bound. It waits in the message queue
 * and runs once the service connects.
 */
public class UploadServiceWaitedMessage implements IAppMessage {
    private final Runnable runnable;

    public UploadServiceWaitedMessage(Runnable runnable) {
        this.runnable = runnable;
    }

    public void run() {
        runnable.run();
    }
}
