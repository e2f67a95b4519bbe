/*
 * Loads an INI firmware list from a File, a path or a string, and looks up the entry for a device.
 * Each factory returns an instance even when loading fails, leaving ini null, and isError then
 * reports true. getFirmwareInfo builds a series name from the device name's first word and a
 * business flag kept in preferences. It matches that name against the part of each section name
 * before the first ";" and fills a FirmwareInfo from the remaining parts and the section's
 * version, location and size keys. It returns null for an error, a null name, no match or a
 * missing value.
 */
package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalINIConfiguration;
import org.apache.commons.configuration.SubnodeConfiguration;

/**
 * iniファイルパーサークラス
 */
public final class FirmwareListParser {
    /**
     * Null after a failed load; every reader checks it before touching the sections.
     */
    private HierarchicalINIConfiguration ini;

    /**
     * xx&BZのリリース / プレリリース ステージの確認フラグ。
     * true : プレリリース , false : リリース
     */
    private static final Boolean IS_FIRMWARE_PRE_RELEASE = false;

    // iniファイルのキー情報
    private static final String SERVICE_NONE_SERIES_NAME_FORMAT_PRE_ANDROID = "%s Android Pre Series" ;
    private static final String SERVICE_BUSINESS_SERIES_NAME_FORMAT_PRE_ANDROID = "%sBZ Android Pre Series";
    private static final String SERVICE_NONE_SERIES_NAME_FORMAT_RELEASE_ANDROID = "%s Android Series" ;
    private static final String SERVICE_BUSINESS_SERIES_NAME_FORMAT_RELEASE_ANDROID = "%sBZ Android Series";
    /**
     * With the flag false the release format is used, so a device named "Foo Bar" yields "Foo
     * Android Series".
     */
    private static final String SERVICE_NONE_SERIES_NAME_FORMAT_ANDROID = IS_FIRMWARE_PRE_RELEASE ? SERVICE_NONE_SERIES_NAME_FORMAT_PRE_ANDROID : SERVICE_NONE_SERIES_NAME_FORMAT_RELEASE_ANDROID;
    /**
     * The business format joins "BZ" to the first word with no space, giving "FooBZ Android
     * Series".
     */
    private static final String SERVICE_BUSINESS_SERIES_NAME_FORMAT_ANDROID = IS_FIRMWARE_PRE_RELEASE ? SERVICE_BUSINESS_SERIES_NAME_FORMAT_PRE_ANDROID : SERVICE_BUSINESS_SERIES_NAME_FORMAT_RELEASE_ANDROID;

    /**
     * インスタンスを生成する(file)
     * @param configFile ファイルインスタンス
     * @return this
     */
    public static FirmwareListParser open(File configFile) {
        // 自身のインスタンスを生成する
        FirmwareListParser parser = new FirmwareListParser();

        // The constructor reads the file at once, and on ConfigurationException the instance is
        // still returned with ini null.
        try {
            // 内部で保持する構造体を生成する
            parser.ini = new HierarchicalINIConfiguration(configFile);

        } catch (ConfigurationException e) {
            // エラーログを出力する
            parser.ini = null;
            // The exception is only printed, not rethrown; callers find out through isError.
            e.printStackTrace();
        }

        return parser;
    }

    /**
     * インスタンスを生成する(file name)
     * @param configFileName ファイルパス
     * @return this
     */
    public static FirmwareListParser open(String configFileName) {
        // 自身のインスタンスを生成する
        FirmwareListParser parser = new FirmwareListParser();

        // Same as the File variant, but the path string is handed straight to the configuration.
        try {
            // 内部で保持する構造体を生成する
            parser.ini = new HierarchicalINIConfiguration(configFileName);

        } catch (ConfigurationException e) {
            // エラーログを出力する
            parser.ini = null;
            e.printStackTrace();
        }

        return parser;
    }

    /**
     * インスタンスを生成する(string)
     * @param iniText 解析対象文字列
     * @return this
     */
    public static FirmwareListParser parse(String iniText) {
        // 自身のインスタンスを生成する
        FirmwareListParser parser = new FirmwareListParser();

        // 入出力ストリーム(ヒープラム)を開く
        InputStream istream = null;
        // The text is encoded as UTF-8 bytes so the configuration can load it from memory.
        try {
            // 入力を開く
            istream = new ByteArrayInputStream(iniText.getBytes("UTF-8"));

            // 内部で保持する構造体を生成する
            parser.ini = new HierarchicalINIConfiguration();
            // If loading throws, ini is reset to null below, so a partly loaded list is never
            // kept.
            parser.ini.load(istream);

        } catch (ConfigurationException e) {
            // エラーログを出力する
            parser.ini = null;
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            // エラーログを出力する
            parser.ini = null;
            e.printStackTrace();

        } finally {
            // istream is still null only when getBytes threw before the stream was made.
            if (istream != null) {
                // 入出力ストリーム(ヒープラム)を閉じる
                try {
                    istream.close();

                } catch (IOException e) {
                    // エラーログを出力する
                    e.printStackTrace();
                }
            }
        }

        return parser;
    }

    /**
     * コンストラクタ
     * インスタンス化禁止
     */
    private FirmwareListParser() {
    }

    /**
     * エラーが発生しているかを取得する
     * @return true ... エラー発生
     * @return false ... エラー無し
     */
    public boolean isError() {

        // インスタンスチェック
        if (this.ini != null) {
            // セクションを取得する
            Set<String> sections = this.ini.getSections();

            // ERRセクションがあるか確認する
            if (sections.contains("ERR")) {
                // An ERR section inside a list that loaded is treated the same as a failed load.
                return true;
            }

        } else {
            // A failed load counts as an error.
            return true;
        }

        return false;
    }

