package com.epson.pulsenseview.view.meter.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;

import com.epson.pulsenseview.view.meter.MatrixStack;

/**
 * テキストレンダラー
 * <p>
 * 文字列を表示する
 *
 */
public class TextRenderer extends AbstractRenderer {

    /**
     * 表示座標
     */
    private PointF pos = new PointF();

    /**
     * 描画用Paintオブジェクト
     */
    private Paint textPaint;

    /**
     * 表示文字列
     */
    private String strText;

    /**
     * データ保存の有効化フラグ（有効：「true」）
     */
    private boolean isSave = true;

    /**
     * コンストラクタ（データ保存は常に有効）
     *
     * @param str  文字列
     * @param x    表示X座標
     * @param y    表示Y座標
     * @param tPnt 文字列表示用Paint
     */
    public TextRenderer(String str, float x, float y, Paint tPnt) {
        pos.x = x;
        pos.y = y;
        // The Paint is kept by reference, so size changes made through a meter's main Paint reach
        // this renderer.
        textPaint = tPnt;
        strText = str;
    }

    /**
     * コンストラクタ（データ保存有効化フラグ指定）
     *
     * @param str    文字列
     * @param x      表示X座標
     * @param y      表示Y座標
     * @param tPnt   文字列表示用Paint
     * @param isSave データ保存の有効化フラグ（有効にする場合「true」）
     */
    public TextRenderer(String str, float x, float y, Paint tPnt, boolean isSave) {
        pos.x = x;
        pos.y = y;
        textPaint = tPnt;
        strText = str;
        // Meter titles pass false, so their text is left out of saved state.
        this.isSave = isSave;
    }

    /**
     * コンストラクタ（データ保存は常に有効）
     *
     * @param str  文字列
     * @param pnt  表示座標
     * @param tPnt 文字列表示用Paint
     */
    public TextRenderer(String str, PointF pnt, Paint tPnt) {
        pos.x = pnt.x;
        pos.y = pnt.y;
        textPaint = tPnt;
        strText = str;
    }

    /**
     * コンストラクタ（データ保存有効化フラグ指定）
     *
     * @param str    文字列
     * @param pnt    表示座標
     * @param tPnt   文字列表示用Paint
     * @param isSave データ保存の有効化フラグ（有効する場合「true」）
     */
    public TextRenderer(String str, PointF pnt, Paint tPnt, boolean isSave) {
        pos.x = pnt.x;
        pos.y = pnt.y;
        textPaint = tPnt;
        strText = str;
        this.isSave = isSave;
    }

    /**
     * 表示座標の取得処理
     *
     * @return 表示座標
     */
    public PointF getPos() {
        // This returns the live object. The meters' updateMainText moves text by writing pos.y
        // here.
        return pos;
    }

    /**
     * 表示座標の設定処理
     *
     * @param pos 表示座標
     */
    public void setPos(PointF pos) {
        // This stores the caller's object, so later changes to it move the text.
        this.pos = pos;
    }


    /**
     * 描画用Paintオブジェクト取得処理
     *
     * @return 文字列表示用Paint
     */
    public Paint getTextPaint() {
        return textPaint;
    }


    /**
     * 描画用Paintオブジェクトの設定処理
     *
     * @param textPaint 文字列表示用Paint
     */
    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }

    /**
     * 表示文字列の取得処理
     *
     * @return 表示文字列
     */
    public String getStrText() {
        return strText;
    }

    /**
     * 表示文字列の設定処理
     *
     * @param strText 表示文字列
     */
    public void setStrText(String strText) {
        this.strText = strText;
    }


    /**
     * データ保存の有効化フラグ変更処理
     *
     * @param isSave データ保存の有効化フラグ（有効の場合「true」）
     */
    public void setSave(boolean isSave) {
        this.isSave = isSave;
    }


    /**
     * 文字列の描画処理
     * ・Paintオブジェクトが未設定の場合は描画しない
     *
     * @param canvas    描画対象
     * @param world     ワールド座標変換行列
     * @return 描画が行われた場合true
     */
    @Override
    protected boolean draw(Canvas canvas, MatrixStack world) {

        // Without a Paint nothing is drawn and false is returned.
        if (textPaint == null) {
            return false;
        }
        // The save and restore pair keeps the world matrix from carrying into later drawing on the
        // canvas.
        canvas.save();
        canvas.concat(world.getCurrantMatrix());
        // pos is in local coordinates, and y is the text baseline.
        canvas.drawText(strText, pos.x, pos.y, textPaint);
        canvas.restore();
        return true;

    }


    /**
     * データ保存処理
     *
     * データ保存の有効化フラグが設定されている場合、表示文字列を追加
     * 加えて、表示座標データをBundleに追加
     *
     * @param saveData 保存先オブジェクト
     */
    @Override
    public void save(Bundle saveData) {
        // When isSave is false, no text is stored. restore then keeps the current text because the
        // key is missing.
        if (isSave) {
            saveData.putString("strText", strText);
        }
        // The position is saved whatever isSave is.
        saveData.putFloat("pos.x", pos.x);
        saveData.putFloat("pos.y", pos.y);
    }

    /**
     * データ復元処理
     * @param restoreData データの復元元Bundleオブジェクト
     *
     * Bundleに表示文字列が保存されている場合、それを復元
     * 保存された表示座標のx,yもそれぞれ復元
     */
    @Override
    public void restore(Bundle restoreData) {
        String str = restoreData.getString("strText");
        if (str != null) {
            strText = str;
        }
        // Bundle.getFloat returns 0 for a missing key, so a Bundle without these entries moves the
        // text to 0,0.
        pos.x = restoreData.getFloat("pos.x");
        pos.y = restoreData.getFloat("pos.y");
    }

}
