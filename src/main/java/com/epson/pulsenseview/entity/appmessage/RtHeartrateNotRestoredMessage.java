/*
 * A marker message with no data; its type alone carries the notice.
 */
package com.epson.pulsenseview.entity.appmessage;

public class RtHeartrateNotRestoredMessage implements IAppMessage {
	/**
	 *
	 * Cls Constructor：RtHeartrateNotRestoredMessage.
	 */
	public RtHeartrateNotRestoredMessage() {
		super();
	}
}
