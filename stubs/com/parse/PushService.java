/*
 * Stand-in for the Parse push service, which no registry here serves and whose server can't be
 * had. It receives no push: each call only logs what it was given.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class PushService {
    private static final String TAG = "PushService";

    private PushService() {
    }

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        Log.i(TAG, "default push opens " + cls.getSimpleName());
    }

    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        Log.i(TAG, "channel " + channel + " opens " + cls.getSimpleName());
    }
}
