/*
 * Callback for function groups that react to a change of layout type.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group;

public interface IChangeLayoutType {

    void onChangeLayoutType(String layout, boolean isAnimate);
}
