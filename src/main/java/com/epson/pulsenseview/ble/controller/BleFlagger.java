/*
 * Marks every stored entry of one data class as uploaded: it reads the index table, writes the
 * upload flag for each index, and reports once through Callback after every write has answered.
 * The fields hold the state of the run in progress, so one instance should run only one set call
 * at a time; a second call overwrites id, callback and the counters.
 */
package com.epson.pulsenseview.ble.controller;

import com.epson.pulsenseview.ble.callback.BleGetIndexTableCallback;
import com.epson.pulsenseview.ble.callback.BleWriteCompletionCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.List;

public class BleFlagger {

    private DataClassId id;
    private Callback callback;
    private LocalError localError = LocalError.ERROR_NONE;
    private int indexSize;
    private int counter;
    private BleBinder ble;

    public BleFlagger() {
        this.ble = Global.getBle();
    }

    /**
     * 指定格納場所のアップロードフラグを設定する。
     *
     * 事前に、索引テーブルを取得し、処理の終了を確認する。
     *
     * @param id 格納場所の種類
     * @param callback コールバック
     */
    public void set(DataClassId id, Callback callback) {

        this.id = id;
        this.callback = callback;

        this.localError = LocalError.ERROR_NONE;

        ble.requestGetIndexTable(id, new BleGetIndexTableCallback() {

            @Override public void onComplete(LocalError localError, DataClassId id, List<Integer> indexTable) {

                counter = 0;

                if (localError.isSuccess()) {

                    indexSize = indexTable.size();

                    if (indexTable.isEmpty()) {

                        //不要かも:この場合そもそも「set」が呼ばれないはず
                        LogUtils.d("BleFlagger.requestGetIndexTable: index table is empty");

                        BleFlagger.this.callback.onComplete(LocalError.ERROR_NONE);

                    } else {

                        // All writes are requested at once without waiting for each to finish;
                        // completion is judged by counting replies.
                        for (int index:indexTable) {
                            write(BleFlagger.this.id, index);
                        }
                    }

                } else {

                    indexSize = 0;

                    LogUtils.d("BleFlagger.requestGetIndexTable:" + localError);
                    BleFlagger.this.callback.onComplete(localError);
                }
            }
        });
    }

    private void write(DataClassId id, int index) {

        ble.requestSetUploadFlag(id, index, new BleWriteCompletionCallback() {

            @Override public void onComplete(LocalError localError, DataClassId id) {

                // A failure still counts as a reply, so completion fires after all writes, and if
                // several fail, the last to report wins. For example, with three indexes where the
                // second fails with error E, the callback gets E after the third reply.
                if (!localError.isSuccess()) fail(localError);

                counter ++;

                if (counter >= indexSize) callback.onComplete(BleFlagger.this.localError);
            }
        });
    }

    private void fail(LocalError localError) {

        this.localError = localError;
    }

    public interface Callback {

        public void onComplete(LocalError localError);
    }
}
