/*
 * Callback that receives WebRequestTask's result on the UI thread; the result is null when the
 * request threw.
 */
package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

/**
 * AsyncTask用の補助
 */

public abstract class WebResponseListener {
	public abstract void onPostExecute(WebResponseEntity webResponseEntity);
}
