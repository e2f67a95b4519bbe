package com.epson.pulsenseview.helper;

import android.view.View;
import android.view.ViewGroup;

public class MotionEventSplittingHelper {

    /**
     * <jp>ViewGroupでonTouchイベントなどをハンドリングする場合に子要素へのイベントを連続して受け取るようにします</jp>
     * <en>When handling on TouchEvent etc in ViewGroup, continuously receive events to child elements.</en>
     */
    public static void disable(View view) {
        // Recurses through every descendant, so splitting is off for the whole subtree; views that
        // are not ViewGroups are skipped.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            viewGroup.setMotionEventSplittingEnabled(false);
            int len = viewGroup.getChildCount();
            for (int i = 0; i < len; i++) {
                disable(viewGroup.getChildAt(i));
            }
        }
    }
}
