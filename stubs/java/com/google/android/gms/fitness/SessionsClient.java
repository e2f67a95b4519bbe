/*
 * Stand-in for Play services' com.google.android.gms.fitness.SessionsClient (Google Fit is not
 * served): keeps inserted sessions (and their data sets) in the Fitness stand-in's store and reads
 * them back by time interval.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SessionsClient {

    private final String packageName;
    private final Fitness.Store store;

    SessionsClient(String packageName, Fitness.Store store) {
        this.packageName = packageName;
        this.store = store;
    }

    /**
     * The session is recorded as this app's.
     */
    public Task<Void> insertSession(SessionInsertRequest request) {
        Session session = request.getSession().withAppPackageName(packageName);
        synchronized (store) {
            store.sessions.add(session);
            for (DataSet dataSet : request.getDataSets()) {
                store.points.addAll(dataSet.getDataPoints());
            }
        }
        return Tasks.forResult(null);
    }

    public Task<SessionReadResponse> readSession(SessionReadRequest request) {
        long from = request.getStartTime(TimeUnit.MILLISECONDS);
        long to = request.getEndTime(TimeUnit.MILLISECONDS);
        List<Session> sessions = new ArrayList<>();
        synchronized (store) {
            for (Session session : store.sessions) {
                if ((request.includesSessionsFromAllApps() || packageName.equals(session.getAppPackageName()))
                        && Fitness.inRange(session.getStartTime(TimeUnit.MILLISECONDS), session.getEndTime(TimeUnit.MILLISECONDS), from, to)) {
                    sessions.add(session);
                }
            }
        }
        // The response carries only the sessions and none of their data sets, whereas Play
        // services adds data sets for the data types the request reads.
        return Tasks.forResult(new SessionReadResponse(Status.RESULT_SUCCESS, sessions));
    }
}
