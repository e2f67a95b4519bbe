/*
 * Fetches a user's pulse records from the web platform and rebuilds the local work pulses table
 * from them. The request side supplies a GET URL with limit, offset and order placeholders, plus a
 * bearer token. responseProcessing first runs the static parseEntity. That method checks the
 * request code and maps each returned item into a WorkPulsesRecordEntity. It also trims a trailing
 * comma from the four comma-separated series and expands series recorded at cycle 20 into cycle 4
 * by repeating each value five times. The table is then cleared and the list inserted inside one
 * transaction.
 */
package com.epson.pulsenseview.application.WebPFPulsesApp;

import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.HttpMethod;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.entity.webresponse.PulseEntity;
import com.epson.pulsenseview.entity.webresponse.WebPulsesEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.helper.GsonHelper;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkPulsesRecordsModel;

import java.util.ArrayList;
import java.util.List;

public class GetPulse extends EpsonWebRequestSpecImpl implements EpsonWebRequestSpec {

    @Override
    public String getUrl() {        //URLを返す。（limit, offset, order は書式指定子）
        String url = AppConfig.getWebPfHostName();
        url += "/1/wellness/users";
        url += "/" + UserDefault.getUserId();
        url += "/pulses/?limit=%s&offset=%s&order=%s";
        return url;
    }

    @Override
    public HttpMethod getMethod() {  //リクエストメソッドを返す。
        return HttpMethod.GET;
    }

    @Override
    public String getAuthorization() {   //アクセストークンを返す。
        return "Bearer " + UserDefault.getAccessToken();
    }

