package com.epson.pulsenseview.wellnesscommunication.callback;

import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * Single result of a data class command. The data is null on failure.
 */
public interface DataClassResultCallback<T> {

    void onComplete(int dataClassId, T data, Result result);
}
