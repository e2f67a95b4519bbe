package com.epson.pulsenseview.service.sync;

import com.epson.pulsenseview.BaseIntentService;
import com.epson.pulsenseview.ble.callback.BleGetIndexTableCallback;
import com.epson.pulsenseview.ble.callback.BleGetSizeCallback;
import com.epson.pulsenseview.ble.callback.BleReadProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.constant.EventType;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.model.EventMarkerModel;
import com.epson.pulsenseview.ble.model.SimpleSummary;
import com.epson.pulsenseview.ble.model.SimpleSummaryModel;
import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterData;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceResponseEntity;
import com.epson.pulsenseview.entity.sqlite.SaveEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.EventMarkerDateParseHelper;
import com.epson.pulsenseview.helper.SleepDateParseHelper;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.model.sqlite.CacheEventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSimpleSummaryRecordModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.EventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveEventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.SleepRecordsModel;
import com.epson.pulsenseview.service.upload.CallbackForwarderFactory;
import com.epson.pulsenseview.utility.LogUtils;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for the meter graph services. Each phase of processSimpleSummary sends one BLE request and
 * then polls a flag until the request's callback sets it. The flags, index lists and progress
 * counters are instance fields so those callbacks can write them.
 */
public abstract class MeterGraphWebService extends BaseIntentService {

    // SimpleSummary
    private boolean isSimpleSummarySizeCallback = false;
    private boolean isSimpleSummaryCallback = false;

    // SleepSummary
    private boolean isSleepSummaryIndexCallback = false;
    private List<Integer> sleepSummaryIndexes = null;
    private boolean isSleepSummaryCallback = false;

    // EventMarker
    private boolean isEventMarkerIndexCallback = false;
    private List<Integer> eventMarkerIndexes = null;
    private boolean isEventMarkerCallback = false;

    // 진행률 관련
    private float totalCount = 0;
    private float nowCount = 0;

    // SQLite
    private Database cacheDatabase;

    // callback forwarder factory
    private CallbackForwarderFactory callbackForwarder = new CallbackForwarderFactory();

