package com.epson.pulsenseview.ble.model;

import lombok.Getter;
import lombok.Setter;

/**
 * One alarm slot of AlarmSettingModel. weeks holds one bit per day (see Week), window is the wake
 * window in minutes.
 */
@Getter
@Setter
public class Alarm {
	private boolean enabled;
	private int weeks;
	private int hour;
	private int minute;
	private int window;
}
