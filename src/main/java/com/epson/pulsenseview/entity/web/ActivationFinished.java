package com.epson.pulsenseview.entity.web;

import lombok.Data;

/**
 * Result the sign-up / activation web page hands back in its return URL.
 * result: 0 failed, 1 activated, 2 another account logged in, 3 OpenID Connect error, 9 other error.
 */
@Data
public class ActivationFinished {
    private int result;
    private String id;
    private String access_token;
    private int expires_in;
    private String refresh_token;
}
