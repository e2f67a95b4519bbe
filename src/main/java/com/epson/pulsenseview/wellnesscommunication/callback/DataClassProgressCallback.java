package com.epson.pulsenseview.wellnesscommunication.callback;

import com.epson.pulsenseview.wellnesscommunication.constant.Result;

/**
 * Progress of a data class transfer. lastInfo is true on the final call, which on failure carries
 * the failing result.
 */
public interface DataClassProgressCallback<T> {

    void onProgress(int dataClassId, T data, boolean lastInfo, Result result);
}
