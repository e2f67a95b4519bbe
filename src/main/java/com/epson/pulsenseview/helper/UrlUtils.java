/*
 * Formats the URL template with String.format under Locale.US, then appends each non-null map
 * value as "&key=value", unencoded, in the map's iteration order.
 */
package com.epson.pulsenseview.helper;

import java.util.Locale;
import java.util.Map;

class UrlUtils {

	public static String buildUrl(final String url, final Object[] elements, final Map<String, String> params) {
		String builtUrl = String.format(Locale.US, url, elements);

		if (params != null) {
			for (final Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() != null) {
					builtUrl += "&" + param.getKey() + "=" + param.getValue();
				}
			}
		}
		return builtUrl;

	}
}
