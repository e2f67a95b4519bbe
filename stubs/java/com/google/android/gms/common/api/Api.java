/*
 * Stand-in for Play services' com.google.android.gms.common.api.Api: names an API a
 * GoogleApiClient is built for (e.g. LocationServices.API).
 */
package com.google.android.gms.common.api;

public class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
