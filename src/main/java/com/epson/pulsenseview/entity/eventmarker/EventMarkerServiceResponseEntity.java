package com.epson.pulsenseview.entity.eventmarker;

import com.epson.pulsenseview.constant.EventMarkerAction;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * イベントマーカ情報関連<br>
 * 　 イベント情報サービスレスポンスエンティティ
 */
@Getter
@Setter
@EqualsAndHashCode
public class EventMarkerServiceResponseEntity implements Serializable {

    /** イベントマーカアクション内容 */
    private EventMarkerAction eventMarkerAction;
    /** WEBレスポンスエンティティ */
    private WebResponseEntity webResponseEntity;

}
