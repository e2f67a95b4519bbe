/*
 * Holds the editable fields of one workout, keyed by ID; Lombok supplies accessors and equality
 * over all five fields.
 */
package com.epson.pulsenseview.entity.workout;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class WorkoutServiceUpdateRequestEntity implements Serializable {

    // ID
    private String id;

    // タイトル
    private String name;

    // メモ
    private String memo;

    // 種別
    private String type;

    // イベント名
    private String event;

}
