/*
 * Base activity that opens a Flurry analytics session in onStart and ends it in onStop, so any
 * subclass gets session tracking by extending it.
 */
package Classes;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

public class FlurryActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }
}
