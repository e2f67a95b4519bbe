/*
 * Describes one product with seven string fields, name, model, destination, base_language,
 * service_type, serial and fw_version, each set and read on its own. No field is validated or
 * given a default, so any of them may be null or empty when read.
 */
package com.epson.pulsenseview.entity.webrequest;

public class product {
    private String name;
    private String model;
    private String destination;
    private String base_language;
    private String service_type;
    /**
     * Kept as a string, so any leading zeros or letters in a serial are preserved as given.
     */
    private String serial;
    private String fw_version;

    public void setBase_language(String base_language) {
        this.base_language = base_language;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setFw_version(String fw_version) {
        this.fw_version = fw_version;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getDestination() {
        return destination;
    }

    public String getBase_language() {
        return base_language;
    }

    public String getService_type() {
        return service_type;
    }

    public String getSerial() {
        return serial;
    }

    public String getFw_version() {
        return fw_version;
    }
}
