package com.epson.pulsenseview.entity.web;

import lombok.Data;

/**
 * Token response of the OAuth2 token endpoint (password and refresh grants).
 */
@Data
public class Oauth2AuthToken {
    private String access_token;
    private int expires_in;
    private String refresh_token;
    private String subject_id;
}
