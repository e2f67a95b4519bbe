package com.epson.pulsenseview.service.sync;

import android.content.Intent;
import android.os.IBinder;

import com.epson.pulsenseview.BaseIntentService;
import com.epson.pulsenseview.application.BaseAppModel;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterData;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.entity.appmessage.MeterGraphMessage;
import com.epson.pulsenseview.entity.meter.MeterGraphServiceResponseEntity;
import com.epson.pulsenseview.entity.meter.WEDataCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyCalorieEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailySleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyStressEntity;
import com.epson.pulsenseview.entity.meter.WEDataExerciseEntity;
import com.epson.pulsenseview.entity.meter.WEDataSleepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStepEntity;
import com.epson.pulsenseview.entity.meter.WEDataStressEntity;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryParseRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * メーターグラフ用 Web サービスの基底クラス
 */
public abstract class MeterGraphWebService extends BaseIntentService {

    /** UTCのタイムゾーン */
    private static final TimeZone TIME_ZONE_UTC = AppTimeZone.UTC;

    /**
     * 日付ごとに区切ったパルスレコードのリストを保持するための内部クラス
     * 指定したキーの要素リストが無い場合は自動的に生成する
     */
    private class DayByDayPulsesRecords extends HashMap<String, List<WorkPulsesRecordEntity>> {

        @Override
        public List<WorkPulsesRecordEntity> get(Object id) {
            // Any lookup with a String key stores and returns an empty list when the key is
            // missing, so reading also adds the key. A non-String key gets a new list that is not
            // stored.
            List<WorkPulsesRecordEntity> list = super.get(id);

            if (list == null) {
                list = new ArrayList<>();

                if (id instanceof String) {
                    put((String) id, list);
                }
            }

            return list;
        }
    }
    private WEDataDailyStressEntity dailyStressEntity = new WEDataDailyStressEntity();

    private WEDataDailyStepEntity dailyStepEntity = new WEDataDailyStepEntity();

    private WEDataDailyExerciseEntity dailyExerciseEntity = new WEDataDailyExerciseEntity();

    private WEDataDailyCalorieEntity dailyCalorieEntity = new WEDataDailyCalorieEntity();

    private WEDataDailySleepEntity dailySleepEntity = new WEDataDailySleepEntity();

    private WEDataStressEntity stressEntity = new WEDataStressEntity();

    private WEDataStepEntity stepEntity = new WEDataStepEntity();

    private WEDataExerciseEntity exerciseEntity = new WEDataExerciseEntity();

    private WEDataCalorieEntity calorieEntity = new WEDataCalorieEntity();

    private WEDataSleepEntity sleepEntity = new WEDataSleepEntity();

    private Map<String, Date> cacheDate = new HashMap<>();

