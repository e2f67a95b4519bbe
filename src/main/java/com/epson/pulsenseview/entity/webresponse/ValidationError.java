/*
 * Pairs an error code string with a list of Detail entries, both set and read through plain
 * accessors.
 */
package com.epson.pulsenseview.entity.webresponse;

import java.util.ArrayList;

/**
 * バリデーションエラー
 */
public class ValidationError {

    /**
     * エラーコード
     */
    private String code;
    /**
     * Null until setDatils runs. The setter keeps the given list itself, so later edits to that
     * list show here.
     */
    private ArrayList<Detail> datils;

    public void setCode(String code) {
        this.code = code;
    }

    public void setDatils(ArrayList<Detail> datils) {
        this.datils = datils;
    }

    public String getCode() {
        return code;
    }

    public ArrayList<Detail> getDatils() {
        return datils;
    }
}
