/*
 * Image button that dims its background to half opacity, 127 of 255, while disabled, so the
 * disabled state shows without separate drawables.
 */
package com.epson.pulsenseview.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class DisableImageButton extends ImageButton {

    public DisableImageButton(Context context) {
        super(context);
    }

    public DisableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        // Alpha is set on every draw before super.draw, so a change of enabled state shows on the
        // next frame; the layout editor preview and a missing background are left alone.
        if (!isInEditMode()) {
            Drawable background = getBackground();
            if (background != null) {
                if ( !isEnabled() ) {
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
