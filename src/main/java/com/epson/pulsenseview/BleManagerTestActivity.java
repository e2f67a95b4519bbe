/*
 * Manual test screen that drives a Bluetooth LE peripheral through the global BleBinder, BleReader
 * and BleWriter, and passes some of what it reads to web clients. Buttons start and stop the BLE
 * service and send the four alert notifications in turn. Each options menu entry starts one
 * asynchronous chain of callbacks: read a data class, log it, sometimes upload it, then set the
 * device's upload flag. The device information entry stores hardware, firmware and product models
 * on the activity. The measurement, sleep and exercise entries are enabled only once the product
 * model is present, and the measurement and exercise uploads read the serial number and firmware
 * version from those fields. Scan results lead to a connection with a bonded peripheral and an
 * observer that shows heart rate notifications.
 */
package com.epson.pulsenseview;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.androidquery.AQuery;
import com.epson.pulsenseview.application.WebAppEventMarkers;
import com.epson.pulsenseview.application.WebPFExerciseRecords;
import com.epson.pulsenseview.application.WebPFPulses;
import com.epson.pulsenseview.application.WebPFSleepRecords;
import com.epson.pulsenseview.ble.callback.BleCompletionCallback;
import com.epson.pulsenseview.ble.callback.BleConnectCallback;
import com.epson.pulsenseview.ble.callback.BleGetIndexTableCallback;
import com.epson.pulsenseview.ble.callback.BleGetSizeCallback;
import com.epson.pulsenseview.ble.callback.BleReadBatteryLevelCallback;
import com.epson.pulsenseview.ble.callback.BleReadProgressCallback;
import com.epson.pulsenseview.ble.callback.BleScanCallback;
import com.epson.pulsenseview.ble.callback.BleWriteCompletionCallback;
import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.constant.EventType;
import com.epson.pulsenseview.ble.constant.NotificationName;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.controller.BleWriter;
import com.epson.pulsenseview.ble.entity.ConnectPeripheralResultEntity;
import com.epson.pulsenseview.ble.entity.HeartRateMeasurement;
import com.epson.pulsenseview.ble.entity.NotificationEntity;
import com.epson.pulsenseview.ble.entity.ScanPeripheralsResultEntity;
import com.epson.pulsenseview.ble.model.EventMarkerModel;
import com.epson.pulsenseview.ble.model.FirmwareInformationModel;
import com.epson.pulsenseview.ble.model.HardwareInformationModel;
import com.epson.pulsenseview.ble.model.ManualSleepSettingModel;
import com.epson.pulsenseview.ble.model.PhysicalFitnessModel;
import com.epson.pulsenseview.ble.model.ProductInformationModel;
import com.epson.pulsenseview.ble.model.SimpleSummary;
import com.epson.pulsenseview.ble.model.SimpleSummaryModel;
import com.epson.pulsenseview.ble.service.BleService;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.ble.utility.SimpleTime;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.BaseActivity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.web.WebEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.web.WebEventMarkerRecordsEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.SleepDateParseHelper;
import com.epson.pulsenseview.utility.BynaryUtils;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.ServiceUtils;
import com.epson.pulsenseview.wellnesscommunication.bluetooth.Peripheral;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Activity that is also the scan callback, so scan results arrive in onScan and can stop the scan
 * and connect.
 */
