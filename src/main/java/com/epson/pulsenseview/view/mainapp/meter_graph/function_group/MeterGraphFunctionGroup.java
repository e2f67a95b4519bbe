/*
 * Abstract base that keeps the owning MeterGraphFragment for subclass lookups and requires the
 * IInstanceState save and restore methods.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group;

import com.epson.pulsenseview.view.mainapp.meter_graph.MeterGraphFragment;

public abstract class MeterGraphFunctionGroup implements IInstanceState {

    public MeterGraphFragment getOwner() {
        return owner;
    }

    private MeterGraphFragment owner;

    public MeterGraphFunctionGroup(MeterGraphFragment owner) {
        this.owner = owner;
    }
}
