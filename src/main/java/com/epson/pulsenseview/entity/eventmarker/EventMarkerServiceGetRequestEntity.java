package com.epson.pulsenseview.entity.eventmarker;

import java.io.Serializable;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * イベントマーカ情報関連<br>
 * 　 イベント情報リクエストエンティティ
 */
@Getter
@Setter
@EqualsAndHashCode
public class EventMarkerServiceGetRequestEntity implements Serializable {
    /** 選択日付 */
    private Date targetDate;
    /** イベント取得方向 */
    private String direction;
    /** データベース書き込み結果 */
    private boolean resultDbWrite;

}
