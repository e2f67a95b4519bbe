/*
 * Keeps the outcome of one request: status code, URL, a today value, a modified flag, last update
 * time and a stat value. Lombok's @Data supplies the accessors. The hand-written toString passes
 * every declared field to LogUtils.d.
 */
package com.epson.pulsenseview.entity.webresponse;

import com.epson.pulsenseview.utility.LogUtils;

import java.lang.reflect.Field;

import lombok.Data;

/**
 * リクエスト共通のヘッダークラスの結果
 */
@Data
public class HttpModifiedResultEntity {

    /**
     * HTTPステータスコード
     */
    private int statusCode;

    /**
     * リクエストURI
     */
    private String url;

    /**
     * 当日
     */
    private String today;

    /**
     * 変更があったか
     */
    private boolean isModified;

    /**
     * 最終更新時刻
     */
    private String lastUpdate;

    /**
     * ステータス
     */
    private int stat;

    /**
     * Declaring toString here stops Lombok from generating one. Logging is only a side effect: the
     * return value is Object's class-name-and-hash string, not the field values.
     */
    @Override
    public String toString() {
        try {
            // クラスのすべてのフィールドを取得します
            Class<?> c = getClass();
            Field[] fields = c.getDeclaredFields();

            for (Field f : fields) {
                // 値をログに出力します
                LogUtils.d("お知らせ機能 : " + f.getName() + " = " + f.get(this));
            }
        } catch (IllegalAccessException e) {
            // An exception thrown while reading a field ends the loop, so later fields go
            // unlogged. Control still reaches the return below.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
