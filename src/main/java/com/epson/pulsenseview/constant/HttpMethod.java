package com.epson.pulsenseview.constant;

/**
 * HTTP methods a request spec can name.
 */
public enum HttpMethod {
	GET,
	POST,
	PUT,
	DELETE;
}
