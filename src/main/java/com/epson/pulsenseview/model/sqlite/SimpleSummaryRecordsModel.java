/*
 * Table-agnostic helpers for daily summary tables, whose name each caller supplies. Every write
 * here runs inside its own transaction. Reads fetch raw SimpleSummaryRecordEntity rows and hand
 * them to parseEntity. parseEntity unpacks the byte-array columns into a 24×6 grid of ten-minute
 * pulse and activity-trend slots and into 24 hourly calorie, step and measure-duration values, and
 * it also works out the daily totals. deleteExpiration drops rows whose updated_at falls more than
 * six months before the current date.
 */
package com.epson.pulsenseview.model.sqlite;

import android.content.ContentValues;
import android.util.Log;

import com.epson.pulsenseview.constant.ActivityTrend;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryParseRecordEntity;
import com.epson.pulsenseview.entity.sqlite.SimpleSummaryRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.SQLiteHelper;
import com.epson.pulsenseview.utility.BynaryUtils;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SimpleSummaryRecordsModel {
    /**
     * サマリー表示機能　一時間あたりの10分単位データ数
     */
    private static final int ONE_HOUR_TEN_MIN = 6;
    /**
     * サマリー表示機能　一日の時間
     */
    private static final int ONE_DAY_ONE_HOUR = 24;
    /**
     * サマリー表示機能　脈拍数と活動強度の一日のデータ数
     */
    private static final int PULSE_AND_ACTIVITY_TREND_ONE_DAY = 144;
    /**
     * サマリー表示機能　有効期限（現在日時を起点に６ヶ月）
     */
    private static final int MONTH_OF_VALIDITY = 6;

    //テーブルから対象レコードを取得する
    protected static List<SimpleSummaryParseRecordEntity> select
            (Database db, String startDate, String endDate, String tbName) {
        // Both bounds are inclusive and are bound as parameters. SQLite compares them with the
        // stored date values, so startDate and endDate need the same format as the date column.
        String query = "SELECT * FROM " + tbName + " WHERE date >= ? AND date <= ?";
        List<SimpleSummaryRecordEntity> list = db.query(SimpleSummaryRecordEntity.class, query, startDate, endDate);
        return parseEntity(db, tbName, list);
    }

    //テーブルから対象レコードを取得する
    protected static List<SimpleSummaryParseRecordEntity> selectAll(Database db, String tbName) {
        // Rows are unpacked the same way as in select, only without a date filter.
        String query = "SELECT * FROM " + tbName;
        List<SimpleSummaryRecordEntity> list = db.query(SimpleSummaryRecordEntity.class, query);
        return parseEntity(db, tbName, list);
    }

    //テーブルから全レコード削除する
    protected static void deleteAll(Database db, String tbName) {
        String query = "DELETE FROM " + tbName;
        // The commit happens only if setTransactionSuccessful is reached. If execute throws, the
        // finally block ends the transaction unmarked and the delete is rolled back.
        db.beginTransaction();
        try {
            //削除処理
            db.execute(query);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //テーブルから指定したレコードを削除する
    //一定の有効期限が切れた時間を削除する
    protected static void deleteExpiration(Database db, String tbName) {
        // The cutoff is the current date moved back MONTH_OF_VALIDITY months. Run on the 15th of a
        // month, it becomes the 15th six months earlier.
        String keepDate = DateTimeConvertHelper.getDbDateString(
                CalendarUtils.addMonth
                (new Date(), -MONTH_OF_VALIDITY));
        // date() on both sides compares only the calendar day, so a row updated on the cutoff day
        // survives and only strictly earlier days are removed.
        String query = "DELETE FROM " + tbName + " WHERE date(updated_at) < date(?)";
        db.beginTransaction();
        try {
            //削除処理
            db.execute(query, keepDate);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //テーブルに指定したレコードを挿入する
    protected static void insertOne(Database db, SimpleSummaryRecordEntity entity, String tbName) {
        // ContentValues are built before the transaction begins, so a failure there never opens a
        // transaction.
        ContentValues values = SQLiteHelper.createContentValues(db, tbName, entity);
        db.beginTransaction();
        try {
            db.insert(tbName, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //テーブルにレコードを挿入し、同じ日付のレコードが既にある時は更新する
    protected static void insertOrUpdateOne(Database db, SimpleSummaryRecordEntity entity, String tbName) {
        // If the insert throws a constraint exception, the row is written over the existing one
        // that has the same date. The transaction is still marked successful, so the update
        // commits. Any other exception skips setTransactionSuccessful and rolls back.
        db.beginTransaction();
        try {
            ContentValues values = SQLiteHelper.createContentValues(db, tbName, entity);
            try {
                db.insert(tbName, null, values);
            } catch (android.database.sqlite.SQLiteConstraintException e) {
                db.update(tbName, values, "date = ?", new String[]{entity.getDate()});
            } catch (net.sqlcipher.database.SQLiteConstraintException e) {
                db.update(tbName, values, "date = ?", new String[]{entity.getDate()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //テーブルにレコードを挿入し、制約違反の時は無視する
    protected static void insertOrIgnore(Database db, SimpleSummaryRecordEntity entity, String tbName) {
        // A constraint conflict is only logged at verbose level, and the transaction still commits
        // with nothing inserted. Other exceptions propagate and roll back.
        db.beginTransaction();
        try {
            ContentValues values = SQLiteHelper.createContentValues(db, tbName, entity);
            try {
                db.insert(tbName, null, values);
            } catch (android.database.sqlite.SQLiteConstraintException e) {
                Log.v("insertOrIgnore", "Insert failure. android.database.sqlite.SQLiteConstraintException");
            } catch (net.sqlcipher.database.SQLiteConstraintException e) {
                Log.v("insertOrIgnore", "Insert failure. net.sqlcipher.database.SQLiteConstraintException");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //テーブルから指定したレコードを入れ替える
    protected static void replaceOne(Database db, SimpleSummaryRecordEntity entity, String tbName) {
        // This is the same transaction pattern as insertOne, but conflicts are handled by
        // db.replace and not by catching exceptions.
        ContentValues values = SQLiteHelper.createContentValues(db, tbName, entity);
        db.beginTransaction();
        try {
            db.replace(tbName, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //DBのレコードを時間ごとのデータに展開したEntityに変換する
    private static List<SimpleSummaryParseRecordEntity> parseEntity(
            Database db, String tbName, List<SimpleSummaryRecordEntity> list) {
        // Each read builds a fresh list. Its order follows the order of the rows in the query
        // result.
        List<SimpleSummaryParseRecordEntity> parseList = new ArrayList<>();
        parseList.clear();
        ByteBuffer ec;
        ByteBuffer sc;
        ByteBuffer st;
        ByteBuffer md;
        long ecSum;
        long scSum;
        long stSum;
        long mdSum;
        for (SimpleSummaryRecordEntity simpleEntity : list) {
            SimpleSummaryParseRecordEntity entity = new SimpleSummaryParseRecordEntity();
            // Scalar columns are copied unchanged. Only the packed byte columns below are
            // transformed.
            entity.set_id(simpleEntity.get_id());
            entity.setDate(simpleEntity.getDate());
            entity.setFormatVersion(simpleEntity.getFormatVersion());
            entity.setDistance(simpleEntity.getDistance());
            entity.setUpperZoneLimit(simpleEntity.getUpperZoneLimit());
            entity.setLowerZoneLimit(simpleEntity.getLowerZoneLimit());
            entity.setBelowZoneDuration(simpleEntity.getBelowZoneDuration());
            entity.setFatBurnZoneDuration(simpleEntity.getFatBurnZoneDuration());
            entity.setAerobicZoneDuration(simpleEntity.getAerobicZoneDuration());
            entity.setAnaaerobicZoneDuration(simpleEntity.getAnaaerobicZoneDuration());
            entity.setMaximumZoneDuration(simpleEntity.getMaximumZoneDuration());
            entity.setMentalHighStressDuration(simpleEntity.getMentalHighStressDuration());
            entity.setMentalLowStressDuration(simpleEntity.getMentalLowStressDuration());

            //Mapデータ部のインスタンス
            Long[][] pulses = new Long[ONE_DAY_ONE_HOUR][ONE_HOUR_TEN_MIN];
            String[][] activityTrends = new String[ONE_DAY_ONE_HOUR][ONE_HOUR_TEN_MIN];
            Long[] exerciseCalorieOuts = new Long[ONE_DAY_ONE_HOUR];
            Long[] staticCalorieOuts = new Long[ONE_DAY_ONE_HOUR];
            Long[] steps = new Long[ONE_DAY_ONE_HOUR];
            Long[] measureDurations = new Long[ONE_DAY_ONE_HOUR];

            //一時間単位の時間データはbyteデータだったため、バイナリで読み取る
            if (simpleEntity.getExerciseCalorieOut() == null) continue;
            // Each hourly value is a two-byte little-endian integer; for example, bytes 0x2C, 0x01
            // read as 0x012C = 300. Each buffer's position moves forward with every getShort.
            ec = ByteBuffer.wrap(simpleEntity.getExerciseCalorieOut()).order(ByteOrder.LITTLE_ENDIAN);
            sc = ByteBuffer.wrap(simpleEntity.getStaticCalorieOut()).order(ByteOrder.LITTLE_ENDIAN);
            st = ByteBuffer.wrap(simpleEntity.getStep()).order(ByteOrder.LITTLE_ENDIAN);
            md = ByteBuffer.wrap(simpleEntity.getMeasureDuration()).order(ByteOrder.LITTLE_ENDIAN);

            //10分置きである一日の時間データとしてをデータ格納
            int row = 0;
            int column = 0;
            for (int i = 0; i < PULSE_AND_ACTIVITY_TREND_ONE_DAY; i++) {
                // Slots past the end of the pulse array are filled with 255. A short or empty
                // array still fills all 144 cells.
                if (simpleEntity.getPulse().length > 0 && simpleEntity.getPulse().length > i) {
                    pulses[row][column] = (long) BynaryUtils.unsigned(simpleEntity.getPulse()[i]);
                } else {
                    pulses[row][column] = 255L;
                }
                if (simpleEntity.getActivityTrend().length > 0 && simpleEntity.getActivityTrend().length > i) {
                    int trendIndex = BynaryUtils.unsigned(simpleEntity.getActivityTrend()[i]);
                    // Trend codes greater than the numeric value of PHYSICAL_STRESS become an
                    // empty string, as do slots past the array's end. Codes up to and including
                    // that value are stored as decimal text.
                    if (trendIndex > Integer.parseInt(ActivityTrend.PHYSICAL_STRESS.getValue())) {
                        activityTrends[row][column] = "";
                    } else {
                        activityTrends[row][column] = String.valueOf(trendIndex);
                    }
                } else {
                    activityTrends[row][column] = "";
                }
                // When column reaches 6, the walk moves to the next row. After slot 143, row is 24
                // and is not used again.
                column = column + 1;
                if (column % ONE_HOUR_TEN_MIN == 0) {
                    row = row + 1;
                    column = 0;
                }
            }

            ecSum = 0;
            scSum = 0;
            stSum = 0;
            mdSum = 0;
            //一時間単位のデータを格納
            for (int i = 0; i < ONE_DAY_ONE_HOUR; i++) {
                // Each hour uses two bytes, so an array of 10 bytes covers hours 0–4 and hours
                // 5–23 are set to 0. An odd trailing byte is never read. getShort only runs when
                // this guard passes, so reads stay in hour order.
                if (simpleEntity.getExerciseCalorieOut().length > 0 &&
                        simpleEntity.getExerciseCalorieOut().length / 2 > i) {
                    /* 0.1kcal単位の値を10で割り、小数を切り捨てる */
                    long t = BynaryUtils.unsigned(ec.getShort());
                    exerciseCalorieOuts[i] = t / 10;
                    ecSum = ecSum + t;
                } else {
                    exerciseCalorieOuts[i] = 0L;
                }
                if (simpleEntity.getStaticCalorieOut().length > 0 &&
                        simpleEntity.getStaticCalorieOut().length / 2 > i) {
                    /* 0.1kcal単位の値を10で割り、小数を切り捨てる */
                    long t = BynaryUtils.unsigned(sc.getShort());
                    staticCalorieOuts[i] = t / 10;
                    scSum = scSum + t;
                } else {
                    staticCalorieOuts[i] = 0L;
                }
                if (simpleEntity.getStep().length > 0 &&
                        simpleEntity.getStep().length / 2 > i) {
                    // Steps are stored and summed as read, with no scaling.
                    steps[i] = (long) BynaryUtils.unsigned(st.getShort());
                    stSum = stSum + steps[i];
                } else {
                    steps[i] = 0L;
                }
                if (simpleEntity.getMeasureDuration().length > 0 &&
                        simpleEntity.getMeasureDuration().length / 2 > i) {
                    // Measure durations are also taken unscaled, and their total is the plain sum
                    // of the 24 values.
                    measureDurations[i] = (long) BynaryUtils.unsigned(md.getShort());
                    mdSum = mdSum + measureDurations[i];
                } else {
                    measureDurations[i] = 0L;
                }
            }
            entity.setPulses(pulses);
            entity.setActivityTrends(activityTrends);
            entity.setExerciseCalorieOuts(exerciseCalorieOuts);
            entity.setStaticCalorieOuts(staticCalorieOuts);
            entity.setSteps(steps);
            entity.setMeasureDurations(measureDurations);
            /* 0.1kcal単位の合計を10で割り、小数を切り捨てる */
            entity.setTotalExerciseCalorieOut(ecSum / 10);//運動消費カロリー
            entity.setTotalStaticCalorieOut(scSum / 10);//基礎代謝カロリー;
            entity.setTotalStep(stSum);//歩数
            entity.setTotalMeasureDuration(mdSum);//脈測定時間;
            parseList.add(entity);
        }
        return parseList;
    }
}
