/*
 * Reads the product information model from the device over BLE, sets its user ID from the USER_ID
 * preference, and writes the model back. A successful read leads to the update and write, while a
 * failed read ends the chain. Outcomes reach the three protected hooks, which have empty bodies
 * here.
 */
package com.epson.pulsenseview.ble.helper;

import androidx.fragment.app.FragmentActivity;

import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.controller.BleWriter;
import com.epson.pulsenseview.ble.model.ProductInformationModel;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

public class BleProductInformationWritebackHelper implements IWritebackHelper {

    BleReader reader = new BleReader();
    BleWriter writer = new BleWriter();

    @Override
    public final void writeback(FragmentActivity activity, boolean changeUser) {
        readProductInformation();
    }

    private void readProductInformation(){
        reader.read(new BleReader.ProductInformationCallback() {
            @Override
            public void onReadComplete(LocalError error, DataClassId dataClassId, ProductInformationModel result) {
                // Only ERROR_NONE continues. The read model is edited and written, so its other
                // fields return to the device as read.
                if(error != LocalError.ERROR_NONE){
                    onReadError(error);

                    LogUtils.f("ProductInformation read fail");

                    return;
                }

                updateProductInformation(result);

                LogUtils.f("ProductInformation read success");
            }
        });
    }

    private void updateProductInformation(ProductInformationModel model){
        // Unlike the other setting writers here, the value is passed to setUserID with no range or
        // format check.
        String value = PreferencesUtils.getString(PreferencesKey.USER_ID);
        model.setUserID(value);

        writeProductInformation(model);
    }

    /**
     * A non-success error from the writer goes to onWriteError. Any other progress report goes to
     * onWriteAfter.
     */
    private void writeProductInformation(ProductInformationModel model){
        writer.write(model, new BleWriteProgressCallback() {
            @Override
            public void onProgress(LocalError error, DataClassId dataClassId, int processSize, boolean isFinished) {
                if(!error.isSuccess()){
                    onWriteError(error);

                    LogUtils.f("ProductInformation write fail");

                    return;
                }

                onWriteAfter(error);

                LogUtils.f("ProductInformation write success");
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