public class BleManagerTestActivity
        extends BaseActivity
        implements BleScanCallback {

    /**
     * Ten menu item ids built from Menu.FIRST, so each entry has a distinct id.
     * onOptionsItemSelected and onPrepareOptionsMenu both match on these ids.
     */
    private final static int MENU_ID_MENU_01 = Menu.FIRST + 1;
    private final static int MENU_ID_MENU_02 = Menu.FIRST + 2;
    private final static int MENU_ID_MENU_03 = Menu.FIRST + 3;
    private final static int MENU_ID_MENU_04 = Menu.FIRST + 4;
    private final static int MENU_ID_MENU_05 = Menu.FIRST + 5;
    private final static int MENU_ID_MENU_06 = Menu.FIRST + 6;
    private final static int MENU_ID_MENU_07 = Menu.FIRST + 7;
    private final static int MENU_ID_MENU_08 = Menu.FIRST + 8;
    private final static int MENU_ID_MENU_09 = Menu.FIRST + 9;
    private final static int MENU_ID_MENU_10 = Menu.FIRST + 10;

    /**
     * Helper used to bind click handlers by method name and to set the status text view.
     */
    private AQuery aq;
    /**
     * Reference to the activity for the anonymous callbacks, which use it as the Context for web
     * clients and to store the device information models.
     */
    BleManagerTestActivity self = this;

    /**
     * Intent returned when the service is started from the button; it stays null if the button was
     * never pressed, and onDestroy checks it before stopping the service.
     */
    private Intent bleManagerServiceIntent = null;
    /**
     * Service handle. It is set in onCreate from the global binder, replaced when the service
     * connection binds, and cleared on disconnect and in onDestroy.
     */
    private BleService bleManagerService = null;

    public void buttonServiceStartClicked(View view) {
        // Keep the intent so that the stop button and onDestroy can stop the same service and
        // unbind the same connection.
        bleManagerServiceIntent = ServiceUtils.start(this, BleService.class, serviceConnection);

    }

    public void buttonServiceStopClicked(View view) {
        ServiceUtils.stop(this, bleManagerServiceIntent, serviceConnection);
    }

    /**
     * Each click sends one of four alert notifications, chosen by the field i, then advances i.
     * Four clicks cycle through incoming call, missed call, schedule and email; the callbacks only
     * log the resulting error code.
     */
    public void buttonRequestClicked(View view) {
        BleBinder ble = Global.getBle();
        switch (i) {
            case 0:
                ble.requestIncommingCallAlertNotify(new BleCompletionCallback() {
                    @Override
                    public void onComplete(LocalError localError) {
                        LogUtils.d(LogUtils.m() + ":" + localError);
                    }
                });
                break;
            case 1:
                ble.requestMissedCallAlertNotify(new BleCompletionCallback() {
                    @Override
                    public void onComplete(LocalError localError) {
                        LogUtils.d(LogUtils.m() + ":" + localError);
                    }
                });
                break;
            case 2:
                ble.requestScheduleAlertNotify(new BleCompletionCallback() {
                    @Override
                    public void onComplete(LocalError localError) {
                        LogUtils.d(LogUtils.m() + ":" + localError);
                    }
                });
                break;
            case 3:
                ble.requestEmailAlertNotify(new BleCompletionCallback() {
                    @Override
                    public void onComplete(LocalError localError) {
                        LogUtils.d(LogUtils.m() + ":" + localError);
                    }
                });
                break;
        }
        // After case 3, i becomes 4 and is reset to 0, so it stays in the range 0 to 3 that the
        // switch covers.
        i++;
        if (i > 3) i = 0;
    }

    public void buttonTimerClicked(View view) {

    }

    //
    // Activity's life cycle methods
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d("onCreate.");
        super.onCreate(savedInstanceState);
        // The layout must be set before AQuery looks up the button and text view ids below.
        setContentView(R.layout.activity_ble_manager_test);

        aq = new AQuery(this);
        // Click handlers are bound by method name, so renaming the public button methods would
        // break these bindings.
        aq.id(R.id.buttonServiceStart).clicked(this, "buttonServiceStartClicked");
        aq.id(R.id.buttonServiceEnd).clicked(this, "buttonServiceStopClicked");
        aq.id(R.id.buttonRequest).clicked(this, "buttonRequestClicked");
        aq.id(R.id.buttonTimer).clicked(this, "buttonTimerClicked");
        // Take the service from the global binder now, so scan handling can use it even before
        // this activity's own service connection binds.
        bleManagerService = Global.getBle().getBleService();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Entry order here only sets how the menu shows. The action for each entry is chosen by
        // its id in onOptionsItemSelected.
        menu.add(Menu.NONE, MENU_ID_MENU_01, Menu.NONE, "scanPeripherals");
        menu.add(Menu.NONE, MENU_ID_MENU_02, Menu.NONE, "readEventMarker");
        menu.add(Menu.NONE, MENU_ID_MENU_03, Menu.NONE, "SimpleSummary");
        menu.add(Menu.NONE, MENU_ID_MENU_04, Menu.NONE, "requestGetBatteryLevel");
        menu.add(Menu.NONE, MENU_ID_MENU_05, Menu.NONE, "ManualSleepSetting");
        menu.add(Menu.NONE, MENU_ID_MENU_06, Menu.NONE, "PhysicalFitness");
        menu.add(Menu.NONE, MENU_ID_MENU_07, Menu.NONE, "HardwareInformation,FirmwareInformation,ProductInformation");
        menu.add(Menu.NONE, MENU_ID_MENU_08, Menu.NONE, "MeasurementSummary,MeasurementLog");
        menu.add(Menu.NONE, MENU_ID_MENU_09, Menu.NONE, "SleepSummary");
        menu.add(Menu.NONE, MENU_ID_MENU_10, Menu.NONE, "ExerciseSummary");
        // The base class may add its own items after these ten.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Measurement, sleep and exercise transfer stay disabled until the device information
        // entry has stored a product model. The measurement and exercise uploads also use the
        // hardware and firmware models that the same chain stores.
        boolean available = true;
        if (productInformationModel == null) available = false;
        menu.findItem(MENU_ID_MENU_08).setEnabled(available);
        menu.findItem(MENU_ID_MENU_09).setEnabled(available);
        menu.findItem(MENU_ID_MENU_10).setEnabled(available);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case that talks to the device uses this one binder; it is final so the anonymous
        // callbacks can capture it.
        final BleBinder ble = Global.getBle();
        switch (item.getItemId()) {
            // The scan entry consumes the selection and starts nothing.
            case MENU_ID_MENU_01: {
                break;
            }
            case MENU_ID_MENU_02: {
                // Event marker transfer: fetch the index table, read only the first marker, upload
                // it as a one-item record list, and flag it as uploaded on the device.
                ble.requestGetIndexTable(DataClassId.EventMarker, new BleGetIndexTableCallback() {

                    @Override
                    public void onComplete(LocalError localError, DataClassId dataClassID, List<Integer> indexList) {
                        // An empty index table means there are no markers to move, so nothing more
                        // happens.
                        if (indexList.size() > 0) {
                            // 1つだけ取得
                            final int index = indexList.get(0);
                            // EventMarker
                            BleReader reader = new BleReader();
                            reader.readEventMarker(index, new BleReader.EventMarkerCallback() {

                                @Override
                                public void onReadComplete(LocalError localError, DataClassId dataClassID, EventMarkerModel model) {
                                    LogUtils.d(LogUtils.m() + ":" + localError + ":");
                                    // On a read error the marker is neither uploaded nor flagged,
                                    // so it can be tried again later.
                                    if (localError == LocalError.ERROR_NONE) {

                                        SimpleDate date = model.getDate();
                                        SimpleTime time = model.getTime();
                                        model.getTimeZone();

                                        // The deprecated Date constructor counts years from 1900
                                        // and months from zero, hence the two offsets; month 12
                                        // becomes index 11. The model's time zone is read but not
                                        // applied, so the device's local time is used as is.
                                        String dbDateTime = DateTimeConvertHelper.getDbDateTimeRCFString(new Date(date.getYear() - 1900, date.getMonth() - 1, date.getDay(), time.getHour(), time.getMinute(), time.getSecond()));
                                        WebEventMarkerRecordsEntity webEventMarkerRecordsEntity = new WebEventMarkerRecordsEntity();
                                        WebEventMarkerRecordEntity webEventMarkerRecordEntity = new WebEventMarkerRecordEntity();
                                        webEventMarkerRecordEntity.setDaytime(dbDateTime);
                                        webEventMarkerRecordEntity.setPulse((long) model.getPulse());
                                        // The tag is "0" for a stress event and "1" for any other
                                        // event type.
                                        webEventMarkerRecordEntity.setEtag(model.getEvent() == EventType.STRESS ? "0" : "1");
                                        List<WebEventMarkerRecordEntity> items = new ArrayList<WebEventMarkerRecordEntity>();
                                        items.add(webEventMarkerRecordEntity);
                                        // The total is the item count as a string, always "1" here
                                        // because only one marker is sent.
                                        webEventMarkerRecordsEntity.setTotal(String.valueOf(items.size()));
                                        webEventMarkerRecordsEntity.setItems(items);
                                        WebAppEventMarkers webAppEventMarkers = new WebAppEventMarkers(self);
                                        WebResponseEntity response = webAppEventMarkers.storeData(false, webEventMarkerRecordsEntity);
                                        // Status 400 counts as done, like a success, so the marker
                                        // is flagged either way. Any other failure, or a null
                                        // response, leaves the flag unset.
                                        if (response != null && (response.isOk() || response.getStatusCode() == 400)) {
                                            //アップロード済みフラグを設定
                                            ble.requestSetUploadFlag(DataClassId.EventMarker, index, new BleWriteCompletionCallback() {
                                                @Override
                                                public void onComplete(LocalError localError, DataClassId dataClassID) {
                                                    LogUtils.d(LogUtils.m() + ":" + localError.isSuccess());
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
                break;
            }
            case MENU_ID_MENU_03: {
                BleReader reader = new BleReader();
                // Simple summary read: the callback supplies its own buffer and, on success, logs
                // the first three summaries held by the model.
                reader.read(new BleReader.SimpleSummaryCallback() {

                    // Each selection creates a new callback instance, so each read gets a newly
                    // allocated buffer.
                    private ByteBuffer buffer = ByteBuffer.allocate(ID.getDataClassSize());

                    @Override
                    public ByteBuffer getBuffer() {
                        return buffer;
                    }

                    @Override
                    public void onReadComplete(LocalError localError, DataClassId dataClassID, SimpleSummaryModel model) {
                        if (localError.isSuccess()) {
                            LogUtils.d("----");
                            // A fixed count of three summaries is read from the model.
                            for (int i = 0; i < 3; i++) {
                                SimpleSummary summary = model.getSimpleSummary(i);
                                // The full dump is written only for version 0. Any other version
                                // logs the version number alone, because its layout is not decoded
                                // here.
                                if (summary.getVersion() == 0) {
                                    LogUtils.d("version:" + summary.getVersion());
                                    SimpleDate date = summary.getDate();
                                    LogUtils.d("date:" + date.getYear() + "年" + date.getMonth() + "月" + date.getDay() + "日");
                                    // Byte arrays are logged through hexDump, which shows them as
                                    // two-digit hex, twenty bytes to a line.
                                    LogUtils.d("pulses:----\n" + hexDump(summary.getPulses()));
                                    LogUtils.d("trends:----\n" + hexDump(summary.getTrends()));
                                    LogUtils.d("exerciseCalories:----\n" + hexDump(summary.getExerciseCalories()));
                                    LogUtils.d("relaxCalories:----\n" + hexDump(summary.getRelaxCalories()));
                                    LogUtils.d("durations:----\n" + hexDump(summary.getMeasurementDurations()));
                                    LogUtils.d("steps:----\n" + hexDump(summary.getSteps()));
                                    LogUtils.d("distance:" + summary.getDistance());
                                    LogUtils.d("fat burning zone:" + summary.getFatBurningZoneLowerLimit() + " - " + summary.getFatBurningZoneUpperLimit());
                                    // The zone, stress and relax durations are SimpleTime values,
                                    // logged as hours, minutes and seconds.
                                    SimpleTime time;
                                    time = summary.getEasyZoneDuration();
                                    LogUtils.d("easy zone:" + time.getHour() + "時間" + time.getMinute() + "分" + time.getSecond() + "秒");
                                    time = summary.getFatBurningZoneDuration();
                                    LogUtils.d("fat burning zone:" + time.getHour() + "時間" + time.getMinute() + "分" + time.getSecond() + "秒");
                                    time = summary.getAerobicZoneDuration();
                                    LogUtils.d("aerobic zone:" + time.getHour() + "時間" + time.getMinute() + "分" + time.getSecond() + "秒");
                                    time = summary.getNonAerobicZoneDuration();
                                    LogUtils.d("non aerobic zone:" + time.getHour() + "時間" + time.getMinute() + "分" + time.getSecond() + "秒");
                                    time = summary.getMaximumZoneDuration();
                                    LogUtils.d("maximum zone:" + time.getHour() + "時間" + time.getMinute() + "分" + time.getSecond() + "秒");
                                    time = summary.getMentalStressDuration();
                                    LogUtils.d("mental stress:" + time.getHour() + "時間" + time.getMinute() + "分" + time.getSecond() + "秒");
                                    time = summary.getRelaxDuration();
                                    LogUtils.d("relax time:" + time.getHour() + "時間" + time.getMinute() + "分" + time.getSecond() + "秒");
                                    LogUtils.d("----");
                                } else {
                                    LogUtils.d("version:" + summary.getVersion());
                                }
                            }
                        } else {
                            // On failure, log the error's enum name with its code string.
                            LogUtils.d(LogUtils.m() + ":" + localError.name() + "(" + localError.getErrorCoodeString() + ")");
                        }
                    }
                });
                break;
            }
            case MENU_ID_MENU_04: {
                // The battery request needs a binder, so a missing one is treated as a programming
                // error instead of being ignored.
                if (ble == null) throw new BadLogicException();
                ble.requestGetBatteryLevel(new BleReadBatteryLevelCallback() {
                    @Override
                    public void onRead(LocalError localError, int i) {
                        LogUtils.d(LogUtils.m() + ":" + localError.isSuccess() + ":" + i);
                    }
                });
                break;
            }
            case MENU_ID_MENU_05: {
                BleReader reader = new BleReader();
                // Manual sleep setting round trip: read the setting, then write the same model
                // back, logging the progress of the write.
                reader.read(new BleReader.ManualSleepSettingCallback() {
                    @Override
                    public void onReadComplete(LocalError localError, DataClassId dataClassID, final ManualSleepSettingModel model) {
                        LogUtils.d(LogUtils.m() + ":" + localError);
                        // The write is issued whatever the read error was; only the log shows
                        // whether the read succeeded.
                        BleWriter writer = new BleWriter();
                        writer.write(model, new BleWriteProgressCallback() {
                            @Override
                            public void onProgress(LocalError localError, DataClassId dataClassId, int progress, boolean finished) {
                                LogUtils.d(LogUtils.m() + ":" + localError.isSuccess());
                            }
                        });
                    }
                });
                break;
            }
            case MENU_ID_MENU_06: {
                BleReader reader = new BleReader();
                // Physical fitness read; the result is only logged, not stored.
                reader.read(new BleReader.PhysicalFitnessCallback() {
                    @Override
                    public void onReadComplete(LocalError localError, DataClassId dataClassID, PhysicalFitnessModel model) {
                        LogUtils.d(LogUtils.m() + ":" + localError);
                    }
                });
                break;
            }
            case MENU_ID_MENU_07: {
                BleReader reader = new BleReader();
                // Device information chain: read hardware, then firmware, then product
                // information, each read starting in the previous read's callback so that only one
                // request is in flight at a time.
                reader.read(new BleReader.HardwareInformationCallback() {
                    @Override
                    public void onReadComplete(LocalError localError, DataClassId dataClassID, HardwareInformationModel model) {
                        // Stored on the activity because the measurement and exercise uploads read
                        // the serial number from this model.
                        self.hardwareInformationModel = model;
                        LogUtils.d(LogUtils.m() + ":" + localError + ":hardwareInformationModel");
                        BleReader reader = new BleReader();
                        reader.read(new BleReader.FirmwareInformationCallback() {
                            @Override
                            public void onReadComplete(LocalError localError, DataClassId dataClassID, FirmwareInformationModel model) {
                                // The firmware version from this model is sent with the
                                // measurement and exercise uploads.
                                self.firmwareInformationModel = model;
                                LogUtils.d(LogUtils.m() + ":" + localError + ":firmwareInformationModel");
                                BleReader reader = new BleReader();
                                reader.read(new BleReader.ProductInformationCallback() {
                                    @Override
                                    public void onReadComplete(LocalError localError, DataClassId dataClassID, ProductInformationModel model) {
                                        LogUtils.d(LogUtils.m() + ":" + localError);
                                        // Setting the product model is what lets
                                        // onPrepareOptionsMenu enable menu entries eight to ten.
                                        self.productInformationModel = model;
                                        LogUtils.d(LogUtils.m() + ":" + localError + ":productInformationModel");
                                        LogUtils.d(LogUtils.m() + ":" + self.productInformationModel.getProductName());
                                        LogUtils.d(LogUtils.m() + ":" + self.productInformationModel.getModelType());
                                        LogUtils.d(LogUtils.m() + ":" + self.productInformationModel.getLanguage());
                                    }
                                });
                            }
                        });
                    }
                });
                break;
            }
            case MENU_ID_MENU_08: {
                // Measurement transfer: look up the stored measurement indexes and move only the
                // first one.
                ble.requestGetIndexTable(DataClassId.MeasurementSummary, new BleGetIndexTableCallback() {

                    @Override
                    public void onComplete(LocalError localError, DataClassId dataClassID, final List<Integer> indexList) {
                        if (indexList.size() > 0) {
                            moveMeasurement(ble, indexList.get(0));
                        }
                    }
                });
                break;
            }
            case MENU_ID_MENU_09: {
                // Sleep transfer: look up the stored sleep indexes and move only the first one.
                ble.requestGetIndexTable(DataClassId.SleepSummary, new BleGetIndexTableCallback() {

                    @Override
                    public void onComplete(LocalError localError, DataClassId dataClassID, final List<Integer> indexList) {
                        if (indexList.size() > 0) {
                            moveSleepSummary(ble, indexList.get(0));
                        }
                    }
                });
                break;
            }
            case MENU_ID_MENU_10: {
                // Exercise transfer: look up the stored exercise indexes and move only the first
                // one.
                ble.requestGetIndexTable(DataClassId.ExerciseSummary, new BleGetIndexTableCallback() {

                    @Override
                    public void onComplete(LocalError localError, DataClassId dataClassID, final List<Integer> indexList) {
                        if (indexList.size() > 0) {
                            moveExerciseSummary(ble, indexList.get(0));
                        }
                    }
                });
                break;
            }
            default:
                // Any id not handled above goes to the base class, whose result is returned as is.
                return super.onOptionsItemSelected(item);
        }
        // Every handled entry returns true once its request is issued, even though the device work
        // finishes later in callbacks.
        return true;
    }

    /**
     * Device information models filled by the device information chain and read by the upload
     * code; they stay null until that chain has run.
     */
    FirmwareInformationModel firmwareInformationModel;
    HardwareInformationModel hardwareInformationModel;
    ProductInformationModel productInformationModel;
    /**
     * Measurement data held between nested callbacks: the summary, the log read after it, and the
     * log's size from the meta bytes. Both arrays are cleared once copied into the upload buffer.
     */
    byte[] deviceDataMeta;
    byte[] deviceDataLog;

    /**
     * Moves one measurement record. It reads the summary (meta) for the index and asks for the log
     * size. It then reads a log size rounded by getMeasurementLogSize, uploads meta and log joined
     * into one byte array, and flags both data classes as uploaded. Each step starts only from the
     * previous step's success callback.
     */
    protected void moveMeasurement(final BleBinder ble, final Integer index) {
        ble.requestGetDataClass(DataClassId.MeasurementSummary, index, 128, new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError localError, DataClassId dataClassId, byte[] data, boolean finished) {
                LogUtils.d(LogUtils.m() + ":" + localError.isSuccess() + ":" + finished);
                // Only the final progress call with no error moves on; intermediate progress calls
                // just log.
                if (localError.isSuccess() && finished) {
                    // A finished read with no data is treated as an empty record, so it is flagged
                    // as uploaded right away and skipped.
                    if (data == null) {
                        requestSetUploadFlagMeasurement(ble, index);
                        return;
                    } else {
                        deviceDataMeta = data;
                    }

                    // インデックスからデータサイズを取得
                    ble.requestGetDataSize(DataClassId.MeasurementLog, index, new BleGetSizeCallback() {
                        @Override
                        public void onComplete(LocalError localError, DataClassId dataClassID, int size) {
                            LogUtils.d(LogUtils.m() + ":" + localError.isSuccess() + ":" + size);
                            if (localError.isSuccess()) {
                                // A log size of zero or less means there is nothing to upload, so
                                // the record is just flagged.
                                if (size <= 0) {
                                    requestSetUploadFlagMeasurement(ble, index);
                                } else {
                                    // 指定したインデックスのデータを取得
                                    ble.requestGetDataClass(DataClassId.MeasurementLog, index, getMeasurementLogSize(size, deviceDataMeta), new BleReadProgressCallback() {

                                        @Override
                                        public void onProgress(LocalError localError, DataClassId dataClassId, byte[] data, boolean finished) {
                                            LogUtils.d(LogUtils.m() + ":" + localError.isSuccess() + ":" + finished);
                                            if (localError.isSuccess() && finished) {
                                                deviceDataLog = data;

                                                LogUtils.d(LogUtils.m() + ":deviceDataMeta.length:" + deviceDataMeta.length + ":deviceDataLog.length:" + deviceDataLog.length);

                                                // The upload body is the meta bytes followed
                                                // directly by the log bytes, so the buffer is sized
                                                // to hold both.
                                                ByteBuffer byteBuffer = ByteBuffer.allocate(deviceDataMeta.length + deviceDataLog.length);
                                                byteBuffer.put(deviceDataMeta);

                                                // Only meta bytes 9 to 12 are logged; the loop goes
                                                // on to the end of the array but logs nothing past
                                                // index 12.
                                                for (int i = 9; i < deviceDataMeta.length; i++) {
                                                    if (i < 13) {
                                                        LogUtils.d(LogUtils.m() + ":deviceDataMeta[" + i + "]:" + deviceDataMeta[i]);
                                                    }
                                                }
                                                deviceDataMeta = null;

                                                // Logs every fourth log byte below index 40, which
                                                // is ten values (0, 4, ..., 36), as a quick check of
                                                // the data.
                                                for (int i = 0; i < deviceDataLog.length; i += 4) {
                                                    if (i < 40) {
                                                        LogUtils.d(LogUtils.m() + ":" + deviceDataLog[i]);
                                                    }
                                                }
                                                byteBuffer.put(deviceDataLog);
                                                deviceDataLog = null;
                                                WebPFPulses client = new WebPFPulses(self);
                                                // The serial number is passed twice and the firmware
                                                // version once, so both models must have been stored
                                                // by the device information chain first.
                                                WebResponseEntity response = client.uploadDeviceData(false, hardwareInformationModel.getSerialNumber(), "1", "1", "1", "0", hardwareInformationModel.getSerialNumber(), firmwareInformationModel.getVersion(), "4.3", "Android", byteBuffer.array());
                                                // As with event markers, success or status 400 leads
                                                // to the flags being set. Other failures leave the
                                                // record on the device to be sent again.
                                                if (response != null && (response.isOk() || response.getStatusCode() == 400)) {
                                                    //アップロード済みフラグを設定
                                                    requestSetUploadFlagMeasurement(ble, index);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Rounds the reported log size down to whole records, using a record width picked by the first
     * meta byte. With size 37, a first byte of 0 gives 36 (width 4) and a first byte of 1 gives 32
     * (width 16). Any other first byte gives 0.
     */
    private long getMeasurementLogSize(Integer size, byte[] meta) {
        long result;
        switch (meta[0]) {
            case 0:
                // Integer division drops the remainder before multiplying back, so the result is
                // never larger than size.
                result = size / 4 * 4;
                break;
            case 1:
                result = size / 16 * 16;
                break;
            default:
                result = 0;
        }
        return result;
    }

    /**
     * Flags the measurement log first, and only in its callback flags the summary, so the two
     * requests never overlap. The summary flag is requested whatever the log flag result was; that
     * result is only logged.
     */
    private void requestSetUploadFlagMeasurement(final BleBinder ble, final Integer index) {
        ble.requestSetUploadFlag(DataClassId.MeasurementLog, index, new BleWriteCompletionCallback() {
            @Override
            public void onComplete(LocalError localError, DataClassId dataClassID) {
                LogUtils.d(LogUtils.m() + ":" + localError.isSuccess());
                ble.requestSetUploadFlag(DataClassId.MeasurementSummary, index, new BleWriteCompletionCallback() {
                    @Override
                    public void onComplete(LocalError localError, DataClassId dataClassID) {
                        LogUtils.d(LogUtils.m() + ":" + localError.isSuccess());
                    }
                });
            }
        });
    }

    /**
     * Moves one sleep record: read the sleep summary data class, parse it, send its start, end and
     * level durations to the web client, then flag the given index as uploaded.
     */
    protected void moveSleepSummary(final BleBinder ble, final Integer index) {
        // This read takes no index; the index given to the method is used only for the upload
        // flag.
        ble.requestGetDataClass(DataClassId.SleepSummary, new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError localError, DataClassId dataClassId, byte[] data, boolean finished) {
                LogUtils.d(LogUtils.m() + ":" + localError.isSuccess());
                if (localError.isSuccess() && finished) {
                    WorkSleepRecordEntity sleepModel = SleepDateParseHelper.parseSleepData(data);
                    // If the parser returns null, nothing is uploaded and the record stays
                    // unflagged.
                    if (sleepModel != null) {

                        WebPFSleepRecords webClient = new WebPFSleepRecords(self);
                        WebResponseEntity response = webClient.storeData(false, sleepModel.getStartDate(), sleepModel.getStartTime(), sleepModel.getEndDate(), sleepModel.getEndTime(), sleepModel.getDurationL1(), sleepModel.getDurationL2(), sleepModel.getDurationL3(), sleepModel.getDurationL4(), sleepModel.getAwakeDuration());
                        // Success or status 400 leads to the flag being set, as in the other
                        // transfers.
                        if (response != null && (response.isOk() || response.getStatusCode() == 400)) {
                            //アップロード済みフラグを設定
                            ble.requestSetUploadFlag(DataClassId.SleepSummary, index, new BleWriteCompletionCallback() {
                                @Override
                                public void onComplete(LocalError localError, DataClassId dataClassID) {
                                    LogUtils.d(LogUtils.m() + ":" + localError.isSuccess());
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Moves one exercise record: read it, log its first twelve bytes as unsigned values, upload
     * the raw bytes with the device serial number and firmware version, and flag it on success.
     */
    protected void moveExerciseSummary(final BleBinder ble, final Integer index) {
        ble.requestGetDataClass(DataClassId.ExerciseSummary, index, 64, new BleReadProgressCallback() {

            @Override
            public void onProgress(LocalError localError, DataClassId dataClassId, byte[] data, boolean finished) {
                LogUtils.d(LogUtils.m() + ":" + localError.isSuccess());
                if (localError.isSuccess() && finished) {
                    for (int i = 0; i < 12; i++) {
                        // The logging loop reads twelve bytes, so a shorter data array would throw
                        // here.
                        LogUtils.d(LogUtils.m() + ":" + BynaryUtils.unsigned(data[i]));
                    }
                    WebPFExerciseRecords client = new WebPFExerciseRecords(self);
                    // Uses the hardware and firmware models stored by the device information
                    // chain, in the same argument layout as the measurement upload.
                    WebResponseEntity response = client.uploadDeviceData(false, hardwareInformationModel.getSerialNumber(), "1", "1", "1", "0", hardwareInformationModel.getSerialNumber(), firmwareInformationModel.getVersion(), "4.3", "Android", data);
                    // Only a success sets the flag here. A 400 response does not, unlike the event
                    // marker, measurement and sleep transfers.
                    if (response != null && response.isOk()) {
                        //アップロード済みフラグを設定
                        ble.requestSetUploadFlag(DataClassId.ExerciseSummary, index, new BleWriteCompletionCallback() {
                            @Override
                            public void onComplete(LocalError localError, DataClassId dataClassID) {
                                LogUtils.d(LogUtils.m() + ":" + localError.isSuccess());
                            }
                        });
                    } else {
                        if (response != null) {
                            switch (response.getStatusCode()) {
                                case 400: {
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    }

                }
            }
        });
    }

    @Override
    protected void onPause() {
        LogUtils.d("onpause. I may be partially or fully invisible");
        super.onPause();
    }


    @Override
    protected void onStop() {
        LogUtils.d("onstop. I am fully invisible");
        super.onStop();
    }

    /**
     * Stops the service only if this activity started it through the button, then drops the
     * service reference.
     */
    @Override
    protected void onDestroy() {
        LogUtils.d("ondestroy. about to be removed");
        super.onDestroy();
        if (bleManagerServiceIntent != null) {
            ServiceUtils.stop(this, bleManagerServiceIntent, serviceConnection);
        }
        bleManagerService = null;
    }

    @Override
    protected void onRestart() {
        LogUtils.d("onRestart. UI controls are there.");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        LogUtils.d("onStart. UI may be partially visible.");
        super.onStart();
    }

    @Override
    protected void onResume() {
        LogUtils.d("onResume. UI fully visible.");
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // should restore state
        LogUtils.d("onRestoreInstanceState. You should restore state");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.d("onSaveInstanceState. You should load up the bundle");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // The logged text says no rotation occurs; the change itself is passed to the base class.
        LogUtils.d(LogUtils.m() + ":No rotation occurs.");
        super.onConfigurationChanged(newConfiguration);
    }
    ////////////////////////////////////////////////
    // logic
    ////////////////////////////////////////////////

    // shows heart rate notifications from the connected peripheral.
    private Observer heartRateObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            // Every notification the service sends reaches this observer, so entries with any
            // other name are ignored before the data is cast.
            final NotificationEntity entity = (NotificationEntity) data;
            if (entity.getName() != NotificationName.BleNotification_HeartRate) return;
            final HeartRateMeasurement hrm = (HeartRateMeasurement) entity.getData();
            if (hrm == null) return; // not yet received.

            // The text view change is posted to the UI thread, since Android views may only be
            // changed there.
            runOnUiThread(new Runnable() {
                public void run() {
                    aq.id(R.id.textViewBleEventCode).text("heart rate:" + hrm.getHeartRate() + ", energy expended:" + hrm.getEnergyExpended());
                }
            });
        }
    };

    /**
     * Keeps bleManagerService in step with the binding: set from the binder when the service
     * connects, cleared when it disconnects.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogUtils.d(LogUtils.m() + ":" + className);
            bleManagerService = ((BleService.BleServiceBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            LogUtils.d(LogUtils.m() + ":" + className);
            bleManagerService = null;
        }
    };

    /**
     * Called for each scan result. The first bonded peripheral seen stops the scan and is
     * connected; a result with no peripheral shows "peripheral not found".
     */
    public void onScan(final ScanPeripheralsResultEntity entity) {
        LogUtils.d(LogUtils.m());
        final Peripheral peripheral = entity.getPeripheral();
        // All handling runs on the UI thread because it changes the text view, and the scan stop
        // and connect calls run there with it.
        runOnUiThread(new Runnable() {
            public void run() {
                if (peripheral != null) {
                    String s = peripheral.getName() + "[" + peripheral.getUuid() + "] : rssi= " + peripheral.getRssi();
                    LogUtils.d(LogUtils.m() + ": found " + s);
                    aq.id(R.id.textViewBleEventCode).text(s);
                    if (peripheral.isBonded()) {
                        // The scan is stopped before connecting, so one bonded peripheral ends the
                        // scan.
                        bleManagerService.stopScan();
                        connectPeripheral(peripheral);
                    }
                } else {
                    LogUtils.d(LogUtils.m() + ": peripheral not found.");
                    aq.id(R.id.textViewBleEventCode).text("peripheral not found");
                }
            }
        });
    }

    /**
     * Does nothing if the service handle is null. On connect it registers heartRateObserver for
     * heart rate notifications, whatever the connection result.
     */
    private void connectPeripheral(final Peripheral peripheral) {
        if (bleManagerService != null) {
            bleManagerService.connectPeripheral(peripheral, new BleConnectCallback() {
                @Override
                public void onConnect(ConnectPeripheralResultEntity entity) {
                    bleManagerService.addObserver(NotificationName.BleNotification_HeartRate, heartRateObserver);
                }
            });
        }
    }

    /**
     * Position in the alert rotation used by buttonRequestClicked, kept between 0 and 3.
     */
    private int i = 0;

    //
    // utilities
    //
    public static String hexDump(byte b[]) {
        if (b == null) {
            return "<null>";
        } else if (b.length == 0) {
            return "<empty>";
        } else {
            StringBuilder sb = new StringBuilder();
            int n = 0;
            // Each byte is widened to a sign-extended int; masking each nibble with 0xf still
            // gives the right digits, so byte -1 prints as "ff".
            for (int v : b) {
                sb.append(Character.forDigit((v >> 4) & 0xf, 16));
                sb.append(Character.forDigit(v & 0xf, 16));
                sb.append(" ");
                // The counter resets after each break, so lines hold 20 bytes, plus a trailing
                // break when the length is a multiple of 20.
                if (++n == 20) {
                    sb.append("\n");
                    n = 0;
                }
            }
            return sb.toString();
        }
    }
}
