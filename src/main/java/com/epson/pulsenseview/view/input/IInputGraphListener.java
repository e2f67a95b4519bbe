/*
 * Reports the date and grid entity when a graph slide ends, and the end of an animation.
 */
package com.epson.pulsenseview.view.input;

import java.util.Date;

public interface IInputGraphListener {
    void onSlideEnd(Date date, InputGraphView.GridEntity gridEntity);
    void onAnimationEnd();
}
