/*
 * Serializable response that carries one LocalError. Lombok supplies its getter and equals and
 * hashCode based on that value.
 */
package com.epson.pulsenseview.entity.setting;

import com.epson.pulsenseview.constant.LocalError;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class SettingPrefServiceResponseEntity implements Serializable {
    private LocalError localError;

    public void setLocalError(LocalError localError) {
        this.localError = localError;
    }
}
