/*
 * Called by the input screens to close the input screen after a failed first connection.
 */
package com.epson.pulsenseview.view.input;

public interface IInputFragmentEventListener {
    void onFirstConnectionError();
}
