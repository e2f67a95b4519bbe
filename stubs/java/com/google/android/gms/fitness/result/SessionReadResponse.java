/*
 * Stand-in for Play services' com.google.android.gms.fitness.result.SessionReadResponse (Google
 * Fit is not served): the status and sessions of a read.
 */
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Session;

import java.util.List;

public class SessionReadResponse {

    private final Status status;
    private final List<Session> sessions;

    public SessionReadResponse(Status status, List<Session> sessions) {
        this.status = status;
        this.sessions = sessions;
    }

    public Status getStatus() {
        return status;
    }

    public List<Session> getSessions() {
        return sessions;
    }
}
