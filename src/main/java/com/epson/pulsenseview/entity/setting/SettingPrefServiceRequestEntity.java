/*
 * Serializable request that carries a get flag and a SettingPrefType. Lombok generates the getters
 * and value-based equals and hashCode over both fields.
 */
package com.epson.pulsenseview.entity.setting;

import com.epson.pulsenseview.view.setting.SettingPrefType;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class SettingPrefServiceRequestEntity implements Serializable {
    private boolean get;
    private SettingPrefType prefType;

    public void setGet(boolean get) {
        this.get = get;
    }

    public void setPrefType(SettingPrefType prefType) {
        this.prefType = prefType;
    }
}
