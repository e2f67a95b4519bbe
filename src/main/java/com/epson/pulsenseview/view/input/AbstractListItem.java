/*
 * Per-row state for input lists, with Lombok-generated accessors, equals/hashCode and toString;
 * itemPosition stays -1 until assigned.
 */
package com.epson.pulsenseview.view.input;

import android.widget.LinearLayout;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
abstract public class AbstractListItem {
    protected int itemPosition = -1;
    protected LinearLayout itemLayout = null;
    protected int itemHeight = 0;
    protected boolean isUpdate = false;
}