    @Override
    public void responseProcessing(WebResponseEntity entity) {
        // Parsing runs before the database is opened, so a wrong request code throws
        // BadLogicException without touching the table. An error response or an empty item list
        // yields an empty list, which still clears the table below.
        List<WorkPulsesRecordEntity> recordEntityList = parseEntity(entity);

        Database database = Database.open(true);
        // The delete runs before beginTransaction, so it is not part of the transaction that
        // groups the inserts.
        WorkPulsesRecordsModel.deleteAll(database);
        database.beginTransaction();
        try {
            for(WorkPulsesRecordEntity record: recordEntityList) {
                WorkPulsesRecordsModel.insertOne(database, record);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Static, so the mapping can be used without an instance. Returns a new list that is empty for
     * a failed response, a null parse result or zero items. It throws only when the code is not
     * GET_PULSE.
     */
    public static List<WorkPulsesRecordEntity> parseEntity(WebResponseEntity entity) {
        List<WorkPulsesRecordEntity> recordEntityList = new ArrayList<>();

        // GetPulse で呼び出されたことを確認
        if(entity.getEpsonWebRequestCode() != EpsonWebRequestCode.GET_PULSE) {
            // 期待してないコード
            throw new BadLogicException("期待してないコード:" + entity.getEpsonWebRequestCode());
        }
        // 正常終了時
        if(entity.isOk()) {
            // A null result from GsonHelper is treated the same as an empty item list by the check
            // below.
            WebPulsesEntity response = GsonHelper.fromJson(entity, WebPulsesEntity.class);
            // 正常に終了したが、データが空なら何もしない
            if(response == null || response.getItems() == null || response.getItems().size() <= 0) {
                // 空なので何もしない
            }
            else {
                for (PulseEntity pulse : response.getItems()) {
                    // Every API field is copied one to one before any normalisation, so the string
                    // series below start as the raw server values.
                    WorkPulsesRecordEntity record = new WorkPulsesRecordEntity();
                    record.setStartDate(pulse.getStart_date());
                    record.setStartTime(pulse.getStart_time());
                    record.setEndDate(pulse.getEnd_date());
                    record.setEndTime(pulse.getEnd_time());
                    record.setMeasureMode(pulse.getMeasure_mode());
                    record.setMeasureDuration(pulse.getMeasure_duration());
                    record.setUpperZoneLimit(pulse.getUpper_zone_limit());
                    record.setLowerZoneLimit(pulse.getLower_zone_limit());
                    record.setBase(pulse.getBase());
                    record.setTotal(pulse.getTotal());
                    record.setExerciseCalorieOut(pulse.getExercise_calorie_out());
                    record.setTotalCalorieOut(pulse.getTotal_calorie_out());
                    record.setBelowZoneDuration(pulse.getBelow_zone_duration());
                    record.setFatBurnZoneDuration(pulse.getFat_burn_zone_duration());
                    record.setAerobicZoneDuration(pulse.getAerobic_zone_duration());
                    record.setAnaerobicZoneDuration(pulse.getAnaerobic_zone_duration());
                    record.setMaximumZoneDuration(pulse.getMaximum_zone_duration());
                    record.setStep(pulse.getStep());
                    record.setDistance(pulse.getDistance());
                    record.setPhysicalHighStressDuration(pulse.getPhysical_high_stress_duration());
                    record.setPhysicalLowStressDuration(pulse.getPhysical_low_stress_duration());
                    record.setMentalHighStressDuration(pulse.getMental_high_stress_duration());
                    record.setMentalLowStressDuration(pulse.getMental_low_stress_duration());
                    record.setMeasureCycle(pulse.getMeasure_cycle());
                    record.setPulse(pulse.getPulse());
                    record.setActivityEstimate(pulse.getActivity_estimate());
                    record.setActivityTrend(pulse.getActivity_trend());
                    record.setPitch(pulse.getPitch());
                    record.setTrendMeasureCycle(pulse.getTrend_measure_cycle());

                    //末尾カンマチェック・カンマ除去
                    if(illegalCommaChecker(record.getPulse())) {
                        record.setPulse(illegalCommaRemover(record.getPulse()));
                    }
                    if(illegalCommaChecker(record.getActivityEstimate())) {
                        record.setActivityEstimate(illegalCommaRemover(record.getActivityEstimate()));
                    }
                    if(illegalCommaChecker(record.getActivityTrend())) {
                        record.setActivityTrend(illegalCommaRemover(record.getActivityTrend()));
                    }
                    if(illegalCommaChecker(record.getPitch())) {
                        record.setPitch(illegalCommaRemover(record.getPitch()));
                    }
                    //トレンド測定周期が20の場合、周期を4に設定し、各値を5回繰り返して展開する
                    if(measureCycleChecker(record.getTrendMeasureCycle())) {
                        // Overwriting the trend cycle with 4 here makes the next block's null
                        // check fail, so a record with trend cycle 20 is never expanded twice.
                        record.setTrendMeasureCycle(4L);
                        //データ加工
                        if(record.getActivityEstimate()!=null) {
                            // Passing limit 0 to split discards trailing empty fields. Empty
                            // fields in the middle are kept and repeated like any other value.
                            record.setActivityEstimate(entityConversion(record.getActivityEstimate().split(",", 0)));
                        }
                        if(record.getActivityTrend()!=null) {
                            record.setActivityTrend(entityConversion(record.getActivityTrend().split(",", 0)));
                        }
                        if(record.getPitch()!=null) {
                            record.setPitch(entityConversion(record.getPitch().split(",", 0)));
                        }
                    }
                    //trendMeasureCycleがnullで測定周期が20のレコードは、データの展開のみ行う。
                    if(record.getTrendMeasureCycle()==null && measureCycleChecker(record.getMeasureCycle())) {
                        if(record.getActivityEstimate()!=null) {
                            record.setActivityEstimate(entityConversion(record.getActivityEstimate().split(",", 0)));
                        }
                        if(record.getActivityTrend()!=null) {
                            record.setActivityTrend(entityConversion(record.getActivityTrend().split(",", 0)));
                        }
                        if(record.getPitch()!=null) {
                            record.setPitch(entityConversion(record.getPitch().split(",", 0)));
                        }
                    }
                    // This check must come after the two trend blocks, because the second one
                    // reads the original measure cycle of 20 before it is overwritten with 4 here.
                    // Only the pulse series follows this cycle.
                    if(measureCycleChecker(record.getMeasureCycle())) {
                        record.setMeasureCycle(4L);
                        if(record.getPulse()!=null) {
                            // Example: "60,62" at cycle 20 becomes "60,60,60,60,60,62,62,62,62,62"
                            // at cycle 4.
                            record.setPulse(entityConversion(record.getPulse().split(",", 0)));
                        }
                    }
                    record.setEtag(pulse.getEtag());
                    recordEntityList.add(record);
                }
            }
        }
        //エラーの場合。何もしない。
        else {
            return recordEntityList;
        }

        return recordEntityList;
    }

    //末尾がカンマかどうかをチェックする
    private static boolean illegalCommaChecker(String param) {
        // lastIndexOf finds the final comma, which sits at length-1 only when the string ends with
        // a comma. For example, "1,2," has its comma at index 3 with length 4, so it is true,
        // while "1,2" is false.
        if(param == null || param.length() == 0) {
            return false;
        }
        if(param.lastIndexOf(",")==param.length()-1) {
            return true;
        }
        return false;
    }

    //末尾カンマ除去
    private static String illegalCommaRemover(String param) {
        // Expects a non-empty string, which illegalCommaChecker guarantees for every caller here;
        // exactly one character is removed.
        return param.substring(0, param.length() - 1);
    }

    //LongオブジェクトがNullでなく値が20であるかチェックする
    private static boolean measureCycleChecker(Long param) {
        // The null check guards the unboxing, so a missing cycle simply counts as not 20.
        if(param!=null && param.longValue()==20) {
            return true;
        }
        return false;
    }

    //文字列配列の各要素を5回ずつカンマ区切りで連結して1つのStringで返すメソッド
    private static String entityConversion(String[] param) {
        // Each element is written five times, and a comma follows every copy except the fifth copy
        // of the last element, so the result never ends with a comma. Example: ["3","5"] gives
        // "3,3,3,3,3,5,5,5,5,5", and an empty array gives an empty string. 3600 is only the
        // starting capacity.
        StringBuffer buffin = new StringBuffer(3600);
        for(int i=0; i<param.length; i++) {
            for(int j=0; j<5; j++) {
                if((i>=param.length-1 && j==4)) {
                    //終端の処理
                    buffin.append(param[i]);
                }
                else {
                    buffin.append(param[i]).append(",");
                }
            }
        }
        return buffin.toString();
    }


    @Override
    public String getAccept() {                 //Acceptヘッダーの値を返す。
        return "application/json;charset=utf-8";
    }

    @Override
    public String getContentType() {       //Content-Typeヘッダーの値を返す。
        return null;
    }

}
