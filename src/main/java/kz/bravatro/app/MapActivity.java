package kz.bravatro.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import Classes.FlurryActivity;

/**
 * Shows the "latitude"/"longitude" point: it hands the point, marked, to the phone's map app and
 * closes.
 */
public class MapActivity extends FlurryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);
        String point = latitude + "," + longitude;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
        finish();
    }
}
