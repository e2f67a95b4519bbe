/*
 * Linear interpolation through two points, C3 at (x1, y1) and C4 at (x2, y2), with epoch
 * milliseconds on x and a parsed float on y. getValue maps a date to a value on that line, and
 * getDate maps a value back to a date. Both points must be set before either lookup gives a
 * meaningful result.
 */
package com.epson.pulsenseview.view.input;

import java.util.Date;

public class CoodinateCalculator {
    private long x1;
    private long x2;
    private float y1;
    private float y2;

    public Date getC3Date() {
        return new Date(x1);
    }
    public void setC3Date(Date c3Date) {
        this.x1 = c3Date.getTime();
    }
    public float getC3Weight() {
        return y1;
    }
    public void setC3Weight(String c3Weight) {
        // A null string becomes -1; a non-numeric string throws NumberFormatException from
        // Float.parseFloat.
        this.y1 = c3Weight != null ? Float.parseFloat(c3Weight) : -1;
    }
    public Date getC4Date() {
        return new Date(x2);
    }
    public void setC4Date(Date c4Date) {
        this.x2 = c4Date.getTime();
    }
    public float getC4Weight() {
        return y2;
    }
    public void setC4Weight(String c4Weight) {
        this.y2 = c4Weight != null ? Float.parseFloat(c4Weight) : -1;
    }

    public float getValue(Date targetDate) {
        long x = targetDate.getTime();
        // Dates after C4 return -1, but dates before C3 are not rejected and extrapolate along the
        // line.
        if (x > this.x2) {
            return -1;
        } else {
            float result = -1;
            try {
                float y3 = this.y2 - this.y1;
                long x3 = this.x2 - this.x1;
                // Equal timestamps leave the slope undefined, so -1 is returned. Example: x1=0,
                // y1=60, x2=1000, y2=62 and x=500 give 2/1000*500=1, so the result is 61.
                if (x3 == 0) {
                    return result;
                }
                long x4 = x - this.x1;
                // y = a * x
                float y2 = (y3/x3) * x4;
                // y = y2 + y1
                result = y1 + y2;
            } catch (ArithmeticException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public Date getDate(float targetValue){
        try {
            long x3 = this.x2 - this.x1; //座標間のx軸距離
            float y3 = this.y2 - this.y1; //座標間のy軸距離
            // Equal weights make a flat line with no single matching date, so null is returned.
            if (y3 == 0) {
                return null;
            }
            // x = ay + b より b（=x1) を足す
            return new Date((long) (x3/y3 * (targetValue - this.y1) + this.x1));
        } catch (ArithmeticException e) {
            e.printStackTrace();
            return null;
        }
    }
}
