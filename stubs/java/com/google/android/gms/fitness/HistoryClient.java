/*
 * Stand-in for Play services' com.google.android.gms.fitness.HistoryClient (Google Fit is not
 * served): inserts data points into the Fitness stand-in's store, reads them back by type and time
 * range (one DataSet per data source), deletes them. Tasks are real play-services-tasks Tasks.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HistoryClient {

    private final Fitness.Store store;

    HistoryClient(Fitness.Store store) {
        this.store = store;
    }

    public Task<Void> insertData(DataSet dataSet) {
        synchronized (store) {
            store.points.addAll(dataSet.getDataPoints());
        }
        // The returned task is already complete, whereas Play services completes it later, off the
        // calling thread.
        return Tasks.forResult(null);
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        long from = request.getStartTime(TimeUnit.MILLISECONDS);
        long to = request.getEndTime(TimeUnit.MILLISECONDS);
        Map<DataSource, DataSet> dataSets = new LinkedHashMap<>();
        synchronized (store) {
            for (DataPoint point : store.points) {
                if (request.getDataTypes().contains(point.getDataType())
                        && Fitness.inRange(point.getStartTime(TimeUnit.MILLISECONDS), point.getEndTime(TimeUnit.MILLISECONDS), from, to)) {
                    DataSet dataSet = dataSets.get(point.getDataSource());
                    if (dataSet == null) {
                        dataSet = DataSet.create(point.getDataSource());
                        dataSets.put(point.getDataSource(), dataSet);
                    }
                    dataSet.add(point);
                }
            }
        }
        return Tasks.forResult(new DataReadResponse(Status.RESULT_SUCCESS, new ArrayList<>(dataSets.values())));
    }

    /**
     * Removes the points of the request's types that lie in its interval, and the sessions it names.
     */
    public Task<Void> deleteData(DataDeleteRequest request) {
        long from = request.getStartTime(TimeUnit.MILLISECONDS);
        long to = request.getEndTime(TimeUnit.MILLISECONDS);
        synchronized (store) {
            // This removes matching points whatever app inserted them, whereas Play services'
            // deleteData removes only data the calling app inserted.
            for (Iterator<DataPoint> i = store.points.iterator(); i.hasNext(); ) {
                DataPoint point = i.next();
                if (request.getDataTypes().contains(point.getDataType())
                        && Fitness.inRange(point.getStartTime(TimeUnit.MILLISECONDS), point.getEndTime(TimeUnit.MILLISECONDS), from, to)) {
                    i.remove();
                }
            }
            List<Session> sessions = request.getSessions();
            for (Iterator<Session> i = store.sessions.iterator(); i.hasNext(); ) {
                if (sessions.contains(i.next())) {
                    i.remove();
                }
            }
        }
        return Tasks.forResult(null);
    }
}
