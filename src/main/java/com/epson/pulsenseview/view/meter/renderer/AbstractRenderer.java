/*
 * Forms a tree of drawable nodes. Each node has a local transform (position, origin, scale,
 * rotation), a z-order, visibility and redraw flags, and keeps its children in three collections
 * guarded by the mChildren lock. doDraw pushes a matrix, composes the local transform onto it,
 * refreshes the subtree's redraw flags, and draws itself and then its children in z-order; a root
 * renderer given no canvas locks and posts its own. doCalculate and doDestroy walk the tree
 * parent-first. doSave and doRestore nest one Bundle per renderer, keyed by tag or by position.
 * Subclasses supply draw and may override calculate, save, restore, destroy and onActive.
 */
package com.epson.pulsenseview.view.meter.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.view.meter.MatrixStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public abstract class AbstractRenderer {

    private float x = 0, y = 0;
    private float zOrder = 0;
    private float originX = 0, originY = 0;
    private float scaleX = 1, scaleY = 1;
    private float rotate = 0;
    private boolean visible = true;

    private RedrawChecker mRedrawChecker = new RedrawChecker();

    public final static float DRAW_FPS = 30;
    /**
     * Frame lengths in milliseconds: 1000 / 30 is about 33.3 for drawing, and 1000 / 60 is about
     * 16.7 for calculation.
     */
    public final static float DRAW_FRAME_TIME = 1000f / DRAW_FPS;
    public final static float CALCULATE_FPS = 60;
    public final static float CALCULATE_FRAME_TIME = 1000f / CALCULATE_FPS;

    private String tag = "";
    private View view = null;
    private AbstractRenderer parent = null;
    /**
     * mChildren keeps insertion order for calculate, save, restore, destroy and positional
     * matching. mChildrenSort holds the same renderers ordered by zOrder for drawing.
     * mChildrenTags maps tags to children. All three are accessed while holding the lock on
     * mChildren.
     */
    private List<AbstractRenderer> mChildren = new ArrayList<>();
    private List<AbstractRenderer> mChildrenSort = new ArrayList<>();
    private Map<String,AbstractRenderer> mChildrenTags = new HashMap<>();
    private Matrix tmp = new Matrix();

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZOrder() {
        return zOrder;
    }

    public float getOriginX() {
        return originX;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public float getOriginY() {
        return originY;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTag() {
        return tag;
    }

    public View getView() {
        return view;
    }

    public AbstractRenderer getParent() {
        return parent;
    }

    protected final void setView(View view) {
        this.view = view;
    }

    public final Context getContext() {
        return Global.getContext();
    }

    public final void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void setPosition(float x, float y, float zOrder) {
        this.x = x;
        this.y = y;
        setZOrder(zOrder);
    }

    public final void setOrigin(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public final void setZOrder(float zOrder) {
        if (this.zOrder != zOrder) {
            this.zOrder = zOrder;
            // Only a changed value triggers a re-sort, and only of the parent's list. Without a
            // parent there is nothing to re-sort; addChild sorts when the renderer is added.
            if (this.parent != null) {
                this.parent.sortChildren();
            }
        }
    }

    public final void setScale(float scale) {
        this.scaleX = this.scaleY = scale;
    }

    public final void doCalculate() {
        this.calculate();
        synchronized (mChildren) {
            for (AbstractRenderer renderer : getChildren()) {
                renderer.doCalculate();
            }
        }
    }

    protected void calculate() {
    }

    public boolean doDraw(Canvas canvas, MatrixStack stack) {

        // Paired with popMatrix at the end, so this renderer's transform reaches only itself and
        // its descendants.
        stack.pushMatrix();

        calcMatrix(stack.getCurrantMatrix());

        // Folds pending redraw requests into the flags of this whole subtree before deciding
        // whether to draw.
        mRedrawChecker.exec();

        boolean result = true;
        boolean isSelfCanvas = false;
        if (isRedraw()) {
            // isSelfCanvas makes sure that only a canvas locked here is posted below.
            if ((this instanceof RootRenderer) &&
                    (canvas == null)) {
                canvas = ((RootRenderer) this).lockCanvas();
                isSelfCanvas = true;
            }

            // 背景のクリア
            if (this instanceof IClearCanvas) {
                IClearCanvas clr = (IClearCanvas) this;
                canvas.drawColor(clr.getCanvasClearColor(), clr.getCanvasClearMode());
            }

            if (visible) {
                result = draw(canvas, stack);
                synchronized (mChildren) {
                    // Ascending z-order means higher values paint over lower ones. Drawing stops
                    // after the first child that returns false, and the remaining children wait
                    // for the next frame. If draw itself returns false, no child is drawn.
                    for (AbstractRenderer renderer : mChildrenSort) {
                        if (!result) {
                            break;
                        }
                        result &= renderer.doDraw(canvas, stack);
                    }
                }
            } else {

                synchronized (mChildren) {
                    for (AbstractRenderer renderer : mChildrenSort) {
                        // A hidden subtree is marked as drawn without drawing, so its pending
                        // flags do not keep requesting redraws.
                        renderer.mRedrawChecker.completeRedraw();
                    }
                }
            }
        }

        if (result) {
            mRedrawChecker.completeRedraw();
        }

        if ((this instanceof RootRenderer) &&
                isSelfCanvas) {
            ((RootRenderer) this).unlockCanvasAndPost(canvas);
        }

        stack.popMatrix();

        return result;
    }

    /**
     * 描画
     *
     * @param canvas
     * @return 描画が全部終わった場合はtrue ... 中途半端な場合もある。その場合はfalseで返り次回も同じ場所から描画開始する
     */
    protected abstract boolean draw(Canvas canvas, MatrixStack stack);

    public final boolean isRedraw() {

        // Only a RedrawTestRenderer with the test enabled can skip drawing; it then draws when it
        // or any descendant is invalid.
        if ((this instanceof RedrawTestRenderer) &&
                (((RedrawTestRenderer) this).isRedrawTestEnable())) {
            return mRedrawChecker.isInvalidate();

        } else {

            return true;
        }
    }

    protected boolean isInvalidate() {
        return mRedrawChecker.isInvalidate();
    }


    protected void onActive() {

    }

    public final void doSave(Bundle outState) {

        Bundle bundle = new Bundle();
        save(bundle);
        // Each child's bundle is stored under its tag. Untagged children are stored under "0",
        // "1", and so on, counted among untagged children only, in insertion order.
        outState.putBundle("this", bundle);

        synchronized (mChildren) {
            int i = 0;
            for (AbstractRenderer renderer : getChildren()) {

                bundle = new Bundle();
                renderer.doSave(bundle);
                if (renderer.tag.isEmpty()) {
                    outState.putBundle(String.format("%d", i++), bundle);
                } else {
                    outState.putBundle(renderer.tag, bundle);
                }
            }
        }
    }

    public void save(Bundle outState) {
    }

    public void doRestore(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;

        Bundle bundle = savedInstanceState.getBundle("this");
        restore(bundle);

        synchronized (mChildren) {
            int i = 0;
            // Untagged children are matched by their position among untagged children, so they
            // must be added in the same order as when saved. A child with no stored bundle is
            // skipped.
            for (AbstractRenderer renderer : getChildren()) {
                if (renderer.tag.isEmpty()) {
                    bundle = savedInstanceState.getBundle(String.format("%d", i++));
                } else {
                    bundle = savedInstanceState.getBundle(renderer.tag);
                }
                if (bundle != null) {
                    renderer.doRestore(bundle);
                }
            }
        }
    }

    public void restore(Bundle savedInstanceState) {
    }

    public final void doDestroy() {

        destroy();
        synchronized (mChildren) {
            for (AbstractRenderer renderer : getChildren()) {
                renderer.doDestroy();
            }
        }
    }

    public void destroy() {
    }

    public final void addChild(@NonNull AbstractRenderer child) {
        synchronized (mChildren) {
            // The child takes the parent's view as it is now; a later setView on the parent is not
            // passed on.
            child.parent = this;
            child.view = this.view;
            mChildren.add(child);
            mChildrenSort.add(child);
            sortChildren();
        }
        child.onActive();
    }

    public final void addChild(@NonNull AbstractRenderer child, String tag) {
        // The tag is set before linking. A repeated tag replaces the map entry, while both
        // renderers stay in the lists.
        child.tag = tag;
        addChild(child);
        synchronized (mChildren) {
            mChildrenTags.put(tag,child);
        }
    }

    public final void removeChild(@NonNull AbstractRenderer child) {
        synchronized (mChildren) {
            mChildren.remove(child);
            mChildrenSort.remove(child);
            // the tag map is keyed by tag, so drop the entry that maps to this child
            mChildrenTags.values().remove(child);
        }
    }

    public final AbstractRenderer getChild(String tag) {
        synchronized (mChildren) {
            return mChildrenTags.get(tag);
        }
    }

    public final AbstractRenderer getChild(int num) {
        synchronized (mChildren) {
            return mChildren.get(num);
        }
    }

    public final List<AbstractRenderer> getChildren() {
        synchronized (mChildren) {
            // Returns the live list, not a copy; the lock covers only this read, not the caller's
            // later iteration.
            return mChildren;
        }
    }

    public final List<AbstractRenderer> getChildrenSortZOrder() {
        synchronized (mChildren) {
            return mChildrenSort;
        }
    }

    private void sortChildren() {
        synchronized (mChildren) {
            // Collections.sort is stable, so renderers with equal zOrder keep the order they were
            // added in.
            Collections.sort(mChildrenSort, zSort);
        }
    }

    private final Comparator<AbstractRenderer> zSort = new Comparator<AbstractRenderer>() {

        @Override
        public int compare(AbstractRenderer lhs, AbstractRenderer rhs) {

            float result = lhs.getZOrder() - rhs.getZOrder();
            if (result == 0) return 0;

            return result < 0 ? -1 : 1;
        }
    };

    protected final void calcMatrix(Matrix matrix) {

        tmp.reset();
        // Built from post operations, so a point is first shifted to put the origin at 0,0, then
        // scaled, rotated in degrees, and moved to x,y. With origin (10,10), scale 2 and position
        // (100,100), point (20,10) becomes (10,0), then (20,0), then (120,100).
        tmp.postTranslate(-getOriginX(), -getOriginY());

        tmp.postScale(getScaleX(), getScaleY());
        tmp.postRotate(getRotate());
        tmp.postTranslate(getX(), getY());

        // preConcat applies this local transform before the matrix's existing content, so a
        // child's coordinates pass through its own transform and then through each ancestor's.
        matrix.preConcat(tmp);
    }

    public final void requestRedraw() {
        mRedrawChecker.requestRedraw();
    }

    /**
     * An inner class, so getChildren here refers to the enclosing renderer's children.
     */
    class RedrawChecker {

        /**
         * With TEST true, every flag operation recurses through the enclosing renderer's children.
         */
        final static private boolean TEST = true;
        private boolean mRequestRedraw = false;
        private boolean mRedraw = true; // 初回は必ず一回描画する

        protected final void requestRedraw() {
            mRequestRedraw = true;
        }

        protected final void exec() {
            mRedraw |= mRequestRedraw;
            mRequestRedraw = false;

            if (TEST) {
                synchronized (mChildren) {
                    for (AbstractRenderer renderer : getChildren()) {
                        renderer.mRedrawChecker.exec();
                    }
                }
            }
        }

        protected final void completeRedraw() {
            // Copies the pending request instead of clearing it, so a requestRedraw made during
            // drawing, after exec ran, keeps mRedraw true for the next frame.
            mRedraw = mRequestRedraw;

            if (TEST) {
                synchronized (mChildren) {
                    for (AbstractRenderer renderer : getChildren()) {
                        renderer.mRedrawChecker.completeRedraw();
                    }
                }
            }
        }

        protected final boolean isInvalidate() {
            // True when this renderer or any descendant has a redraw pending or not yet completed.
            boolean result = mRedraw | mRequestRedraw;

            if (TEST) {
                synchronized (mChildren) {
                    for (AbstractRenderer renderer : getChildren()) {
                        result |= renderer.mRedrawChecker.isInvalidate();
                    }
                }
            }
            return result;
        }
    }
}