    /**
     * パルスレコードを時間区切りで区切り、 startTime と endTime を調整する
     *
     * @param pulsesList パルスレコードのリスト
     *
     * @return パルスレコードのリスト
     */
    private List<WorkPulsesRecordEntity> splitHourPulsesRecord(List<WorkPulsesRecordEntity> pulsesList) {
        List<WorkPulsesRecordEntity> correctingList = new ArrayList<>();

        for (WorkPulsesRecordEntity entity : pulsesList) {
            Date startDate = toDate(entity.getStartDate(), entity.getStartTime());
            Date endDate = toDate(entity.getEndDate(), entity.getEndTime());
            long measureSeconds = Math.abs(endDate.getTime() - startDate.getTime());

            boolean minutesZero = (UTCCalendarUtils.getMinute(endDate) == 0) && (UTCCalendarUtils.getSecond(endDate) == 0);

            // An end time exactly on the hour counts as the previous hour. 09:00:00 to 10:00:00 is
            // compared as hour 9 against hour 9 and stays a single record.
            boolean isJustCheckEndTime = (UTCCalendarUtils.getHourOfDay(startDate) == UTCCalendarUtils.getHourOfDay(UTCCalendarUtils.addHour(endDate, minutesZero ? -1 : 0)));
            if (isJustCheckEndTime == true) { // 00:00:00なら1時間前の日時で計測してるかチェック
                // 時間をはみ出していないのでそのまま加える
                correctingList.add(entity);
                continue;
            }
            WorkPulsesRecordEntity postHourEntity = entity.clone();
            WorkPulsesRecordEntity preHourEntity = entity.clone();

            // hourDate is the end time cut down to the start of its hour. This is the boundary
            // where the record is split.
            Date hourDate = UTCCalendarUtils.setMinute(endDate, 0);
            hourDate = UTCCalendarUtils.setSecond(hourDate, 0);
            postHourEntity.setEndDate(toDateString(hourDate));
            postHourEntity.setEndTime(toTimeString(hourDate));
            preHourEntity.setStartDate(toDateString(hourDate));
            preHourEntity.setStartTime(toTimeString(hourDate));

            long sec1 = Math.abs(hourDate.getTime() - startDate.getTime());
            long sec2 = Math.abs(endDate.getTime() - hourDate.getTime());

            // Worked example: 09:50:00 to 10:10:00 gives hourDate 10:00:00, with sec1 and sec2
            // both 600000 ms and rate 0.5. A total of 101 becomes 50 for the earlier piece and 51
            // for the later piece. The values are milliseconds, but only their ratio is used.
            double rate = (double) sec1 / measureSeconds;

            // ここから、sec1 が postHour、sec2 が preHour 用の値になる
            postHourEntity.setTotal((long) (entity.getTotal() * rate));
            // Each later piece is the original minus the truncated earlier share, so the two
            // pieces always add up to the original value. Any rounding remainder goes to the later
            // piece.
            preHourEntity.setTotal(entity.getTotal() - postHourEntity.getTotal());
            postHourEntity.setMeasureDuration(UTCCalendarUtils.differenceSeconds(toDate(postHourEntity.getStartDate(), postHourEntity.getStartTime()), toDate(postHourEntity.getEndDate(), postHourEntity.getEndTime())));
            preHourEntity.setMeasureDuration(UTCCalendarUtils.differenceSeconds(toDate(preHourEntity.getStartDate(), preHourEntity.getStartTime()), toDate(preHourEntity.getEndDate(), preHourEntity.getEndTime())));
            postHourEntity.setExerciseCalorieOut((long) (entity.getExerciseCalorieOut() * rate));
            preHourEntity.setExerciseCalorieOut(entity.getExerciseCalorieOut() - postHourEntity.getExerciseCalorieOut());
            postHourEntity.setTotalCalorieOut((long) (entity.getTotalCalorieOut() * rate));
            preHourEntity.setTotalCalorieOut(entity.getTotalCalorieOut() - postHourEntity.getTotalCalorieOut());
            postHourEntity.setBelowZoneDuration((long) (entity.getBelowZoneDuration() * rate));
            preHourEntity.setBelowZoneDuration(entity.getBelowZoneDuration() - postHourEntity.getBelowZoneDuration());
            postHourEntity.setFatBurnZoneDuration((long) (entity.getFatBurnZoneDuration() * rate));
            preHourEntity.setFatBurnZoneDuration(entity.getFatBurnZoneDuration() - postHourEntity.getFatBurnZoneDuration());
            postHourEntity.setAerobicZoneDuration((long) (entity.getAerobicZoneDuration() * rate));
            preHourEntity.setAerobicZoneDuration(entity.getAerobicZoneDuration() - postHourEntity.getAerobicZoneDuration());
            postHourEntity.setAnaerobicZoneDuration((long) (entity.getAnaerobicZoneDuration() * rate));
            preHourEntity.setAnaerobicZoneDuration(entity.getAnaerobicZoneDuration() - postHourEntity.getAnaerobicZoneDuration());
            postHourEntity.setMaximumZoneDuration((long) (entity.getMaximumZoneDuration() * rate));
            preHourEntity.setMaximumZoneDuration(entity.getMaximumZoneDuration() - postHourEntity.getMaximumZoneDuration());

            postHourEntity.setStep((long) (entity.getStep() * rate));
            preHourEntity.setStep(entity.getStep() - postHourEntity.getStep());
            postHourEntity.setDistance((long) (entity.getDistance() * rate));
            preHourEntity.setDistance(entity.getDistance() - postHourEntity.getDistance());

            postHourEntity.setPhysicalHighStressDuration((long) (entity.getPhysicalHighStressDuration() * rate));
            preHourEntity.setPhysicalHighStressDuration(entity.getPhysicalHighStressDuration() - postHourEntity.getPhysicalHighStressDuration());
            postHourEntity.setPhysicalLowStressDuration((long) (entity.getPhysicalLowStressDuration() * rate));
            preHourEntity.setPhysicalLowStressDuration(entity.getPhysicalLowStressDuration() - postHourEntity.getPhysicalLowStressDuration());
            postHourEntity.setMentalHighStressDuration((long) (entity.getMentalHighStressDuration() * rate));
            preHourEntity.setMentalHighStressDuration(entity.getMentalHighStressDuration() - postHourEntity.getMentalHighStressDuration());
            postHourEntity.setMentalLowStressDuration((long) (entity.getMentalLowStressDuration() * rate));
            preHourEntity.setMentalLowStressDuration(entity.getMentalLowStressDuration() - postHourEntity.getMentalLowStressDuration());

            // sec2 is the length of the later piece, so it decides how many trailing values move
            // to preHourEntity. splitText[0] holds the leading values and splitText[1] the
            // trailing ones.
            String[] splitText = splitStringNumbersList(entity.getPulse(), sec2);
            postHourEntity.setPulse(splitText[0]);
            preHourEntity.setPulse(splitText[1]);
            splitText = splitStringNumbersList(entity.getActivityEstimate(), sec2);
            postHourEntity.setActivityEstimate(splitText[0]);
            preHourEntity.setActivityEstimate(splitText[1]);
            splitText = splitStringNumbersList(entity.getActivityTrend(), sec2);
            postHourEntity.setActivityTrend(splitText[0]);
            preHourEntity.setActivityTrend(splitText[1]);
            splitText = splitStringNumbersList(entity.getPitch(), sec2);
            postHourEntity.setPitch(splitText[0]);
            preHourEntity.setPitch(splitText[1]);

            correctingList.add(postHourEntity);
            correctingList.add(preHourEntity);
        }

        return correctingList;
    }

