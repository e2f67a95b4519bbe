/*
 * Captures a view's drawing cache as a bitmap scaled to 30% and stores it in Global.SnsContainer.
 * The overload first draws an overlay bitmap onto the capture at a given offset.
 */
package com.epson.pulsenseview.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.epson.pulsenseview.global.Global;

public class ScreenShotHelper {

    /**
     * <jp>targetパラメータのスクリーンショットイメージを生成するヘルパーです</jp>
     * <en>This is a helper that generates a screenshot image of target parameter</en>
     */
    public static final void takeScreenShot(Context context, View target) {
        // Turning the cache off and on discards any stale cache, so getDrawingCache rebuilds it
        // from the current content.
        target.setDrawingCacheEnabled(false);
        target.setDrawingCacheEnabled(true);

        Matrix matrix = new Matrix();
        matrix.postScale(0.3f, 0.3f);
        // The 0.3 scale turns a 1080x1920 view into roughly 324x576.
        Bitmap bitmap = Bitmap.createBitmap(target.getDrawingCache(), 0, 0, target.getWidth(), target.getHeight(), matrix, true);
        Global.SnsContainer.setScreenShot(bitmap);
    }

    public static final void takeScreenShot(Context context, View target, float translateX, float translateY, Bitmap overlay) {
        target.setDrawingCacheEnabled(false);
        target.setDrawingCacheEnabled(true);

        Matrix matrix = new Matrix();
        Bitmap bitmap = Bitmap.createBitmap(target.getDrawingCache(), 0, 0, target.getWidth(), target.getHeight());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(overlay, translateX, translateY, null);
        matrix.postScale(0.3f, 0.3f);

        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, target.getWidth(), target.getHeight(), matrix, true);
        Global.SnsContainer.setScreenShot(scaled);

        //overlap のために生成したBitmapのリサイクル
        bitmap.recycle();
        overlay.recycle();
    }
}
