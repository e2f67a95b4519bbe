/*
 * A FrameLayout that implements Checkable so a list can mark it checked, and adds state_checked to
 * its drawable state so state-list drawables can show it.
 */
package com.epson.pulsenseview.view.eventmarker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class EventMarkerItemLayout extends FrameLayout implements Checkable
{
    private boolean mChecked = false;
    private final static int [] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public EventMarkerItemLayout(Context context) {
        super(context);
    }

    public EventMarkerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventMarkerItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 選択状態
     */
    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(final boolean checked) {
        // Refreshes only on a real change; the refresh calls onCreateDrawableState again.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    /**
     * 状態遷移
     */
    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // Reserves one spare slot so mergeDrawableStates has room for the state_checked entry.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }
}
