/*
 * Base LinearLayout for input lists. Each constructor first creates the backing list and a
 * LayoutInflater, then calls the subclass init hook, so init can already use both. List elements
 * must be AbstractListItem subclasses. notifyDataSetChanged redraws every row into that item's own
 * layout, and replaceItemPosition renumbers positions after the list changes.
 */
package com.epson.pulsenseview.view.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class AbstractInputListView<T> extends LinearLayout {
    private ArrayList<T> list;
    private android.view.LayoutInflater inflater;
    public ArrayList<T> getList() {
        return list;
    }
    public android.view.LayoutInflater getInflater() {
        return inflater;
    }

    protected Animation animation;
    protected static final int COLOR_TEXT = -1; // 文字の色白

    abstract protected void init(Context context);
    abstract protected boolean isFullItems();
    abstract protected void drawRow(View itemLayout, T item, boolean isUnderLine);
    public abstract T getItem(int position);

    public AbstractInputListView(Context context) {
        super(context);
        // initialize must run before init, which may use getList or getInflater.
        initialize(context);
        init(context);
    }

    public AbstractInputListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
        init(context);
    }

    public AbstractInputListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initialize(context);
        init(context);
    }

    private void initialize(Context context) {
        list = new ArrayList<T>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void notifyDataSetChanged() {
        for (int i = 0; i < getList().size(); i++) {
            // Casting fails with ClassCastException if T is not an AbstractListItem. isUnderLine
            // is false only for the first row, so rows 1 onward are drawn with it set to true.
            drawRow(((AbstractListItem)getList().get(i)).getItemLayout(), getList().get(i), (i != 0));
        }
        invalidate();
    }

    public void replaceItemPosition() {
        for (int i = 0; i < getList().size(); i++) {
            ((AbstractListItem)getList().get(i)).setItemPosition(i);
        }
    }

    public void cleanup() {
        // Only the backing list is cleared; child views already added to this layout stay in
        // place.
        getList().clear();
    }


}
