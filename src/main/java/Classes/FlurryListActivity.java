/*
 * Same Flurry session start in onStart and end in onStop as FlurryActivity, but built on
 * ListActivity.
 */
package Classes;

import android.app.ListActivity;

import com.flurry.android.FlurryAgent;

public class FlurryListActivity extends ListActivity {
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
