/*
 * Stand-in for Google Play services (on no machine here): the result codes of its check.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
