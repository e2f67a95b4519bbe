/*
 * Holds the device details sent when a device is registered: name, model, destination, serial,
 * fw_version, version, os and service_type, all as strings.
 */
package com.epson.pulsenseview.entity.web;

import lombok.Data;

/**
 * Body of the device-info add request.
 */
@Data
public class WebDeviceInfoAddEntity {
    private String name;
    private String model;
    private String destination;
    private String serial;
    private String fw_version;
    private String version;
    private String os;
    private String service_type;
}
