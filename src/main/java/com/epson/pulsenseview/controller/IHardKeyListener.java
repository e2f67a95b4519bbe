package com.epson.pulsenseview.controller;

/**
 * ハードキーの処理を引き渡すためのインターフェース.
 */
public interface IHardKeyListener {
    /**
     * バックキーを押下したときの処理
     * @return true：後続リスナを呼び出さない、false：後続リスナを呼び出す
     */
    boolean onBackKeyPressed();
}
