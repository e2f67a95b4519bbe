/*
 * Help screen that adds nothing to HelpBaseFragment and inherits all its behavior.
 */
package com.epson.pulsenseview.view.setting;

public class LowTemperatureFragment extends HelpBaseFragment {
}
