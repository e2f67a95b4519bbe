package com.epson.pulsenseview.wellnesscommunication.utility;

/**
 * Receives the library's log output once set through Logger.setLogger.
 */
public interface LoggerInterface {

    void v(String msg);

    void d(String msg);

    void i(String msg);

    void w(String msg);

    void e(String msg);
}