    private DayByDayPulsesRecords divideDayByDayPulsesRecord(List<WorkPulsesRecordEntity> pulsesList) {
        DayByDayPulsesRecords recordsList = new DayByDayPulsesRecords();

        for (WorkPulsesRecordEntity entity : pulsesList) {
            // Records are grouped only by their start date text. A record that ends on a later
            // date is listed under its start date.
            recordsList.get(entity.getStartDate()).add(entity);
        }

        return recordsList;
    }

    private String[] splitStringNumbersList(String numbersText, long measureSeconds) {
        String[] resultText = new String[2];

        if ((numbersText != null) && (numbersText.isEmpty() == false)) {
            String[] splitText = numbersText.split(",");

            // Divides milliseconds by 4000, which takes one value per 4 seconds, capped at the
            // list length. Example: 600000 ms on a list of 300 values gives 150 trailing values. A
            // span under 4000 ms moves none.
            long splitCount = Math.min(measureSeconds / 4000L, splitText.length);
            long preHourSplitIndex = splitText.length - splitCount;

            StringBuffer preHourText = new StringBuffer();
            StringBuffer postHourText = new StringBuffer();

            for (int i = 0; i < splitText.length; i++) {
                if (i < preHourSplitIndex) {
                    if (preHourText.toString().isEmpty() == false) {
                        preHourText.append(",");
                    }
                    preHourText.append(splitText[i]);
                } else {
                    if (postHourText.toString().isEmpty() == false) {
                        postHourText.append(",");
                    }
                    postHourText.append(splitText[i]);
                }
            }

            // An empty half becomes null, not "". A null or empty input leaves both elements null.
            resultText[0] = preHourText.toString().isEmpty() ? null : preHourText.toString();
            resultText[1] = postHourText.toString().isEmpty() ? null : postHourText.toString();
        }

        return resultText;
    }

    /**
     * パルスレコードのデータが何時のデータかチェックする
     * 【注】指定したパルスレコードは１時間単位でしか比較しない。
     * 　　　　つまり、１時間内の分、秒までは比較しない
     *
     * @param pulseEntity パルスレコード
     *
     * @return 時間（24 時間表記）
     */
    private int classifyPulsesRecordHour(WorkPulsesRecordEntity pulseEntity) {
        // Compares hours in UTC only. Minutes, seconds and the date are ignored.
        Date startDate = toDate(pulseEntity.getStartDate(), pulseEntity.getStartTime());
        return UTCCalendarUtils.getHourOfDay(startDate);
    }

    /**
     * 日時文字列を Date に変換する
     * 同じ日時の Date オブジェクトは生成せず、キャッシュ保持する
     *
     * @param rawDateText 日時
     * @return 日時
     */
    private Date toDate(String rawDateText) {
        // The returned Date instances are shared by every caller that uses the same text, so
        // callers must not change them. Entries are never removed, and the map is not
        // synchronized.
        Date date = cacheDate.get(rawDateText);
        if (date == null) {
            date = DateTimeConvertHelper.getDateFromOriginalFormat(rawDateText, TIME_ZONE_UTC);
            cacheDate.put(rawDateText, date);
        }

        return date;
    }

