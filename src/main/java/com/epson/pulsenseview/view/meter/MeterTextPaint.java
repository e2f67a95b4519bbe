/*
 * Supplies text paints for the meters in the Roboto Regular font from assets. The anti-aliased
 * template is built on first use, and each call returns a new copy, so callers can change size or
 * color without affecting other callers.
 */
package com.epson.pulsenseview.view.meter;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.epson.pulsenseview.global.Global;

public class MeterTextPaint {

    private static Paint paint;

    public MeterTextPaint() {
    }

    public static Paint getPaint()
    {
        if(paint == null)
        {
            Typeface font = Typeface.createFromAsset(Global.getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(font);
        }
        return new Paint(paint);
    }
}
