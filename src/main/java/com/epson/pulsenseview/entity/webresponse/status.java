package com.epson.pulsenseview.entity.webresponse;

/**
 * Holds one status code as a string; until it is set, the getter returns null.
 */
public class status {
    private String status_code;

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }

    public String getStatus_code() {
        return status_code;
    }
}
