/*
 * Receives the outcome of fetching setting preference data as a LocalError.
 */
package com.epson.pulsenseview.application.setting;

import com.epson.pulsenseview.constant.LocalError;

public interface ISettingPrefDataGetListener {

    void onGetSettingPrefData(LocalError error);
}
