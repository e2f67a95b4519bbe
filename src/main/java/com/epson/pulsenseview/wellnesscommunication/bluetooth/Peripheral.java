/*
 * Serializable value object describing a scanned Bluetooth device: its name, UUID string, signal
 * strength and bond state, all built through create. Name and UUID have no setters, while RSSI and
 * bond state can be updated in place.
 */
package com.epson.pulsenseview.wellnesscommunication.bluetooth;

import java.io.Serializable;

public class Peripheral implements Serializable {
    private static final long serialVersionUID = 8251139413019084274L;

    private String mName;
    private String mUuid;
    private int mRssi;
    private boolean mIsBonded;

    /**
     * Assigns every field directly, so a null name or uuid is kept as given.
     */
    public static Peripheral create(String name, String uuid, int rssi, boolean isBonded) {
        Peripheral peripheral = new Peripheral();
        peripheral.mName = name;
        peripheral.mUuid = uuid;
        peripheral.mRssi = rssi;
        peripheral.mIsBonded = isBonded;
        return peripheral;
    }

    public String getName() { return mName; }
    public String getUuid() { return mUuid; }
    public int getRssi() { return mRssi; }
    public void setRssi(int rssi) { this.mRssi = rssi; }
    public boolean isBonded() { return mIsBonded; }
    public void setIsBonded(boolean isBonded) { mIsBonded = isBonded; }
}