    /**
     * エラーメッセージ(ERRセクション)を取得する
     * @return エラーメッセージ文字列
     */
    public String getErrorMessage() {
        // Stays empty when ini is null; a missing Message key also gives an empty string.
        String errmsg = "";

        // インスタンスチェック
        if (this.ini != null) {
            // ERRセクションのメッセージを取得する
            SubnodeConfiguration section = this.ini.getSection("ERR");
            errmsg = section.getString("Message", "");
        }

        return errmsg;
    }

    /**
     * Holds one firmware entry; getFirmwareInfo writes its fields directly, and setLocation is the
     * only mutator. Defaults are empty values, so no field starts out null.
     */
    public static class FirmwareInfo {
        private String name;
        private String[] os;
        private String version;
        private String location;
        private long size;

        public FirmwareInfo() {
            this.name = "";
            this.os = new String[0];
            this.version = "";
            this.location = "";
            this.size = 0;
        }

        @Override
        public String toString() {
            // deepToString prints the os entries instead of the array reference.
            return "FirmwareListParser.FirmwareInfo" +
                    "(name="+ this.getName() +", os="+ Arrays.deepToString(this.getOs()) +", version="+ getVersion() +
                    ", location="+ getLocation() +", size="+ this.getSize() +
                    ")";
        }

        public String getName() {
            return name;
        }

        public String[] getOs() {
            return os;
        }

        public String getVersion() {
            return version;
        }

        public void setLocation(String Location) {
            this.location = Location;
        }

        public String getLocation() {
            return location;
        }

        public long getSize() {
            return size;
        }
    }

    /**
     * ファームウェアの情報を取得する
     * @param deviceName デバイス名
     * @return
     */
    public FirmwareInfo getFirmwareInfo(String deviceName) {
        // Stays null on every path that does not reach a complete match.
        FirmwareInfo firmwareInfo = null;

        // インスタンスチェック
        if (this.ini != null) {
            // エラーチェック
            if (this.isError()) {
                // エラーとなる / エラーメッセージを表示する
                LogUtils.w("FirmwareListParser#getFirmwareInfo ERR = " + this.getErrorMessage());
                // Returns null when the list itself carries an ERR section; the message is only
                // logged.
                return firmwareInfo;
            }

            // デバイス名チェック
            if (deviceName == null) {
                LogUtils.w("FirmwareListParser#getFirmwareInfo deviceName =  null");
                return firmwareInfo;
            }

            String deviceSeries;
            // The stored business flag decides which series format is used.
            if(PreferencesUtils.getBoolean(PreferencesKey.BUSINESS_SERVICE_ID)) {
                //BZ用ファームウェア
                deviceSeries = String.format(SERVICE_BUSINESS_SERIES_NAME_FORMAT_ANDROID, deviceName.split(" ")[0]); //Hard code
            } else {
                //通常用ファームウェア
                deviceSeries = String.format(SERVICE_NONE_SERIES_NAME_FORMAT_ANDROID, deviceName.split(" ")[0]); //Hard code
            }

            // ファームウェアバージョンの一覧を取得する
            Set<String> sections = this.ini.getSections();
            // The first section whose name matches wins, in the order getSections returns them.
            for (String section : sections) {
                // Example: "Foo Android Series;OS1;OS2" gives name "Foo Android Series" and os
                // ["OS1","OS2"]; a section with no ";" gives an empty os.
                String[] splits = section.split(";");
                String driverName = splits[0];
                LogUtils.d("version check : driverName = " + driverName);
                LogUtils.d("version check : deviceSeries = " + deviceSeries);
                if (driverName.equals(deviceSeries)) {
                    SubnodeConfiguration config = this.ini.getSection(section);

                    // ファームウェアバージョンの情報を生成する
                    firmwareInfo = new FirmwareInfo();
                    firmwareInfo.name = driverName;
                    // Sized to hold every part after the name.
                    firmwareInfo.os = new String[splits.length - 1]; // = splits.splice(1, splits.length)
                    firmwareInfo.version = config.getString("DriverVersion", "");
                    firmwareInfo.location = config.getString("DriverLocation", "");
                    // A missing DriverSize defaults to 0, which the checks below treat as missing.
                    firmwareInfo.size = config.getLong("DriverSize", 0);

                    System.arraycopy(splits, 1, firmwareInfo.os, 0, splits.length - 1);

                    /* パラメータチェック */
                    if (firmwareInfo.version.isEmpty()) {
                        LogUtils.w("Parameter is missing. (version)");
                        return firmwareInfo = null;
                    }
                    if (firmwareInfo.location.isEmpty()) {
                        LogUtils.w("Parameter is missing. (location)");
                        return firmwareInfo = null;
                    }
                    if (firmwareInfo.size == 0) {
                        LogUtils.w("Parameter is missing. (size)");
                        return firmwareInfo = null;
                    }
                    return firmwareInfo;
                }
            }
            // 対応するファームウェアが見つからない
            LogUtils.w("FirmwareListParser#getFirmwareInfo Correspond firmware not found. (" + deviceSeries + ")");
            LogUtils.w("FirmwareListParser#getFirmwareInfo sections = " + sections);
        }

        // Null here when ini was null.
        return firmwareInfo;
    }
}
