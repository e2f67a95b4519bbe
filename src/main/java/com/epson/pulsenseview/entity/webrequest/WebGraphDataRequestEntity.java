/*
 * Pairs one change_item with one fixed_item for a graph data request. Both references are stored
 * as passed, so a caller that later edits either object changes what this entity holds.
 */
package com.epson.pulsenseview.entity.webrequest;

public class WebGraphDataRequestEntity {
    private change_item change_item;

    private fixed_item fixed_item;

    public void setChange_item(com.epson.pulsenseview.entity.webrequest.change_item change_item) {
        this.change_item = change_item;
    }

    public void setFixed_item(com.epson.pulsenseview.entity.webrequest.fixed_item fixed_item) {
        this.fixed_item = fixed_item;
    }

    public com.epson.pulsenseview.entity.webrequest.change_item getChange_item() {
        return change_item;
    }

    public com.epson.pulsenseview.entity.webrequest.fixed_item getFixed_item() {
        return fixed_item;
    }
}
