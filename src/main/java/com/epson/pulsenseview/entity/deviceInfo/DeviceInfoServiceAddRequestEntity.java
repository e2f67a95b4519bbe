/*
 * Serializable holder of eight string fields describing a device and its app, with
 * Lombok-generated accessors and equals/hashCode that compare every field by value.
 */
package com.epson.pulsenseview.entity.deviceInfo;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * 端末情報関連クラス<br>
 * デバイス情報リクエストエンティティ
 */
@Getter
@Setter
@EqualsAndHashCode
public class DeviceInfoServiceAddRequestEntity implements Serializable {

    private String name; // 名称
    private String model; // 機種名
    private String serial; // シリアル
    private String destination; // 仕向け
    private String fwVersion; // FWバージョン
    private String version; // アプリバージョン
    private String os; // ＯＳバージョン
    private String serviceType;

}
