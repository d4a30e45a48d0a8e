/*
 * Stand-in for the Parse push service, which no registry here serves and whose server can't be
 * had. It receives no push; it keeps which activity each channel opens, and the default one.
 */
package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class PushService {
    static Class<? extends Activity> defaultPushCallback;
    static final Map<String, Class<? extends Activity>> channels = new HashMap<>();

    private PushService() {
    }

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }

    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        channels.put(channel, cls);
    }
}
