/*
 * Wraps the Fitness history and sessions clients in blocking calls that read, insert and delete
 * fitness data. Each operation builds a request and gets its client from the context and a
 * signed-in account, which is resolved once and then cached. It then waits on the returned task
 * with Tasks.await, holding the calling thread until the task ends. Exceptions from waiting are
 * printed and swallowed. Writes and deletes turn the task outcome into a Status of SUCCESS or
 * API_NOT_CONNECTED, while reads return the response or a filtered list. Subclasses build data
 * sets with buildDataSource and pass them to these methods.
 */
package com.epson.pulsenseview.model.healthCare.health.operator;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AbsHealthOperator {

    private static final String LOG_TAG = "HealthOperator";

    private static final int OPERATION_TIMEOUT = 60;

    private Context mContext;

    private GoogleSignInAccount mGoogleSignInAccount;

    /**
     * These scopes are used only to look up the account in getGoogleAccount. They grant read
     * access for weight, body fat and nutrition, read and write access for steps and calories, and
     * write access for heart rate.
     */
    private final FitnessOptions fitnessOptions =
            FitnessOptions.builder()
                    .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)

                    .addDataType(DataType.TYPE_BODY_FAT_PERCENTAGE, FitnessOptions.ACCESS_READ)

                    .addDataType(DataType.TYPE_NUTRITION, FitnessOptions.ACCESS_READ)

                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)

                    .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)

                    .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)

                    .build();

    public AbsHealthOperator(Context context) {
        mContext = context;
    }

    /**
     * Builds a raw data source, attributed to this app's package, for the given data type.
     * Subclasses attach their data points to it before calling insertData.
     */
    public DataSource buildDataSource(final DataType dataType) {
        return new DataSource.Builder()
                .setAppPackageName(mContext)
                .setDataType(dataType)
                .setType(DataSource.TYPE_RAW)
                .build();
    }

    /**
     * Converts both dates to epoch milliseconds, so both must be non-null. The identifier is set
     * as the session's activity.
     */
    public Session buildSession(final String identifier, final Date startDatetime, final Date endDatetime) {

        return new Session.Builder()
                .setActivity(identifier)
                .setStartTime(startDatetime.getTime(), TimeUnit.MILLISECONDS)
                .setEndTime(endDatetime.getTime(), TimeUnit.MILLISECONDS)
                .build();

    }

    /**
     * Inserts a data set through the history client and reports the outcome as a Status. The
     * status is SUCCESS when the task succeeded and API_NOT_CONNECTED for any other outcome,
     * whatever the underlying cause.
     */
    public Status insertData(DataSet dataSet) {
        log("insert data : type = " + dataSet.getDataType());

        // This loop only logs each point; it does not change the data set.
        for (DataPoint point : dataSet.getDataPoints()) {
            Date startDate = new Date(point.getStartTime(TimeUnit.MILLISECONDS));
            Date endDate = new Date(point.getEndTime(TimeUnit.MILLISECONDS));

            log("insert data point: " + point.toString());
            log("insert data : start = " + startDate + ", end = " + endDate);
        }

        Task<Void> responseTask = Fitness.getHistoryClient(mContext, getGoogleAccount()).insertData(dataSet);

        // block
        try {
            // Wait for success.
            Tasks.await(responseTask);
        } catch(Exception e) {
            e.printStackTrace();
        }

        Status status;

        // If waiting threw, the task has failed or not finished, and isSuccessful reports false
        // for both, so the failure status is chosen.
        if (responseTask.isSuccessful()) {
            log("insert success");
            status = new Status(CommonStatusCodes.SUCCESS);

        } else {
            log("insert failed");
            status = new Status(CommonStatusCodes.API_NOT_CONNECTED);
        }

        return status;
    }

    /**
     * Applies the same blocking wait and status mapping as insertData to a session insert request.
     */
    public Status insertSession(SessionInsertRequest request) {
        log("insert session : activity = " + request.getSession().getActivity());

        Task<Void> responseTask = Fitness.getSessionsClient(mContext, getGoogleAccount()).insertSession(request);

        // block
        try {
            // Wait for success.
            Tasks.await(responseTask);
        } catch(Exception e) {
            e.printStackTrace();
        }

        Status status;

        if (responseTask.isSuccessful()) {
            log("insert success");
            status = new Status(CommonStatusCodes.SUCCESS);

        } else {
            log("insert failed");
            status = new Status(CommonStatusCodes.API_NOT_CONNECTED);
        }

        return status;
    }

    /**
     * Reads one data type over a range and returns the raw response. It returns null if waiting on
     * the task threw. Otherwise it returns the response even when its status is not success, so
     * callers must check both.
     */
    public DataReadResponse readData(DataType dataType, Date from, Date to) {
        log("read data : type = " + dataType + ", from = " + from + ", to = " + to);

        // The request starts one millisecond before from, so a from of 12:00:00.000 becomes
        // 11:59:59.999. The end is to, unchanged.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .read(dataType)
                .setTimeRange(from.getTime() - 1, to.getTime(), TimeUnit.MILLISECONDS)
                .build();

        Task<DataReadResponse> responseTask = Fitness.getHistoryClient(mContext, getGoogleAccount()).readData(readRequest);

        DataReadResponse dataReadResponse = null;

        // block
        try {
            // Wait for success.
            dataReadResponse = Tasks.await(responseTask);
        } catch(Exception e) {
            e.printStackTrace();
        }

        if (dataReadResponse != null && dataReadResponse.getStatus().isSuccess()) {
            log("read success");
            DataSet dataSet;
            //noinspection UnusedAssignment
            DataPoint point;

            // This loop only logs each point; the response is returned unchanged.
            for (Iterator i = dataReadResponse.getDataSets().iterator(); i.hasNext(); ) {
                dataSet = (DataSet) i.next();
                for (Iterator j = dataSet.getDataPoints().iterator(); j.hasNext(); ) {
                    point = (DataPoint) j.next();
                    Date startDate = new Date(point.getStartTime(TimeUnit.MILLISECONDS));
                    Date endDate = new Date(point.getEndTime(TimeUnit.MILLISECONDS));

                    log("read data : " + point);
                    log("read data : start = " + startDate + ", end = " + endDate + "timeStamp: " +  new Date(point.getTimestamp(TimeUnit.MILLISECONDS)));

                }
            }
        } else {
            log("read failed");
            log(String.valueOf(dataReadResponse == null ? null : dataReadResponse.getStatus()));
        }

        return dataReadResponse;

    }

    /**
     * Returns sessions from all apps whose start lies between from and to, both ends included. The
     * result is never null and is empty if the read failed.
     */
    public List<Session> readSession(DataType dataType, Date from, Date to) {
        log("read session : type = " + dataType + ", from = " + from + ",　to =" + to);

        // 読み込みは終了日時の7日後まで行い、開始日時がfrom〜toの間にあるセッションのみList入り
        // インスタンスを作成する
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(to);
        // Example: with from on the 1st and to on the 10th, the read runs to the 17th. A session
        // running from the 9th to the 12th is kept, while one starting on the 11th is read but
        // skipped.
        calendar.add(Calendar.DAY_OF_MONTH, 7);

        SessionReadRequest readRequest = new SessionReadRequest.Builder()
                .read(dataType)
                .setTimeInterval(from.getTime() - 1, calendar.getTimeInMillis(), TimeUnit.MILLISECONDS)
                .readSessionsFromAllApps()
                .build();

        Task<SessionReadResponse> responseTask = Fitness.getSessionsClient(mContext, getGoogleAccount()).readSession(readRequest);

        SessionReadResponse readResponse = null;

        // block
        try {
            // Wait for success.
            readResponse = Tasks.await(responseTask);
        } catch(Exception e) {
            e.printStackTrace();
        }

        List<Session> sessions = new ArrayList<>();

        if (readResponse != null && readResponse.getStatus().isSuccess()) {
            log("session read success");
            //noinspection UnusedAssignment
            Session session;

            for (Iterator i = readResponse.getSessions().iterator(); i.hasNext(); ) {
                session = (Session) i.next();

                Date startDate = new Date(session.getStartTime(TimeUnit.MILLISECONDS));
                // Both bounds are inclusive: compareTo below zero means the start is before from,
                // and above zero means it is after to.
                if ( startDate.compareTo( from ) < 0 ||
                        startDate.compareTo( to ) > 0) {
                    continue;
                }

                log("activity = " + session.getActivity() + ", start = " + new Date(session.getStartTime(TimeUnit.MILLISECONDS)) + ", end = " + new Date(session.getEndTime(TimeUnit.MILLISECONDS)));

                sessions.add(session);

            }

        } else {
            log("session read failed");
            log(String.valueOf(readResponse == null ? null : readResponse.getStatus()));
        }

        return sessions;
    }

    /**
     * Deletes points of one type between from and to and maps the task outcome to a Status, as
     * insertData does.
     */
    public Status deleteData(DataType type, Date from, Date to) {
        log("delete data : type = " + type + ", from = " + from + ",　to =" + to);
        long d = 0;

        // An empty interval is widened to one millisecond. With from and to both at 1000 ms, the
        // request covers 1000 to 1001 ms.
        if (from.getTime() == to.getTime()) {
            d = 1;
        }

        DataDeleteRequest request = new DataDeleteRequest.Builder()
                .setTimeInterval(from.getTime(), to.getTime() + d, TimeUnit.MILLISECONDS)
                .addDataType(type)
                .build();

        Task<Void> responseTask = Fitness.getHistoryClient(mContext, getGoogleAccount()).deleteData(request);

        // block
        try {
            // Wait for success.
            Tasks.await(responseTask);
        } catch(Exception e) {
            e.printStackTrace();
        }

        Status status;

        if (responseTask.isSuccessful()) {
            log("insert success");
            status = new Status(CommonStatusCodes.SUCCESS);

        } else {
            log("insert failed");
            status = new Status(CommonStatusCodes.API_NOT_CONNECTED);
        }

        return status;
    }

    /**
     * Runs a prepared delete request. The dates are rebuilt here only for the log message. Both
     * deleteTimestampData and deleteTimeIntervalData use this overload.
     */
    public Status deleteData(DataDeleteRequest data) {
        Date from = new Date(data.getStartTime(TimeUnit.MILLISECONDS));
        Date to = new Date(data.getEndTime(TimeUnit.MILLISECONDS));

        log("delete data : type = " + data.getDataTypes() + ", from = " + from + ",　to =" + to);

        Task<Void> responseTask = Fitness.getHistoryClient(mContext, getGoogleAccount()).deleteData(data);

        // block
        try {
            // Wait for success.
            Tasks.await(responseTask);
        } catch(Exception e) {
            e.printStackTrace();
        }

        Status status;

        if (responseTask.isSuccessful()) {
            log("insert success");
            status = new Status(CommonStatusCodes.SUCCESS);

        } else {
            log("insert failed");
            status = new Status(CommonStatusCodes.API_NOT_CONNECTED);
        }

        return status;
    }

    /**
     * 引数のタイムスタンプ内に入っているデータを全て削除する
     * @param dataType
     * @param d1 開始日時
     * @param d2 終了日時
     */
    public Status deleteTimestampData(DataType dataType, Date d1, Date d2) {
        log("delete data : type = " + dataType + ", from = " + d1 + ",　to =" + d2);

        // The end is pushed one second past d2, so a d2 of 12:00:00.000 deletes up to
        // 12:00:01.000. As a result, equal d1 and d2 still give a one-second interval here.
        return this.deleteData(
                new DataDeleteRequest.Builder()
                        .setTimeInterval(d1.getTime(), d2.getTime() + 1000, TimeUnit.MILLISECONDS)
                        .addDataType(dataType)
                        .build()
        );
    }

    /**
     * 区間でデータを削除する
     * 自アプリのデータのうち開始日時が区間内のものを探し、
     * 区間の開始日時からそれらの最も遅い終了日時までを削除する
     *
     * @param dataType
     * @param d1 開始日時
     * @param d2 終了日時
     * @param aBeDeletingList 開始日時が区間外だが、削除範囲内に終了日時があるデータを格納する
     */
    public Status deleteTimeIntervalData(DataType dataType, Date d1, Date d2, List<DataPoint> aBeDeletingList) {
        log("delete data : from = " + d1 + ",　to =" + d2);

        // The read window is wider than the interval: it runs from one day before d1 to seven days
        // after d2. With d1 on the 5th and d2 on the 6th, it reads from the 4th through the 13th.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.setTime(d1);
        fromCalendar.add(Calendar.DAY_OF_MONTH, -1);

        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(d2);
        toCalendar.add(Calendar.DAY_OF_MONTH, 7);

        DataReadResponse readResponse = this.readData(dataType, fromCalendar.getTime(), toCalendar.getTime());

        List<DataPoint> deleteList = new ArrayList<>();
        List<DataPoint> aBeDeletingListTmp = new ArrayList<>();

        if (readResponse.getStatus().isSuccess() && readResponse.getDataSets().size() > 0) {
            DataSet dataSet;
            //noinspection UnusedAssignment
            DataPoint point;

            for (Iterator i = readResponse.getDataSets().iterator(); i.hasNext(); ) {
                dataSet = (DataSet) i.next();

                for (Iterator j = dataSet.getDataPoints().iterator(); j.hasNext(); ) {
                    point = (DataPoint) j.next();

                    // Only points whose original source carries this app's package name are
                    // considered. Points from other apps, or with no source, are skipped and never
                    // enter either list.
                    DataSource dataSource = point.getOriginalDataSource();
                    if (dataSource == null || !getApplicationPackage().equals(dataSource.getAppPackageName())) {
                        continue;
                    }

                    Date sd = new Date(point.getStartTime(TimeUnit.MILLISECONDS));

                    // A point whose start lies between d1 and d2 inclusive goes to deleteList. Any
                    // other start is held back as a candidate that may still overlap the span to
                    // be deleted.
                    if (sd.compareTo( d1) < 0 ||
                            sd.compareTo( d2) > 0) {

                        aBeDeletingListTmp.add(point);
                        log("should not be deleted dataPoint = " + point);

                    } else {
                        deleteList.add(point);
                        log("delete dataPoint = " + point);
                    }
                }
            }
        }

        // If no point starts in the interval, nothing is deleted and SUCCESS is returned without
        // calling the service.
        Status status = new Status(CommonStatusCodes.SUCCESS);

        if (deleteList.size() > 0) {

            // lastTime becomes the latest end time among the points to delete, so the delete span
            // can reach past d2.
            long lastTime = 0;

            for (Iterator i = deleteList.iterator(); i.hasNext(); ) {
                lastTime = Math.max(((DataPoint)i.next()).getEndTime(TimeUnit.MILLISECONDS), lastTime);
            }

            for (Iterator i = aBeDeletingListTmp.iterator(); i.hasNext(); ) {
                DataPoint tmpPoint = (DataPoint)i.next();
                long endTime = tmpPoint.getEndTime(TimeUnit.MILLISECONDS);

                // Worked case with d1 at 10:00 and d2 at 11:00. A point from 10:30 to 12:00 sets
                // lastTime to 12:00. Points from 09:00 to 10:15 and from 11:30 to 11:45 both start
                // outside the interval, yet end between 10:00 and 12:00, so both are appended to
                // the caller's list. That list is added to here but never cleared.
                if(d1.getTime() <= endTime && endTime <= lastTime) {
                    aBeDeletingList.add(tmpPoint);
                }
            }

            // Deletes all data of this type from d1 up to lastTime, not only the matched points.
            // The points added to aBeDeletingList end inside this span.
            DataDeleteRequest.Builder builder = new DataDeleteRequest.Builder();
            builder.setTimeInterval(d1.getTime(), lastTime, TimeUnit.MILLISECONDS);
            builder.addDataType(dataType);
            status = this.deleteData(builder.build());

        }

        return status;
    }

    /**
     * Returns the context's package name, which deleteTimeIntervalData compares against each
     * point's source. It is protected, so a subclass can override it.
     */
    protected String getApplicationPackage() {
        return mContext.getPackageName();
    }

    /**
     * Resolved on first use from the context and fitnessOptions, then cached. Later calls reuse
     * the same account object for the life of this operator.
     */
    private GoogleSignInAccount getGoogleAccount() {
        if (mGoogleSignInAccount == null) {
            mGoogleSignInAccount = GoogleSignIn.getAccountForExtension(mContext, fitnessOptions);
        }
        return mGoogleSignInAccount;
    }

    /**
     * The body is empty, so every log call in this class does nothing unless a subclass overrides
     * this method.
     */
    protected void log(String message) {
    }

}
