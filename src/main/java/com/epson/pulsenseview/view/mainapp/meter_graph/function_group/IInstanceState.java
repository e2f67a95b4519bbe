/*
 * Lets a function group save its state to a Bundle and restore it.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group;

import android.os.Bundle;

public interface IInstanceState {

    Bundle onCreateInstanceState();
    void onRestoreInstanceState(Bundle savedInstanceState);
}
