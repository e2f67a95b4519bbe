/*
 * Reads the physical fitness model from the device over BLE, sets its heart rate base from the
 * HR_BASE preference when the value is acceptable, and writes the model back. A successful read
 * leads to the update and write. A failed read ends the chain. Outcomes reach the three protected
 * hooks, which have empty bodies here.
 */
package com.epson.pulsenseview.ble.helper;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.controller.BleWriter;
import com.epson.pulsenseview.ble.model.PhysicalFitnessModel;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

public class BlePhysicalFitnessWritbackHelper implements  IWritebackHelper  {

    BleReader reader = new BleReader();
    BleWriter writer = new BleWriter();

    @Override
    public final void writeback(FragmentActivity activity, boolean changeUser) {
        readPhysicalFitness();
    }

    private final void readPhysicalFitness() {
        reader.read(new BleReader.PhysicalFitnessCallback() {
            @Override
            public void onReadComplete(LocalError error, DataClassId dataClassId, PhysicalFitnessModel result) {
                if(error != LocalError.ERROR_NONE) {
                    onReadError(error);

                    LogUtils.f("PhysicalFitness read fail");

                    return;
                }

                updatePhysicalFitness(result);

                LogUtils.f("PhysicalFitness read success");
            }
        });
    }

    private final void updatePhysicalFitness(PhysicalFitnessModel model) {
        // The preference is stored as a long and narrowed to int here.
        int value = (int) PreferencesUtils.getLong(PreferencesKey.HR_BASE);

        // 0 or any value from 28 to 240 is accepted. For example, 20 is only logged, and the
        // device's own heart rate base is written back.
        if(value == 0 || (28 <= value && value <= 240)){
            model.setHeartRateBase(value);
        } else {
            LogUtils.e("invalid value: HeartRateBase = " + value);
        }

        // The write runs whether or not the value was accepted.
        writePhysicalFitness(model);

    }

    private final void writePhysicalFitness(PhysicalFitnessModel model){
        writer.write(model, new BleWriteProgressCallback() {
            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, int processSize, boolean isFinished) {
                if(!error.isSuccess()) {
                    onWriteError(error);

                    LogUtils.f("PhysicalFitness write fail");

                    return;
                }

                onWriteAfter(error);

                LogUtils.f("PhysicalFitness write success");
            }
        });
    }

    /**
     * A subclass overrides these hooks. Without an override, results are only logged.
     */
    protected void onReadError(LocalError error) {
    }

    protected void onWriteAfter(LocalError error) {
    }

    protected void onWriteError(LocalError error) {
    }

}
