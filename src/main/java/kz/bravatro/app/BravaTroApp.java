/*
 * At application start, initializes the Parse SDK with the app id and client key. It then makes
 * LauncherActivity the default push target and subscribes to the bi_articles channel with that
 * same activity.
 */
package kz.bravatro.app;

import android.app.Application;

import com.parse.Parse;
import com.parse.PushService;

public class BravaTroApp extends Application {
    String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY);
        PushService.setDefaultPushCallback(this, LauncherActivity.class);
        PushService.subscribe(this, "bi_articles", LauncherActivity.class);
    }
}
