/*
 * Fragment lifecycle callbacks that a function group can receive.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group;

public interface ILifecycle {

    void onStart();
    void onResume();
    void onPause();
    void onDestroyView();
}
