/*
 * Reports one scan result as a Peripheral plus its LocalError, both fixed at construction. Because
 * the class is Serializable, Java serialization of it also writes both fields.
 */
package com.epson.pulsenseview.ble.entity;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;

import java.io.Serializable;

public class ScanPeripheralsResultEntity implements Serializable {
    private Peripheral peripheral;
    private LocalError localError;
    public Peripheral getPeripheral() { return this.peripheral; }
    public LocalError getLocalError() { return this.localError; }

    public ScanPeripheralsResultEntity(Peripheral peripheral, LocalError localError) {
        this.peripheral = peripheral;
        this.localError = localError;
    }
}
