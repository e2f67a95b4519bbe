/*
 * Popup that shows a vertical column of icons on a drawn bubble background with a pointer triangle
 * and a soft shadow, and reports which icon was tapped. setIconSize must be called before
 * setIconResIds, because the window size is computed from the icon size at that moment; show comes
 * last. show centers the window horizontally on the anchor. It places the window above the anchor
 * when there is room below the top inset, otherwise below it, and prepareLayout builds the content
 * and background for that side. A tap passes the icon's index and resource ID to the listener and
 * dismisses the popup.
 */
package com.epson.pulsenseview.view.hrtrend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.epson.pulsenseview.R;

/**
 * アイコンセレクタのポップアップウィンドウ
 */
public class IconSelectorPopupWindow extends PopupWindow {
    /**
     * Outline width of the bubble, in pixels.
     */
    private static final float STROKE_WIDTH = 1;
    private static final float SHADOW_BLUR_RADIUS = 5;
    private static final int SHADOW_OFFSET = 5;
    /**
     * Popup width = 1.25 × icon width + 2 × SHADOW_OFFSET.
     */
    private static final float WIDTH_RATIO = 1.25f;
    /**
     * An extra 5% of the total icon height is added and split into the gaps above each icon.
     */
    private static final float HEIGHT_RATIO = 1.05f;
    /**
     * Triangle base = 1.2 × triangle height. The same ratio also sets how far from the window edge
     * the base lies.
     */
    private static final float TRIANGLE_WIDTH_RATIO = 1.2f;
    /**
     * Triangle height = 0.2 × popup width.
     */
    private static final float TRIANGLE_HEIGHT_RATIO = 0.2f;
    /**
     * Values passed to getPopupBackground to say which side carries the triangle.
     */
    public static final int TRIANGLE_POSITION_TOP = 1;
    public static final int TRIANGLE_POSITION_BOTTOM = 2;

    /** コンテキスト */
    private Context mContext;

    /** アイコンの横幅(px) */
    private int mIconWidth;
    /** アイコンの高さ(px) */
    private int mIconHeight;

    /** 三角コーナー部分の高さ(px) */
    private int mTriangleHeight;

    /** アイコンのリソースID */
    private int[] mIconResIds;

    /** アイコンがクリックされた際の、イベントリスナ */
    private OnIconClickListener mListener;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public IconSelectorPopupWindow(Context context) {
        super(context);

        mContext = context;

        // A zero layout mode makes the window use the width and height set explicitly in
        // setIconResIds.
        setWindowLayoutMode(0, 0);
        // A background drawable together with outside-touchable lets a touch outside the window
        // dismiss it; the transparent color leaves the bitmap background as the only visible
        // shape.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * アイコンのリソースIDをセットする
     *
     * @param iconResIds アイコンのリソースID
     */
    public void setIconResIds(int[] iconResIds) {
        // Example with 100×100 icons and 3 IDs: width = round(125 + 10) = 135 and triangle =
        // round(27.0) = 27. Total icon height is 300, so height = round(315 + 27 + 10) = 352.
        mIconResIds = iconResIds;

        // アイコンのサイズからポップアップの幅と高さを割り出す
        int popupWidth = Math.round((WIDTH_RATIO * mIconWidth) + SHADOW_OFFSET * 2);
        mTriangleHeight = Math.round(popupWidth * TRIANGLE_HEIGHT_RATIO);
        int popupHeight = Math.round((HEIGHT_RATIO * getIconTotalHeightPx()) + mTriangleHeight + SHADOW_OFFSET * 2);

        // ポップアップウィンドウの幅と高さを設定する
        setWidth(popupWidth);
        setHeight(popupHeight);
    }

    /**
     * ポップアップウィンドウを表示する
     *
     * @param anchor アンカー
     */
    public void show(View anchor) {
        // Example of horizontal centering: an anchor at x 200 with width 80 and a popup 135 wide
        // gives x = 200 + 40 − 67 = 173. If the anchor top minus the popup height minus the top
        // inset stays positive, gravity BOTTOM with y = root height − anchor top puts the window's
        // bottom at the anchor's top. Otherwise gravity TOP with y = the anchor's bottom places
        // the window below it.
        int gravity;
        int x;
        int y;
        boolean isTop;

        int[] windowPos = new int[2];
        anchor.getLocationInWindow(windowPos);
        Rect anchorRect = new Rect();
        anchor.getWindowVisibleDisplayFrame(anchorRect);
        int topBarHeight = anchorRect.top;

        // ポップアップウィンドウのレイアウトのX座標を設定する
        x = windowPos[0] + (anchor.getWidth() / 2 - getWidth() / 2);

        // アンカーより上にウィンドウを表示できるか否か
        if (windowPos[1] - getHeight() - topBarHeight > 0) {
            // 上方向に拡大表示する
            gravity = Gravity.START | Gravity.BOTTOM;
            y = anchor.getRootView().getHeight() - windowPos[1];
            isTop = false;
        } else {
            // 下方向に拡大表示する
            gravity = Gravity.START | Gravity.TOP;
            y = windowPos[1] + anchor.getHeight();
            isTop = true;
        }

        // isTop means the window sits below the anchor, so the triangle is on top and points up at
        // it. The layout must be built before showAtLocation, because that is where the content
        // view is set.
        prepareLayout(isTop);
        // アニメーションの方向を設定する
        if (isTop) {
            setAnimationStyle(R.style.PopupAnimationFromAbove);
        } else {
            setAnimationStyle(R.style.PopupAnimationFromBottom);
        }
        // 表示
        showAtLocation(anchor, gravity, x , y);
    }

    /**
     * レイアウトを準備する
     *
     * @param isTop 三角マークが上方向かどうか
     */
    private void prepareLayout(boolean isTop) {
        // Padding reserves the triangle height plus the shadow on the pointer side. Each icon then
        // gets an equal top margin: with 3 icons 100 high, (int)(315 − 300) / 4 = 3 pixels, using
        // integer division after the cast.
        LinearLayout layout = (LinearLayout) View.inflate(mContext, R.layout.icon_selector_popup, null);

        if (isTop) {
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setPadding(0, mTriangleHeight + SHADOW_OFFSET, 0, 0);
            layout.setBackground(getPopupBackground(TRIANGLE_POSITION_TOP));
        } else {
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setPadding(0, 0, 0, mTriangleHeight + SHADOW_OFFSET);
            layout.setBackground(getPopupBackground(TRIANGLE_POSITION_BOTTOM));
        }

        int marginTop = (int) ((HEIGHT_RATIO * getIconTotalHeightPx()) - getIconTotalHeightPx()) / (mIconResIds.length + 1);

        for (int i = 0; i < mIconResIds.length; i++) {
            ImageView iconView = (ImageView) View.inflate(mContext, R.layout.icon_selector_list_item, null);
            iconView.setImageResource(mIconResIds[i]);
            // The tag carries the array index that onClick reads back. A tap always dismisses the
            // popup, even when no listener is set.
            iconView.setTag(i);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int id = (int) v.getTag();
                        mListener.onClick(id, mIconResIds[id]);
                    }

                    dismiss();
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mIconWidth, mIconHeight);
            layoutParams.setMargins(0, marginTop, 0, 0);
            layout.addView(iconView, layoutParams);
        }

