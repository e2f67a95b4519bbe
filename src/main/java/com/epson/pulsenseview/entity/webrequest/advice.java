/*
 * Wraps one int advice_item, which as a primitive reads 0 before any set and is never null.
 */
package com.epson.pulsenseview.entity.webrequest;

public class advice {
    private int advice_item;

    public void setAdvice_item(int advice_item) {
        this.advice_item = advice_item;
    }

    public int getAdvice_item() {
        return advice_item;
    }
}
