package com.epson.pulsenseview.view.mainapp;

import com.epson.pulsenseview.helper.TermSelectHelper;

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
    private String  currantMeterType = "meter.stress";
    private String currantMeterOrGraphType = "layout.meter";
    private TermSelectHelper termMeterGraph = new TermSelectHelper();

    public MainFragmentContext() {
    }

    /**
     * Restores the same values as the field initializers; keep both lists in step.
     */
    public void init() {
        close = false;
        closeEventMarker = true;
        closeInput = true;
        closeCalendar = true;
        closeRtHeartrate = false;
        openTargetReach = false;
        currantMeterType = "meter.stress";
        currantMeterOrGraphType = "layout.meter";
        termMeterGraph = new TermSelectHelper();
        showedOperationMode = false;
    }

}