        // 表示するViewを設定する
        setContentView(layout);
    }

    /**
     * ポップアップウィンドウの背景を取得する
     *
     * @param trianglePosition 三角マークの位置
     * @return ポップアップウィンドウの背景
     */
    private BitmapDrawable getPopupBackground(int trianglePosition) {
        // Draws the popup background into a bitmap the size of the window, so setIconResIds must
        // have set a non-zero size first. The shape is inset by SHADOW_OFFSET. The body rectangle
        // gives up the triangle height on the pointer side and uses a corner radius of half its
        // width.
        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.DKGRAY);
        strokePaint.setAlpha(128);
        strokePaint.setStrokeWidth(STROKE_WIDTH);
        strokePaint.setAntiAlias(true);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);

        Paint shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.argb(80, 0, 0, 0));
        shadowPaint.setMaskFilter(new BlurMaskFilter(SHADOW_BLUR_RADIUS, BlurMaskFilter.Blur.NORMAL));

        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        RectF imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageRect.inset(SHADOW_OFFSET, SHADOW_OFFSET);

        // 三角マークの底辺の長さの半分
        int harfTriangleBottomWidth = Math.round((mTriangleHeight * TRIANGLE_WIDTH_RATIO) / 2);

        RectF baseRect;
        if (trianglePosition == TRIANGLE_POSITION_TOP) {
            baseRect = new RectF(imageRect.left, imageRect.top + mTriangleHeight, imageRect.right, imageRect.bottom);
        } else {
            baseRect = new RectF(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom - mTriangleHeight);
        }

        Path trianglePath = new Path();
        if (trianglePosition == TRIANGLE_POSITION_TOP) {
            trianglePath.moveTo(imageRect.centerX() - harfTriangleBottomWidth, imageRect.top + mTriangleHeight * TRIANGLE_WIDTH_RATIO);
            trianglePath.lineTo(imageRect.centerX(), imageRect.top);
            trianglePath.lineTo(imageRect.centerX() + harfTriangleBottomWidth, imageRect.top + mTriangleHeight * TRIANGLE_WIDTH_RATIO);
            trianglePath.close();
        } else {
            trianglePath.moveTo(imageRect.centerX() - harfTriangleBottomWidth, imageRect.bottom - mTriangleHeight * TRIANGLE_WIDTH_RATIO);
            trianglePath.lineTo(imageRect.centerX(), imageRect.bottom);
            trianglePath.lineTo(imageRect.centerX() + harfTriangleBottomWidth, imageRect.bottom - mTriangleHeight * TRIANGLE_WIDTH_RATIO);
            trianglePath.close();
        }

        // 影を描画する
        canvas.drawPath(trianglePath, shadowPaint);
        canvas.drawRoundRect(baseRect, baseRect.width() / 2, baseRect.width() / 2, shadowPaint);

        canvas.drawRoundRect(baseRect, baseRect.width() / 2, baseRect.width() / 2, strokePaint);
        canvas.drawPath(trianglePath, strokePaint);

        canvas.drawPath(trianglePath, fillPaint);
        canvas.drawRoundRect(baseRect, baseRect.width() / 2, baseRect.width() / 2, fillPaint);

        return new BitmapDrawable(mContext.getResources(), bitmap);
    }

    /**
     * アイコンのサイズを設定する
     *
     * @param width 横幅
     * @param height 高さ
     */
    public void setIconSize(int width, int height) {
        mIconWidth = width;
        mIconHeight = height;
    }

    /**
     * アイコンの合計の高さを計算する
     *
     * @return アイコンの合計の高さ
     */
    private int getIconTotalHeightPx() {
        int height = 0;

        for (int i = 0; i < mIconResIds.length; i++) {
            height += mIconHeight;
        }

        return height;
    }

    /**
     * アイコンが押された際のイベントリスナーを設定する
     *
     * @param listener アイコンが押された際のイベントリスナー
     */
    public void setOnIconClickListener(OnIconClickListener listener) {
        // May be null; taps then only dismiss the popup.
        mListener = listener;
    }

    /**
     * アイコンが押された際のイベントリスナ
     */
    public interface OnIconClickListener {
        /**
         * アイコンが押された際のイベント
         */
        void onClick(int position, int resId);
    }
}
