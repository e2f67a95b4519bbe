package com.epson.pulsenseview.entity.webrequest;

import lombok.Data;

/**
 * The application that uploads a binary record.
 */
@Data
public class uploader {
    private String version;
    private String os;
}