    /**
     * BLE로부터 SimpleSummary, SleepSummary, EventMarker를 가져와 전처리 한뒤
     * 캐시 DB에 넣는다.
     *
     * @param responseEntity responseEntity
     */
    private MeterGraphServiceResponseEntity processSimpleSummary(MeterGraphServiceResponseEntity responseEntity) {
        TimeMeasurementHelper.start("get.simplesummary"," : processSimpleSummary start");

        // SimpleSummary용 버퍼 생성
        List<SimpleSummaryRecordEntity> simpleSummaryRecordList = new ArrayList<>();

        BleBinder ble = Global.getBle();
        // simpleSummaryRecordList로 들어갈 요일 인덱스를 생성한다.
        int dayCount = 3;
        for (int i = 0; i < dayCount; i++) {
            simpleSummaryRecordList.add(new SimpleSummaryRecordEntity());
        }

        {
            // BLE state is checked again before every request, because the link can drop between
            // phases. When BLE is not ready, the flag is set here so the wait loop below ends at
            // once. A disabled adapter reports BLE_UNAVAILALE. A missing service or no pairing
            // reports BLE_NOT_PAIRED, even when BLE is enabled.
            if (ble.getBleService() == null || ble.isBleEnabled() == false || ble.isPairing() == false) {
                isSimpleSummarySizeCallback = true;
                if (ble.isBleEnabled() == false) {
                    responseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                } else {
                    responseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                }
            } else {
                TimeMeasurementHelper.lap("get.simplesummary"," : get simpleSummary size start");
                // Only a successful size reply adds anything to totalCount. The size value itself
                // is not used.
                ble.requestGetDataSize(
                        DataClassId.SimpleSummary,
                        0,
                        callbackForwarder.create( new BleGetSizeCallback() {

                            @Override
                            public void onComplete(LocalError error, DataClassId id, int size) {
                                if (error == LocalError.ERROR_NONE) {
                                    // The simple summary read is weighted as 30 units. This must
                                    // match the nowCount = 30f set after that read.
                                    totalCount += 30f;
                                } else {
                                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                                }
                                // The error is copied even on success, so the check after the wait
                                // loop sees ERROR_NONE.
                                responseEntity.setLocalError(error);
                                isSimpleSummarySizeCallback = true;
                            }
                        }));
            }

            // Busy-waits on the callback flag in 1 ms steps. An interrupt is only printed, and
            // waiting goes on until the flag is set.
            while (isSimpleSummarySizeCallback == false) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // An error ends the whole sync here. The response carries the error and
            // MeterStatus.FAILED, and nothing has been written to the cache yet.
            if (responseEntity.getLocalError() != LocalError.ERROR_NONE) {
                return responseEntity;
            }

            // percent = 20f/100f*0.2
            responseEntity.setPercent(4);
            sendBroadcast(responseEntity, MeterData.UPLOADING);

            TimeMeasurementHelper.lap("get.simplesummary"," : get simpleSummary size end");
        }

        {
            // indexTable 수신
            if (ble.getBleService() == null || ble.isBleEnabled() == false || ble.isPairing() == false) {
                isSleepSummaryIndexCallback= true;
                if (ble.isBleEnabled() == false) {
                    responseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                } else {
                    responseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                }
            } else {
                    TimeMeasurementHelper.lap("get.simplesummary"," : get sleepsummary index start");
                    ble.requestGetIndexTable(
                            DataClassId.SleepSummary,
                            callbackForwarder.create(new BleGetIndexTableCallback() {

                        @Override
                        public void onComplete(LocalError error, DataClassId id, List<Integer> indexes) {
                            if (error != LocalError.ERROR_NONE) {
                                responseEntity.setMeterStatus(MeterStatus.FAILED);
                            } else {
                                // The list is reset before being assigned. A null or empty index
                                // table leaves it null, and the sleep summary read loop is then
                                // skipped.
                                sleepSummaryIndexes = null;

                                if (indexes != null && indexes.size() > 0) {
                                    sleepSummaryIndexes = indexes;
                                    // Adds one progress unit per sleep summary record to be read.
                                    totalCount += (float) indexes.size();
                                }
                            }
                            responseEntity.setLocalError(error);
                            isSleepSummaryIndexCallback = true;
                        }
                    }));
            }
            while (isSleepSummaryIndexCallback == false) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            TimeMeasurementHelper.lap("get.simplesummary"," : get sleepsummary index end");

            if (responseEntity.getLocalError() != LocalError.ERROR_NONE) {
                return responseEntity;
            }

            // percent = 60f/100f * 0.2
            responseEntity.setPercent(12);
            sendBroadcast(responseEntity, MeterData.UPLOADING);
        }
        // EventMarker는 무조건 불러온다.
        {
            if (ble.getBleService() == null || ble.isBleEnabled() == false || ble.isPairing() == false) {
                isEventMarkerIndexCallback = true;
                if (ble.isBleEnabled() == false) {
                    responseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                } else {
                    responseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                }
            } else {
                TimeMeasurementHelper.lap("get.simplesummary"," : get eventMarker index start");
                ble.requestGetIndexTable(
                        DataClassId.EventMarker,
                        callbackForwarder.create( new BleGetIndexTableCallback() {

                            @Override
                            public void onComplete(LocalError error, DataClassId id, List<Integer> indexes) {
                                if (error != LocalError.ERROR_NONE) {
                                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                                } else {
                                    // Same rule as for sleep summaries: no indexes leaves this
                                    // null, and no event markers are read.
                                    eventMarkerIndexes = null;

                                    if (indexes != null && indexes.size() > 0) {
                                        eventMarkerIndexes = indexes;
                                        totalCount += (float) indexes.size();
                                    }
                                }
                                responseEntity.setLocalError(error);
                                isEventMarkerIndexCallback = true;
                            }
                        }));
            }

            while (isEventMarkerIndexCallback == false) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            TimeMeasurementHelper.lap("get.simplesummary"," : get eventMarker index end");

            if (responseEntity.getLocalError() != LocalError.ERROR_NONE) {
                return responseEntity;
            }

            // percent = 100f/100f * 0.2f
            responseEntity.setPercent(20);
            sendBroadcast(responseEntity, MeterData.UPLOADING);
        }

        // SimpleSummary Read
        {
            if (ble.getBleService() == null || ble.isBleEnabled() == false || ble.isPairing() == false) {
                isSimpleSummaryCallback = true;
                if (ble.isBleEnabled() == false) {
                    responseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                } else {
                    responseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                    responseEntity.setMeterStatus(MeterStatus.FAILED);
                }
            } else {
                TimeMeasurementHelper.lap("get.simplesummary"," : get simpleSummary start");
                (new BleReader()).read(new BleReader.SimpleSummaryCallback() {

                    @Override
                    public void onReadComplete(LocalError error, DataClassId id, SimpleSummaryModel model) {
                        if (error == LocalError.ERROR_NONE) {
                            int dayCount = 0;
                            for (SimpleSummaryRecordEntity simpleSummaryRecord : simpleSummaryRecordList) {
                                // Entity i of the three-entry list takes day i of the model. An
                                // entry whose summary fails validation stays a newly created,
                                // empty entity, and it is still written by replaceAll.
                                SimpleSummary simpleSummary = model.getSimpleSummary(dayCount);
                                // simpleSummary validation (날짜는 버전이 유효할 때만 검사)
                                if (validateVersion(simpleSummary.getVersion())
                                        && validateDate(simpleSummary.getDate())) {
                                    SimpleDate time = simpleSummary.getDate();
                                    long version = simpleSummary.getVersion();
                                    long distance = simpleSummary.getDistance();
                                    long upperZoneLimit = simpleSummary.getFatBurningZoneUpperLimit();
                                    long lowerZoneLimit = simpleSummary.getFatBurningZoneLowerLimit();
                                    long belowZoneDuration = simpleSummary.getEasyZoneDuration().getSecondTime();
                                    long fatBurnZoneDuration = simpleSummary.getFatBurningZoneDuration().getSecondTime();
                                    long aerobicZoneDuration = simpleSummary.getAerobicZoneDuration().getSecondTime();
                                    long anaaerobicZoneDuration = simpleSummary.getNonAerobicZoneDuration().getSecondTime();
                                    long maximumZoneDuration = simpleSummary.getMaximumZoneDuration().getSecondTime();
                                    long mentalHighStressDuration = simpleSummary.getMentalStressDuration().getSecondTime();
                                    long mentalLowStressDuration = simpleSummary.getRelaxDuration().getSecondTime();
                                    byte[] pulse = simpleSummary.getPulses();
                                    byte[] activity = simpleSummary.getTrends();
                                    byte[] exercise = simpleSummary.getExerciseCalories();
                                    byte[] fatburnning = simpleSummary.getRelaxCalories();
                                    byte[] step = simpleSummary.getSteps();
                                    byte[] measureDuration = simpleSummary.getMeasurementDurations();

                                    // basic calory validation 비교 후 0으로 치환한다.
                                    // 총 24시간 데이터
                                    for (int idx = 0; idx < 24; idx++) {
                                        // calory해당번지수, 측정시간 해당번지수
                                        int calory = BinUtils.getUnsignedShort(fatburnning, idx*2);
                                        // Each of the 24 hourly values is an unsigned 16-bit value
                                        // at byte offset idx*2. Hour 5, for example, is read from
                                        // offset 10.
                                        int duration = BinUtils.getUnsignedShort(measureDuration, idx*2);

                                        // 범위를 벗어난 값은 0처리한다.
                                        if (calory < 0 || calory > 41666
                                                || duration < 0 || duration > 3600) {
                                            // If either value of an hour is out of range, both the
                                            // calorie and the duration of that hour are zeroed
                                            // together. The zeroing writes into the same arrays
                                            // that are stored on the record below.
                                            BinUtils.setShort(fatburnning, idx*2, 0);
                                            BinUtils.setShort(measureDuration, idx*2, 0);
                                        }
                                    }

                                    // Entity에 채운다. 나중에 마지막 단계에서 DB에 넣는다.
                                    simpleSummaryRecord.setDate(time.toString());
                                    simpleSummaryRecord.setFormatVersion(version);
                                    simpleSummaryRecord.setDistance(distance);
                                    simpleSummaryRecord.setUpperZoneLimit(upperZoneLimit);
                                    simpleSummaryRecord.setLowerZoneLimit(lowerZoneLimit);
                                    simpleSummaryRecord.setBelowZoneDuration(belowZoneDuration);
                                    simpleSummaryRecord.setFatBurnZoneDuration(fatBurnZoneDuration);
                                    simpleSummaryRecord.setAerobicZoneDuration(aerobicZoneDuration);
                                    simpleSummaryRecord.setAnaaerobicZoneDuration(anaaerobicZoneDuration);
                                    simpleSummaryRecord.setMaximumZoneDuration(maximumZoneDuration);
                                    simpleSummaryRecord.setMentalHighStressDuration(mentalHighStressDuration);
                                    simpleSummaryRecord.setMentalLowStressDuration(mentalLowStressDuration);
                                    simpleSummaryRecord.setPulse(pulse);
                                    simpleSummaryRecord.setActivityTrend(activity);
                                    simpleSummaryRecord.setExerciseCalorieOut(exercise);
                                    simpleSummaryRecord.setStaticCalorieOut(fatburnning);
                                    simpleSummaryRecord.setStep(step);
                                    simpleSummaryRecord.setMeasureDuration(measureDuration);

                                    LogUtils.d("MeterGraphWebService#processSimpleSummary find SimpleSummary " + time.toString());
                                }
                                ++dayCount;
                            }

                            // This is an assignment, not an increment, so after this read progress
                            // is exactly the 30 units added for the size request.
                            nowCount = 30f;
                        } else {
                            responseEntity.setMeterStatus(MeterStatus.FAILED);
                        }
                        responseEntity.setLocalError(error);
                        isSimpleSummaryCallback = true;
                    }

                    // BleReader fills this buffer through getBuffer. It is sized to the
                    // SimpleSummary data class.
                    private ByteBuffer buffer = ByteBuffer.allocate(BleReader.SimpleSummaryCallback.ID.getDataClassSize());

                    @Override
                    public ByteBuffer getBuffer() {
                        return buffer;
                    }
                });
            }

            // 콜백 대기
            while (isSimpleSummaryCallback == false) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            TimeMeasurementHelper.lap("get.simplesummary"," : get simpleSummary end");

            // Returning here skips replaceAll, so a failed read leaves the cached simple summaries
            // as they were.
            if (responseEntity.getLocalError() != LocalError.ERROR_NONE) {
                return responseEntity;
            }

            // simpleSummary가 끝난시점에서 넣는다.
            CacheSimpleSummaryRecordModel.replaceAll(cacheDatabase, simpleSummaryRecordList);

            // Maps the units done onto the remaining 80 percent. With a total of 40, 30/40*80 + 20
            // gives 80. After every sleep and event record is read, 40/40*80 + 20 gives 100.
            responseEntity.setPercent((int) Math.floor(nowCount/totalCount * 80f) + 20);
            sendBroadcast(responseEntity, MeterData.UPLOADING);
        }

        // SleepSummary Read
        {
            // 인덱스 리스트 갯수만큼 반복시킨다.
            if( sleepSummaryIndexes != null)
            {
                TimeMeasurementHelper.lap("get.simplesummary"," : get sleepsummary start");

                for (Integer sleepSummaryIndex : sleepSummaryIndexes) {
                    // sleepdata 읽은 다음
                    isSleepSummaryCallback = false;

                    // A fresh buffer per index, sized to one SleepSummary record. It is filled
                    // chunk by chunk in onProgress.
                    final ByteBuffer sleepSummary = ByteBuffer.allocate(
                            DataClassId.SleepSummary.getDataClassSize());

                    if (ble.getBleService() == null || ble.isBleEnabled() == false || ble.isPairing() == false) {
                        isSleepSummaryCallback = true;
                        if (ble.isBleEnabled() == false) {
                            responseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                            responseEntity.setMeterStatus(MeterStatus.FAILED);
                        } else {
                            responseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                            responseEntity.setMeterStatus(MeterStatus.FAILED);
                        }
                    } else {
                        ble.requestGetDataClass(
                                DataClassId.SleepSummary,
                                sleepSummaryIndex,
                                DataClassId.SleepSummary.getDataClassSize(),
                                callbackForwarder.create( new BleReadProgressCallback() {

                                    @Override
                                    public void onProgress(LocalError error, DataClassId id, byte[] data, boolean isCompleted) {
                                        if (error.isSuccess() == true) {
                                            // Chunks are appended in arrival order. If the chunks
                                            // together exceed the data class size, ByteBuffer.put
                                            // throws BufferOverflowException.
                                            sleepSummary.put(data);
                                        } else {
                                            // On any failed chunk the wait ends at once. The loop
                                            // then returns the error, and the remaining indexes
                                            // are not read.
                                            responseEntity.setLocalError(error);
                                            responseEntity.setMeterStatus(MeterStatus.FAILED);
                                            isSleepSummaryCallback = true;
                                        }

                                        // Only the final chunk triggers parsing and saving.
                                        // Earlier successful chunks leave the flag false, so the
                                        // caller keeps waiting.
                                        if (error.isSuccess() == true && isCompleted == true) {
                                            WorkSleepRecordEntity workSleepRecordEntity =
                                                    SleepDateParseHelper.parseSleepData(sleepSummary.array());

                                            // The etag is built only from the record's start and
                                            // end date and time. It is then passed to
                                            // insertOrIgnore.
                                            String etag =
                                                    SleepRecordsModel.generateDummyETag(
                                                            workSleepRecordEntity.getStartDate(),
                                                            workSleepRecordEntity.getStartTime(),
                                                            workSleepRecordEntity.getEndDate(),
                                                            workSleepRecordEntity.getEndTime()
                                                    );

                                            workSleepRecordEntity.setEtag(etag);
                                            CacheSleepRecordsModel.insertOrIgnore(cacheDatabase,workSleepRecordEntity);

                                            // One unit per stored sleep record. Progress is
                                            // broadcast from the callback, before the wait loop
                                            // returns.
                                            nowCount += 1f;
                                            responseEntity.setPercent( (int) Math.floor(nowCount/totalCount * 80f) + 20 );
                                            sendBroadcast(responseEntity, MeterData.UPLOADING);

                                            isSleepSummaryCallback = true;
                                        }
                                    }
                                }));
                    }

                    // 콜백 대기
                    while (isSleepSummaryCallback == false) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A failed record stops the loop. Sleep records already inserted for earlier
                    // indexes stay in the cache.
                    if (responseEntity.getLocalError() != LocalError.ERROR_NONE) {
                        return responseEntity;
                    }
                }
            }

            TimeMeasurementHelper.lap("get.simplesummary"," : get sleepsummary end");
        }

        // EventMarker Read
        {
            // The save table is cleared on every run, before any marker is read. It ends up
            // holding only the markers read now, or nothing when the device has no event markers.
            SaveEventMarkerRecordsModel.deleteAll(this.cacheDatabase);

            if( eventMarkerIndexes != null)
            {
                TimeMeasurementHelper.lap("get.simplesummary"," : get eventMarker start");

                for (final Integer eventMarkerIndex : eventMarkerIndexes) {
                    // eventMarker 읽는다.
                    isEventMarkerCallback = false;

                    if (ble.getBleService() == null || ble.isBleEnabled() == false || ble.isPairing() == false) {
                        isEventMarkerCallback = true;
                        if (ble.isBleEnabled() == false) {
                            responseEntity.setLocalError(LocalError.BLE_UNAVAILALE);
                            responseEntity.setMeterStatus(MeterStatus.FAILED);
                        } else {
                            responseEntity.setLocalError(LocalError.BLE_NOT_PAIRED);
                            responseEntity.setMeterStatus(MeterStatus.FAILED);
                        }
                    } else {
                        (new BleReader()).readEventMarker(
                                eventMarkerIndex,
                                callbackForwarder.create( new BleReader.EventMarkerCallback() {

                                    @Override
                                    public void onReadComplete(LocalError error, DataClassId id, EventMarkerModel model) {
                                        if (error == LocalError.ERROR_NONE) {
                                            // Event 읽은다음
                                            String daytime = EventMarkerDateParseHelper.getDateString(model);

                                            // flow1. saveEventDB에 일단 넣는다.
                                            SaveEventMarkerRecordEntity saveEventMarkerRecordEntity = new SaveEventMarkerRecordEntity();
                                            // STRESS is stored as "0". Every other event type is
                                            // stored as "1". The same mapping is used for the work
                                            // entity below.
                                            String status = model.getEvent() == EventType.STRESS ? "0" : "1";
                                            saveEventMarkerRecordEntity.setDataIndex((long)eventMarkerIndex);
                                            saveEventMarkerRecordEntity.setDaytime(daytime);
                                            saveEventMarkerRecordEntity.setPulse((long)model.getPulse());
                                            saveEventMarkerRecordEntity.setStatus(status);
                                            // The save table keeps the device data index of each
                                            // marker.
                                            SaveEventMarkerRecordsModel.replaceOne(cacheDatabase, saveEventMarkerRecordEntity);

                                            // flow2. DB에 넣는다. eventmarker DB이다.
                                            WorkEventMarkerRecordEntity workEventMarkerRecordEntity = new WorkEventMarkerRecordEntity();
                                            // The cache table is keyed by an etag made from the
                                            // daytime string only, and has no data index.
                                            workEventMarkerRecordEntity.setEtag(EventMarkerRecordsModel.generateDummyETag(daytime));
                                            workEventMarkerRecordEntity.setDaytime(daytime);
                                            workEventMarkerRecordEntity.setPulse((long)model.getPulse());
                                            workEventMarkerRecordEntity.setStatus(model.getEvent() == EventType.STRESS ? "0" : "1");
                                            CacheEventMarkerRecordsModel.insertOrIgnore(cacheDatabase, workEventMarkerRecordEntity);

                                            // One unit per stored event marker. Together with the
                                            // sleep records this brings nowCount up to totalCount
                                            // once every read succeeds.
                                            nowCount += 1f;
                                            responseEntity.setPercent( (int) Math.floor(nowCount/totalCount * 80f) + 20 );
                                            sendBroadcast(responseEntity, MeterData.UPLOADING);

                                            isEventMarkerCallback = true;
                                        } else {
                                            // Setting the flag on failure as well keeps the wait
                                            // loop from spinning forever.
                                            responseEntity.setLocalError(error);
                                            responseEntity.setMeterStatus(MeterStatus.FAILED);
                                            isEventMarkerCallback = true;
                                        }

                                    }
                                }));
                    }

                    // 콜백 대기
                    while (isEventMarkerCallback == false) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Markers already stored for earlier indexes stay in both tables when a later
                    // read fails.
                    if (responseEntity.getLocalError() != LocalError.ERROR_NONE) {
                        return responseEntity;
                    }
                }
            }

            TimeMeasurementHelper.lap("get.simplesummary"," : get eventMarker end");
        }

        MeterGraphServiceResponseEntity finalReturnResponseEntity;

        // 요청 Day가 1일 일때
        if (responseEntity.getRequestEntity().getNumberOfDays() == 1l) {
            finalReturnResponseEntity = processCacheOneDay(responseEntity);
        }
        // 2일이상
        else {
            finalReturnResponseEntity = processCacheDays(responseEntity);
        }

        // 100 is set on whichever entity the cache step returns. This happens after the step
        // returns and does not depend on its outcome.
        finalReturnResponseEntity.setPercent(100);

        TimeMeasurementHelper.lap("get.simplesummary"," : processSimpleSummary end");

        return finalReturnResponseEntity;
    }

}
