/*
 * Draws a subclass's content into a lazily created offscreen ARGB_8888 bitmap, then composites
 * that bitmap onto the target canvas. Effects live in an insertion-ordered map keyed by
 * identifier: pre effects adjust the offscreen matrix before the content is drawn, and post
 * effects adjust the outer matrix or the shared paint before the bitmap is drawn. The bitmap is
 * sized once, from a clip effect if one is present, and is released by destroy.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.epson.pulsenseview.view.meter.MatrixStack;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

//--------------------------------
//+++ エフェクト描画
//--------------------------------
public abstract class EffectRenderer extends RedrawTestRenderer {
    /**
     * The identifier doubles as the key in the effect map, so a renderer holds at most one effect
     * per identifier.
     */
    public static abstract class Effect {

        public Effect(String identifier) {
            this.identifier = new String();
            this.identifier = identifier;
        }

        public String getIdentifier() {
            return identifier;
        }

        public abstract void applyEffect(Bitmap image, MatrixStack matrixStack,
                        Paint p);

        private String identifier;
    }

    public static abstract class PreEffect extends Effect {

        public PreEffect(String identifier) {
            super(identifier);
        }
    }

    public static abstract class PostEffect extends Effect {

        public PostEffect(String identifier) {
            super(identifier);
        }
    }

    /**
     * Adding an effect with an existing identifier replaces the old one, and LinkedHashMap keeps
     * the original position, so each kind runs in first-added order.
     */
    private Map<String, Effect> mEffects = new LinkedHashMap<String, Effect>();
    /**
     * Created on first draw and kept; a clip added or resized later does not resize it until
     * destroy clears it.
     */
    private Bitmap mTmpBitmap;
    /**
     * Shared by every frame; an alpha set by a post effect stays on it, since nothing here resets
     * it.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private MatrixStack tmpMatrixStack = new MatrixStack();

    /**************************************
     * 
     * 描画用ビットマップ取得
     * 
     **************************************/
    private Bitmap createmTmpBitmap(Canvas canvas) {
        if (mTmpBitmap == null) {
            // A clip effect sizes the bitmap to its rectangle, e.g. a 200 by 80 rect gives a 200
            // by 80 bitmap; otherwise it matches the canvas. The clip must be added before the
            // first draw to count.
            EffectClip cd = (EffectClip) getEffect(EffectClip.IDENTIFIER);
            if (cd != null) {
                Rect r = cd.getRectangle();
                mTmpBitmap = Bitmap.createBitmap(r.width(), r.height(),
                                Bitmap.Config.ARGB_8888);
            }
            else {
                mTmpBitmap = Bitmap.createBitmap(canvas.getWidth(),
                                canvas.getHeight(), Bitmap.Config.ARGB_8888);
            }
            requestRedraw();
        }
        return mTmpBitmap;
    }

    public final void addEffect(Effect effect) {
        mEffects.put(effect.getIdentifier(), effect);
    }

    public final Effect getEffect(String identifier) {
        return mEffects.get(identifier);
    }

    @Override
    public final boolean doDraw(Canvas canvas, MatrixStack matrixStack) {

        boolean ret = true;
        Canvas tmpCanvas = new Canvas(createmTmpBitmap(canvas));
        tmpMatrixStack.reset();
        Matrix matrix = tmpMatrixStack.getCurrantMatrix();
        calcMatrix(matrix);
        // The offscreen stack starts from the inverse of this renderer's own matrix, while the
        // same matrix is applied again on the outer stack before the bitmap is composited.
        matrix.invert(matrix);
        for (Iterator<Effect> it = mEffects.values().iterator(); it.hasNext();) {
            Effect effect = it.next();
            if (effect instanceof PreEffect) {
                // Pre effects edit the offscreen stack; a clip at left 10, top 20 pre-translates
                // by -10, -20, so content at that corner lands on the bitmap origin.
                effect.applyEffect(mTmpBitmap, tmpMatrixStack, paint);
            }
        }

        // ret stays true only if the parent draw also returns true.
        ret &= super.doDraw(tmpCanvas, tmpMatrixStack);

        // This push and the matching pop leave the caller's matrix as it was.
        matrixStack.pushMatrix();
        calcMatrix(matrixStack.getCurrantMatrix());
        // Post effects run here; pre effects, such as a clip, ran on the offscreen matrix above.
        for (Iterator<Effect> it = mEffects.values().iterator(); it.hasNext();) {
            Effect effect = it.next();
            if (effect instanceof PostEffect) {
                effect.applyEffect(mTmpBitmap, matrixStack, paint);
            }
        }
        // The bitmap is drawn with the outer matrix and the paint that post effects may have
        // changed.
        canvas.drawBitmap(mTmpBitmap, matrixStack.getCurrantMatrix(), paint);

        matrixStack.popMatrix();

        return ret;
    }

    @Override
    public final void destroy() {
        // After recycling, the next doDraw allocates a fresh bitmap.
        if (mTmpBitmap != null) {
            mTmpBitmap.recycle();
            mTmpBitmap = null;
        }
    }

    public static class EffectClip extends PreEffect {
        public static final String IDENTIFIER = "effect.clip";
        private Rect rectangle;

        public EffectClip() {
            super(EffectClip.IDENTIFIER);
            rectangle = new Rect();
        }

        public EffectClip(Rect rect) {
            super(EffectClip.IDENTIFIER);
            rectangle = new Rect();
            setRectangle(rect);
        }

        public Rect getRectangle() {
            return rectangle;
        }

        /**
         * Keeps the given Rect itself, not a copy, so later edits to that Rect change the clip.
         */
        public void setRectangle(Rect rect) {
            rectangle = rect;
        }

        @Override
        public final void applyEffect(Bitmap image, MatrixStack matrixStack,
                        Paint p) {
            matrixStack.getCurrantMatrix().preTranslate(-rectangle.left,
                            -rectangle.top);
        }
    }

    public static class EffectAlpha extends PostEffect {
        public static final String IDENTIFIER = "effect.alpha";
        private static final int ALPHA_MIN = 0;
        private static final int ALPHA_MAX = 255;
        private int alpha;

        public EffectAlpha() {
            super(EffectAlpha.IDENTIFIER);
            alpha = ALPHA_MAX;
            setAlpha(ALPHA_MAX);
        }

        public EffectAlpha(int alpha) {
            super(EffectAlpha.IDENTIFIER);
            setAlpha(alpha);
        }

        public EffectAlpha(float alpha) {
            super(EffectAlpha.IDENTIFIER);
            setAlpha(alpha);
        }

        public int getAlpha() {
            return alpha;
        }

        /**
         * Clamps to 0..255, e.g. 300 becomes 255 and -5 becomes 0.
         */
        public final void setAlpha(int a) {
            alpha = a;
            alpha = Math.max(alpha, ALPHA_MIN);
            alpha = Math.min(alpha, ALPHA_MAX);
        }

        public final void setAlpha(float a) {
            // Treats the float as a fraction of full opacity, truncated: 0.5 gives 127, and 1.2
            // gives 306, which is clamped to 255.
            alpha = (int) (a * (double) ALPHA_MAX);
            alpha = Math.max(alpha, ALPHA_MIN);
            alpha = Math.min(alpha, ALPHA_MAX);
        }

        @Override
        public final void applyEffect(Bitmap image, MatrixStack matrixStack,
                        Paint p) {
            // Sets alpha on the shared paint used to composite the bitmap.
            p.setAlpha(alpha);
        }
    }
}
