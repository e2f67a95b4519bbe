/*
 * Stand-in for the wristband on Robolectric's Bluetooth shadows (the only
 * file of the band that uses Robolectric). install() turns the phone's adapter on and makes the
 * band a remote device that advertises to every LE scan while it has no link, answers connectGatt
 * with its services and drops the link when it restarts or is told to disconnect.
 */
package stubs.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FakeBand extends Wristband {

    public static final String DEFAULT_NAME = "PS-500 0A1";
    public static final String DEFAULT_ADDRESS = "00:1B:DC:05:00:A1";
    private static final int ADVERTISING_INTERVAL_MS = 500;
    private static final int RSSI = -60;

    private final ShadowBluetoothAdapter adapter;
    private final BluetoothDevice device;

    public static FakeBand install(Context context) {
        return install(context, DEFAULT_NAME, DEFAULT_ADDRESS);
    }

    /** The name must begin with a model name the app scans for; its last 3 characters are the serial id. */
    public static FakeBand install(Context context, String name, String address) {
        return new FakeBand(context, name, address);
    }

    private FakeBand(Context context, String name, String address) {
        super(name);
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter = Shadow.extract(bluetoothAdapter);
        adapter.setState(BluetoothAdapter.STATE_ON);
        device = bluetoothAdapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this::connected);
        radio.scheduleAtFixedRate(this::advertise, 0, ADVERTISING_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** connectGatt from the app: the band takes the link and reports it connected. */
    private void connected(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        List<BluetoothGattService> services = openLink(gatt, shadowGatt.getGattCallback());
        shadowGatt.setGattCallback(callbackFor(shadowGatt.getGattCallback()));
        for (BluetoothGattService service : services) {
            shadowGatt.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadowGatt.allowCharacteristicNotification(characteristic);
                }
            }
        }
        // connectGatt runs under the app's lock; the connection comes afterwards, from the band.
        radio.execute(() -> shadowGatt.notifyConnection(device.getAddress()));
    }

    @Override
    protected void dropLink() {
        BluetoothGatt gatt = closeLink();
        if (gatt != null) {
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(device.getAddress());
        }
    }

    /** Every interval: notice a link the app closed, and advertise while there is no link. */
    private void advertise() {
        try {
            BluetoothGatt gatt = linkGatt();
            if (gatt != null) {
                if (!((ShadowBluetoothGatt) Shadow.extract(gatt)).isClosed()) return;
                closeLink();
            }
            List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(adapter.getLeScanCallbacks());
            for (BluetoothAdapter.LeScanCallback scan : scans) {
                scan.onLeScan(device, RSSI, advertisement());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Flags, complete local name, Heart Rate service. */
    private byte[] advertisement() {
        byte[] localName = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(localName.length + 1);
        out.write(0x09);
        out.write(localName, 0, localName.length);
        out.write(3);
        out.write(0x03);
        out.write(0x0D);
        out.write(0x18);
        return out.toByteArray();
    }
}
