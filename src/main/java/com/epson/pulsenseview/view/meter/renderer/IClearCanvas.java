/*
 * Lets an implementer supply the PorterDuff mode and color its canvas should be cleared with.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.graphics.PorterDuff;

public interface IClearCanvas {
    /**
     * キャンバスを塗りつぶすモードを取得します
     */
    PorterDuff.Mode getCanvasClearMode();

    /**
     * キャンバスを塗りつぶす色を取得します
     */
    int getCanvasClearColor();
}
