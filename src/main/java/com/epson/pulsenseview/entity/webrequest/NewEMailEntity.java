/*
 * Wraps a single new email address string, which is stored and returned unchanged and stays null
 * until the setter is called.
 */
package com.epson.pulsenseview.entity.webrequest;

public class NewEMailEntity {
    private String new_email_address;

    public void setNew_email_address(String new_email_address) {
        this.new_email_address = new_email_address;
    }

    public String getNew_email_address() {
        return new_email_address;
    }
}
