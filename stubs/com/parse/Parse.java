/*
 * Stand-in for the Parse SDK's entry point, which no registry here serves, and whose push
 * service can't be had. It talks to no server: the call only logs what it was given.
 */
package com.parse;

import android.content.Context;
import android.util.Log;

public final class Parse {
    private Parse() {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        Log.i("Parse", "initialized for " + context.getPackageName());
    }
}