    private Date toDate(String dateText, String timeText) {
        // The key is the plain concatenation of the date and time text.
        Date date = cacheDate.get(dateText + timeText);
        if (date == null) {
            date = DateTimeConvertHelper.makeDateObject(dateText, timeText, TIME_ZONE_UTC);
            cacheDate.put(dateText + timeText, date);
        }

        return date;
    }

    private String toDateString(Date date) {
        return DateTimeConvertHelper.getDbDateString(date, TIME_ZONE_UTC);
    }

    private String toTimeString(Date date) {
        return DateTimeConvertHelper.getDbTimeString(date, TIME_ZONE_UTC);
    }

    /**
     * 完了時に実行するブロードキャスト
     *
     * @param sendEntity  メーターグラフサービスレスポンス保持用クラス
     * @param meterStatus　メッセージに上書きするメーターデータ（null なら上書きしない）
     */
    private void sendBroadcast(MeterGraphServiceResponseEntity sendEntity, MeterData meterStatus) {

        //Intent作成
        Intent intent = new Intent();
        // A null sendEntity still sends the broadcast, but with no extra data and with no message
        // queued.
        if (sendEntity != null) {
            //メーターグラフサービスレスポンス保持用クラスがnullじゃなければputExtra
            intent.putExtra("METER_GRAPH", sendEntity);

            //メーターグラフサービスレスポンス保持用クラスがnullじゃなければメッセージ作成
            MeterGraphMessage message = new MeterGraphMessage(sendEntity.getRequestEntity().getMeterData(), sendEntity.getMeterStatus(),
                    sendEntity.getRequestEntity().getNumberOfDays(), sendEntity.getPercent(), sendEntity.getRequestEntity().getRequestId(), sendEntity.getLocalError());

            // When meterStatus is given, it replaces the meter data taken from the request in the
            // message.
            if (meterStatus != null) {
                message.setMeterData(meterStatus);
            }
            // Entities are attached only on SUCCESS. A request for exactly one day gets the daily
            // entities, and any other day count gets the period entities held by this service.
            if (message.getMeterStatus() == MeterStatus.SUCCESS) {
                //SUCCESS以外は保持している情報はないのでメッセージに何も追加しない
                if (message.getNumberOfDays() != 1) {
                    //複数日付データ保持
                    //1日分以外のデータはこのサービス内での生成物が保持されているので、
                    //それらのデータをメッセージに保持する
                    message.setCalorieEntity(calorieEntity);
                    message.setExerciseEntity(exerciseEntity);
                    message.setSleepEntity(sleepEntity);
                    message.setStepEntity(stepEntity);
                    message.setStressEntity(stressEntity);
                } else {
                    //一日分データ保持
                    //メッセージのデータに一日分のヒストリデータを設定しておく
                    message.setCalorieEntity(dailyCalorieEntity);
                    message.setExerciseEntity(dailyExerciseEntity);
                    message.setSleepEntity(dailySleepEntity);
                    message.setStepEntity(dailyStepEntity);
                    message.setStressEntity(dailyStressEntity);
                }
            }

            //メッセージキューに入れる
            Global.getMessageQueue().offer(message);
        }
        //Intentにアクションを設定
        intent.setAction("W310_COMMON_ACTION");
        //Intentをブロードキャスト
        sendBroadcast(intent);
    }

