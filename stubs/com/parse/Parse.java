/*
 * Stand-in for the Parse SDK's entry point, which no registry here serves, and whose push
 * service can't be had. It keeps the keys it was initialized with and talks to no server.
 */
package com.parse;

import android.content.Context;
import android.util.Log;

public final class Parse {
    static String applicationId;
    static String clientKey;

    private Parse() {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
        Log.i("Parse", "initialized for " + context.getPackageName());
    }
}
