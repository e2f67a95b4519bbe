package com.epson.pulsenseview.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.epson.pulsenseview.constant.RebootConfirmConst;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.util.Set;

/**
 * <jp>リブート確認Helper</jp>
 * <en>Reboot Confirm Helper.</en>
 */
public class RebootConfirmHelper {

    /**
     * <jp>FirmwareUpdate後にFirmwareSettingでの確認が必要かどうか</jp>
     * <en>Whether it is necessary to confirm in FirmwareSetting after FirmwareUpdate</en>
     */
    public static boolean isConfirmNecessities() {
        // セキュリティに変更がなければ必要ない
        // No need if there are no changes in security
        if(!isSecurityChanged()) return false;

        // セキュリティに変更があり、Reboot後でペアリングがなければ不要
        // Security changed, unnecessary after Reboot when not paired
        if(isRebooted() && !isPairing()) return false;

        // Reached when security changed and either no reboot is recorded yet or a bonded device
        // matches.
        return true;
    }

    /**
     * <jp>確認が終わったので不要にする</jp>
     * <en>No longer needed due to confirmation</en>
     */
    public static void disConfirmNecessities() {
        // Clears both flags and the stored device so the confirmation flow starts over.
        PreferencesUtils.setBoolean(RebootConfirmConst.FIRMWARE_SECURITY_CHANGED,false);
        PreferencesUtils.setBoolean(RebootConfirmConst.FIRMWARE_SECURITY_REBOOT,false);
        setDeviceName(null);
        setDeviceUuid(null);
    }

    /**
     * <jp>ペアリング情報があるかどうか</jp>
     * <en>Whether there is pairing information</en>
     */
    public static boolean isPairing(){
        // Only the stored uuid is compared with bonded device addresses; the stored name is only
        // logged.
        String macaddr = getDeviceName();
        String devuuid = getDeviceUuid();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> devices;
        devices = adapter.getBondedDevices();

        LogUtils.d(LogUtils.m() + ":find bluetooth device:Name=" + macaddr + ",Address=" + devuuid);

        BluetoothDevice targetDevice = null;
        // No stored uuid means not paired.
        if (null != devuuid) {
            for (BluetoothDevice device : devices) {
                if (!devuuid.equals(device.getAddress())) continue;
                // The address must match and the bond must be complete; a bond in progress does
                // not count.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) continue;

                targetDevice = device;
                break;
            }
        }
        if (null == targetDevice) {
            LogUtils.d(LogUtils.m() + ":Not found bonded device.");
            return false;
        }
        LogUtils.d(LogUtils.m() + ":found bonded device:Name=" + targetDevice.getName() + ":Address=" + targetDevice.getAddress());
        return true;
    }

    /**
     * <jp>Bluetoothのセキュリティに変更あるとき</jp>
     * <en>When there is a change to Bluetooth security</en>
     */
    public static void securityChanged() {
        // Clears the reboot flag so a reboot recorded for an earlier change does not count for
        // this one.
        PreferencesUtils.setBoolean(RebootConfirmConst.FIRMWARE_SECURITY_CHANGED,true);
        PreferencesUtils.setBoolean(RebootConfirmConst.FIRMWARE_SECURITY_REBOOT,false);
    }

    /**
     * <jp>Bluetoothのセキュリティに変更があるかどうか</jp>
     * <en>Whether there is a change in Bluetooth security</en>
     */
    public static boolean isSecurityChanged(){
        return PreferencesUtils.getBoolean(RebootConfirmConst.FIRMWARE_SECURITY_CHANGED);
    }

    /**
     * <jp>デバイス名を取得する</jp>
     * <en>Get Device name</en>
     */
    public static String getDeviceName(){
        return PreferencesUtils.getString(RebootConfirmConst.FIRMWARE_SECURITY_DEVICE_NAME);
    }

    /**
     * <jp>デバイス名を設定する</jp>
     * <en>Set Device name</en>
     */
    public static void setDeviceName(String name) {
        PreferencesUtils.setString(RebootConfirmConst.FIRMWARE_SECURITY_DEVICE_NAME,name);
        LogUtils.d(LogUtils.m() + ":Set DeviceName=" + name);
    }


    public static String getDeviceUuid(){
        return PreferencesUtils.getString(RebootConfirmConst.FIRMWARE_SECURITY_DEVICE_UUID);
    }

    public static void setDeviceUuid(String uuid) {
        PreferencesUtils.setString(RebootConfirmConst.FIRMWARE_SECURITY_DEVICE_UUID,uuid);
        LogUtils.d(LogUtils.m() + ":Set DeviceUuid=" + uuid);
    }


    /**
     * <jp>Bluetoothのセキュリティに変更があって、リセットされているとき</jp>
     * <en>When there is a change in Bluetooth security and it is reset</en>
     */
    public static void rebooted() {
        // A reboot is recorded only while a security change is pending; otherwise the call is
        // ignored.
        if (isSecurityChanged()) {
            PreferencesUtils.setBoolean(RebootConfirmConst.FIRMWARE_SECURITY_REBOOT,true);
        }
    }

    /**
     * <jp>リセットされたかどうか</jp>
     * <en>Whether it was reset</en>
     */
    public static boolean isRebooted() {
        return PreferencesUtils.getBoolean(RebootConfirmConst.FIRMWARE_SECURITY_REBOOT);
    }

    /**
     * <jp>リブート後に確認が必要かどうか</jp>
     * <en>Whether confirmation is necessary after reboot</en>
     */
    public static boolean needsFirmwareUpdateRestart() {
        // セキュリティに変更があり、Reboot後なら不要
        return isSecurityChanged() && (!isRebooted() || isPairing());
    }

    /**
     * <jp>セキュリティに変更があり、リセットされているがペアリングがない</jp>
     * <en>Security has changed and reset but no pairing</en>
     */
    public static boolean needsPairing() {
        // セキュリティに変更があり、Reboot済みだがペアリングなし
        return isSecurityChanged() && isRebooted() && !isPairing();
    }
}
