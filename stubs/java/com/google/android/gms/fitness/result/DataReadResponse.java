/*
 * Stand-in for Play services' com.google.android.gms.fitness.result.DataReadResponse (Google Fit is
 * not served): the status and data sets of a read.
 */
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

import java.util.List;

public class DataReadResponse {

    private final Status status;
    private final List<DataSet> dataSets;

    public DataReadResponse(Status status, List<DataSet> dataSets) {
        this.status = status;
        this.dataSets = dataSets;
    }

    public Status getStatus() {
        return status;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }

    @Override
    public String toString() {
        return "DataReadResponse{" + status + " " + dataSets + "}";
    }
}
