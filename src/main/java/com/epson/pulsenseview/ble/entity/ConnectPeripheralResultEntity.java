/*
 * Reports a connection attempt as a Peripheral plus its LocalError, both fixed by the constructor
 * and read through getters.
 */
package com.epson.pulsenseview.ble.entity;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;

/**
 * ペリフェラル接続通知
 */
public class ConnectPeripheralResultEntity {
    private Peripheral peripheral;
    private LocalError localError;
    public Peripheral getPeripheral() { return this.peripheral; }
    public LocalError getLocalError() { return this.localError; }

    public ConnectPeripheralResultEntity(Peripheral peripheral, LocalError localError) {
        this.peripheral = peripheral;
        this.localError = localError;
    }

    @Override
    public String toString() {
        // String concatenation prints a null peripheral or error as "null", so this is usable for
        // logging in any state.
        return "ConnectPeripheralResultEntity(peripheral=" + this.getPeripheral() + ", localError=" + this.getLocalError() + ")";
    }
}
