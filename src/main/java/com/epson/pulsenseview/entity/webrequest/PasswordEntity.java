package com.epson.pulsenseview.entity.webrequest;

import lombok.Data;

/**
 * Body of the change-password request.
 */
@Data
public class PasswordEntity {
    private String current_password;
    private String new_password;
}
