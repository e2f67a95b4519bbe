package com.epson.pulsenseview.entity.deviceInfo;

import com.epson.pulsenseview.constant.DeviceInfoAction;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * 端末情報関連クラス<br>
 * デバイス情報サービスレスポンスエンティティ
 */
@Getter
@Setter
@EqualsAndHashCode
public class DeviceInfoServiceResponseEntity implements Serializable {

    /** リクエストID */
    private String requestId;
    /** 端末情報アクション内容 */
    private DeviceInfoAction deviceInfoAction;
    /** WEBレスポンスエンティティ */
    private WebResponseEntity webResponseEntity;

}
