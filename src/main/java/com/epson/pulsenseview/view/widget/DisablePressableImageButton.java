/*
 * Image button whose background is drawn at half opacity, 127 of 255, while disabled or pressed,
 * and at full opacity otherwise, giving both states feedback from a single drawable.
 */
package com.epson.pulsenseview.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class DisablePressableImageButton extends ImageButton {

    public DisablePressableImageButton(Context context) {
        super(context);
    }

    public DisablePressableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisablePressableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        // The alpha is recomputed on every draw before super.draw, so it follows state changes;
        // nothing is changed in the layout editor preview or without a background.
        if(!isInEditMode()){
            Drawable background = getBackground();
            if (background != null) {
                if ( !isEnabled() ) {
                    background.setAlpha(127);
                }
                else if (isPressed()) {
                    background.setAlpha(127);
                }
                else {
                    background.setAlpha(255);
                }
            }
        }
        super.draw(canvas);
    }
}
