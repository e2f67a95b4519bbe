/*
 * Holds the state flags shared by the main fragment and its views. Lombok @Data generates
 * accessors, such as the getCurrantMeterType and setOpenTargetReach used by the target-reached
 * banners. Equality compares only these fields.
 */
package com.epson.pulsenseview.view.mainapp;

import com.epson.pulsenseview.helper.TermSelectHelper;
import com.epson.pulsenseview.view.mainapp.meter_graph.LayoutType;
import com.epson.pulsenseview.view.mainapp.meter_graph.MeterType;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * MainApp-MainFragment コンテキスト
 */
@EqualsAndHashCode(callSuper=false)
@Data
public class MainFragmentContext {

    private boolean close = false;
    private boolean closeEventMarker = true;
    private boolean closeInput = true;
    private boolean closeCalendar = true;
    private boolean closeRtHeartrate = false;
    private boolean openTargetReach = false;
    private boolean showedOperationMode = false;
    /**
     * Because the default meter is STRESS, neither target-reached banner opens until another meter
     * type is set.
     */
    private String  currantMeterType = MeterType.STRESS;
    private String currantMeterOrGraphType = LayoutType.METER;
    private TermSelectHelper termMeterGraph = new TermSelectHelper();

    public MainFragmentContext() {
    }

    /**
     * Restores the same defaults as the field initializers and replaces termMeterGraph with a new
     * instance; a field added here must also be reset to keep the two in step.
     */
    public void init() {
        close = false;
        closeEventMarker = true;
        closeInput = true;
        closeCalendar = true;
        closeRtHeartrate = false;
        openTargetReach = false;
        currantMeterType = MeterType.STRESS;
        currantMeterOrGraphType = LayoutType.METER;
        termMeterGraph = new TermSelectHelper();
        showedOperationMode = false;
    }

}
