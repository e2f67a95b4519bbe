package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

/**
 * リクエストをキャンセルできないTask
 */
public interface INonCancelableCallbackTask extends ICallbackTask {
}
