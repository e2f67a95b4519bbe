/*
 * Holds per-command settings, currently only the command timeout in milliseconds, which starts at
 * 15000 and can be replaced.
 */
package com.epson.pulsenseview.wellnesscommunication.constant;

public class Configuration {

    private static final long DEFAULT_TIMEOUT_INTERVAL = 15 * 1000L; // 15000 ms

//  The timeout for executing a command.
    private long timeoutInterval; // Default: 15000 ms

    public Configuration() {
        timeoutInterval = DEFAULT_TIMEOUT_INTERVAL;
    }

    /**
     * Stores the value exactly as given, with no range check.
     */
    public void setTimeoutInterval(long timeoutInterval) {
        this.timeoutInterval = timeoutInterval;
    }

    public long getTimeoutInterval() {
        return timeoutInterval;
    }
}
