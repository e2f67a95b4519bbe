package com.epson.pulsenseview.constant;

/**
 * The numbers of a LocalError: component, major and minor code. The minor code can be changed
 * after construction (LocalError.setMinerCode).
 */
public class ErrorCode {
    private final int componentId;
    private final int majerCode;
    private int minerCode;

    public ErrorCode(int componentId, int majerCode, int minerCode) {
        this.componentId = componentId;
        this.majerCode = majerCode;
        this.minerCode = minerCode;
    }

    public int getComponentId() {
        return componentId;
    }

    public int getMajerCode() {
        return majerCode;
    }

    public int getMinerCode() {
        return minerCode;
    }

    public void setMinerCode(int minerCode) {
        this.minerCode = minerCode;
    }
}
