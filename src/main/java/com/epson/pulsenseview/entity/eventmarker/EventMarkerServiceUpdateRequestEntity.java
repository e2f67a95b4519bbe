package com.epson.pulsenseview.entity.eventmarker;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * イベントマーカ情報関連<br>
 * 　 イベント情報更新リクエストエンティティ
 */
@Getter
@Setter
@EqualsAndHashCode
public class EventMarkerServiceUpdateRequestEntity implements Serializable {

    /** イベントID */
    private String id;
    /** タイトル */
    private String memo;
    /** 気分 */
    private String feeling;

}
