package com.epson.pulsenseview.entity.hrtrend;

import com.epson.pulsenseview.constant.HRTrendAction;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;

import java.io.Serializable;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * HR Trend Service 処理結果エンティティ
 */
@Getter
@Setter
@EqualsAndHashCode
public class HRTrendServiceResponseEntity implements Serializable {
    /**
     * リクエストID
     */
    private String requestId;

    /**
     * アクション
     */
    private HRTrendAction hrTrendAction;

    /**
     * リクエスト処理結果
     */
    private WebResponseEntity webResponseEntity;

    /**
     * 開始日
     */
    private Date from;

    /**
     * 終了日
     */
    private Date to;
}