    /**
     * パルスデータの時間が 24 時を超えていないか調べ、必要に応じて補正する
     *
     * @param workRecordList 【注意】スレッドセーフではないので、複数から呼び出さないこと
     *
     * @return パルスデータのリスト
     */
    private List<WorkPulsesRecordEntity> correctStartTime(List<WorkPulsesRecordEntity> workRecordList) {
        ArrayList<WorkPulsesRecordEntity> list = new ArrayList<>(workRecordList.size());
        for (WorkPulsesRecordEntity entity : workRecordList) {
            Date start = toDate(entity.getStartDate(), entity.getStartTime());
            Date end = toDate(entity.getEndDate(), entity.getEndTime());

            int startHour = UTCCalendarUtils.getHourOfDay(start);
            int endHour = UTCCalendarUtils.getHourOfDay(end);
            // A negative difference means the record passes midnight. Adding 24 makes 23:50 to
            // 00:10 a difference of 1.
            if ((endHour - startHour) < 0) {
                endHour += 24;
            }

            // The start is moved when the record spans two or more hour changes, or when it
            // crosses one hour change and ends off the hour. Example: 08:30:00 to 10:00:00 gives a
            // difference of 2, so the start becomes 09:30:00.
            if (((endHour - startHour) > 1)
                    || ((endHour != startHour) && ((UTCCalendarUtils.getMinute(end) != 0) || (UTCCalendarUtils.getSecond(end) != 0)))) {
                // Only the start time string is rewritten, never the start date. A record whose
                // moved start would reach hour 24 is therefore left out of the result, not carried
                // to the next day. The entity is changed in place.
                if (++startHour < 24) {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                    // GMT has the same zero offset as the UTC used everywhere else here.
                    timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                    entity.setStartTime(timeFormat.format(UTCCalendarUtils.addHour(start, 1)));
                    list.add(entity);
                }
            } else {
                list.add(entity);
            }
        }

        return list;
    }


    /**
     * 日付をキーにサマリーデータを保持するクラス
     */
    private static class SimpleSummaryMap extends HashMap<String, SimpleSummaryParseRecordEntity> {

        public SimpleSummaryMap(List<SimpleSummaryParseRecordEntity> dataList) {
            for (SimpleSummaryParseRecordEntity entity : dataList) {
                // If two entries share a date, the later one in the list replaces the earlier one.
                put(entity.getDate(), entity);
            }
        }

        public SimpleSummaryParseRecordEntity get(String dateKey) {
            return super.get(dateKey);
        }

    }

    @Override
    public IBinder onBind(Intent arg0) {
        LogUtils.d("onBind");
        return super.onBind(arg0);
    }

    @Override
    public void onCreate() {
        LogUtils.d("onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtils.d("onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d("onStartCommand:function:"+ intent.getStringExtra("function") );
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        LogUtils.d("setIntentRedelivery");
        super.setIntentRedelivery(enabled);
    }


    /**
     * 指定した versionMajor が有効かどうか調べる
     *
     * @param versionMajor メジャーバージョン（0 ～ 255）
     *
     * @return true 有効なバージョンです
     */
    private boolean validateVersion(int versionMajor) {
        // Values outside 0 to 255 are rejected before the version check.
        if ((versionMajor < 0) || (versionMajor > 255)) {
            return false;
        }
        return versionMajor <= 0;
    }

    /**
     * Web APIのスレッドクラス
     * 生成と同時にスレッドを開始する
     */
    private abstract static class WebRequestThread extends Thread {

        private boolean success = false;
        private BaseAppModel model;

        public WebRequestThread() {
            // The thread starts from the base constructor, before a subclass constructor body has
            // run. runnable() must not depend on fields that the subclass constructor assigns.
            start();
        }

        /**
         * 実行したRunnableの戻り値を返す
         *
         * @return 成功した場合true,失敗した場合falseを返す
         */
        public boolean isSuccess() {
            // Returns false until run() has finished, and also when runnable() failed.
            return success;
        }

        public BaseAppModel getModel() {
            return model;
        }

        public void setModel(BaseAppModel model) {
            this.model = model;
        }

        @Override
        public final void run() {
            success = runnable();
        }

        /**
         * 非同期で処理するためのrunnableメソッド
         * @return 成功した場合true
         */
        public abstract boolean runnable();

        /**
         * Web APIのキャンセルをした時のローカルエラーをセットするメソッド
         * @param responseEntity:メーターグラフサービスのレスポンス保管クラス
         * @param localError:エラーの種類
         */
        public void setLocalError(MeterGraphServiceResponseEntity responseEntity, LocalError localError) {
            synchronized (responseEntity) {  // スレッドで共通に使うオブジェクトの中でデータを更新する場合、synchronized ブロックのオブジェクトは同じにしないと効かない
                responseEntity.setMeterStatus(MeterStatus.FAILED);
                responseEntity.setLocalError(localError);
            }
        }

        // モデルにキャンセルを要求する
        private void modelCancel() {
            // Does nothing when no model has been set.
            if (model != null) {
                model.requestCancel();
            }
        }

    }

    /**
     * キャンセル要求のリストを取得するメソッド
     * @return キャンセル対象のリスト
     */
    protected abstract List<String> getCancelRequestList();
}
