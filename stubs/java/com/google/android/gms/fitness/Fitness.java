/*
 * Stand-in for Play services' com.google.android.gms.fitness.Fitness (Google Fit is not served and
 * its data lives on Google's servers). The clients share one store per application: the data
 * points and sessions inserted, read back filtered by type and time, removed on delete.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class Fitness {

    private static final Map<Context, Store> STORES = new WeakHashMap<>();

    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(store(context));
    }

    public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return new SessionsClient(context.getPackageName(), store(context));
    }

    public static ConfigClient getConfigClient(Context context, GoogleSignInAccount account) {
        return new ConfigClient(account);
    }

    private static Store store(Context context) {
        synchronized (STORES) {
            Store store = STORES.get(context.getApplicationContext());
            if (store == null) {
                store = new Store();
                STORES.put(context.getApplicationContext(), store);
            }
            return store;
        }
    }

    /**
     * What Fit keeps for the account; callers lock it while they use the lists.
     */
    static final class Store {
        final List<DataPoint> points = new ArrayList<>();
        final List<Session> sessions = new ArrayList<>();
    }

    /**
     * Whether [start, end] lies in the range (rangeStart, rangeEnd]: an interval must overlap it, an
     * instant (start == end) must fall inside it.
     */
    static boolean inRange(long start, long end, long rangeStart, long rangeEnd) {
        return end > rangeStart && (start < rangeEnd || end <= rangeEnd);
    }
}
