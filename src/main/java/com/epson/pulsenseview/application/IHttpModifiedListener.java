/*
 * Declares one callback that takes an HttpModifiedResultEntity and returns a boolean.
 */
package com.epson.pulsenseview.application;

import com.epson.pulsenseview.entity.webresponse.HttpModifiedResultEntity;

public interface IHttpModifiedListener {
	boolean onUpdateBadge( HttpModifiedResultEntity entity );
}
