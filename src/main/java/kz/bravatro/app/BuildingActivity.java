/*
 * Shows one building's details: address, status, floors, ceiling height and description, optional
 * parking, garage and web link rows, and a swipeable image pager. onCreate loads the building from
 * the database by the buildingId extra. When a planGuid extra is given, it falls back to the
 * building stored with that favorite plan. initializeView then fills the screen and wires the
 * clicks: the address opens a map, the plans label opens PlanTypeActivity, and an image opens
 * GalleryActivity at the current page with the original URLs of all images.
 */
package kz.bravatro.app;

import Classes.Building;
import Classes.FavoritePlan;
import Classes.FlurryActivity;
import Classes.Image;
import Classes.ImageFragment;

import Utils.CirclePageIndicator;
import Utils.DataBaseHelper;
import Utils.ImageLoader;
import Utils.PageIndicator;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildingActivity extends FlurryActivity {
    Building building;
    ImagesAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // -1 is the value used when the caller sent no buildingId.
        long buildingId = getIntent().getLongExtra("buildingId", -1);
        String planGuid = getIntent().getStringExtra("planGuid");

        DataBaseHelper dataBaseHelper = new DataBaseHelper(this);

        building = Building.getFromDb(buildingId, dataBaseHelper.getReadableDatabase());

        // When the building is not in its table but a favorite plan is named, the favorite's
        // stored building is used with an empty image list, so the pager below shows no pages.
        if (building == null) {
            if (planGuid != null && !planGuid.equals("")) {
                FavoritePlan favoritePlan = FavoritePlan.getFromDb(planGuid, dataBaseHelper.getReadableDatabase());
                building = favoritePlan.building;
                building.images = new ArrayList<Image>();
            }
        }
        // The database is needed only for loading; every value used later is already held in
        // building.
        dataBaseHelper.close();

        initializeView();

        // With a planGuid, the plan screen is opened at once on top of this one, passing the same
        // buildingId (possibly -1) and planGuid.
        if(planGuid!=null && !planGuid.equals("")) {
            Intent intent = new Intent(this, PlanTypeActivity.class);
            intent.putExtra("buildingId", buildingId);
            intent.putExtra("planGuid", planGuid);
            startActivity(intent);
        }
    }

    void initializeView() {
        getActionBar().setTitle(building.name);

        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("ObjectName", building.name);
        FlurryAgent.logEvent("object_open_event", eventParams);

        TextView txvAddress = findViewById(R.id.txvAddress);
        TextView txvPlans = findViewById(R.id.txvPlans);
        View llStatus = findViewById(R.id.llStatus);
        TextView txvStatus = findViewById(R.id.txvStatus);
        TextView txvFloor = findViewById(R.id.txvFloor);

        // The parking and garage rows are hidden when their value is 0; any other value leaves the
        // row as laid out.
        if (building.parking == 0) {
            View llParking = findViewById(R.id.llParking);
            llParking.setVisibility(View.GONE);
        }

        TextView txvCeiling = findViewById(R.id.txvCeiling);

        View llLink = findViewById(R.id.llLink);
        // An empty url hides the link row; otherwise tapping the link text opens the url in
        // whatever app handles ACTION_VIEW.
        if (building.url.equals("")) {
            llLink.setVisibility(View.GONE);
        } else {
            TextView txvLink = findViewById(R.id.txvLink);
            txvLink.setText(building.url);
            txvLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(building.url));
                    startActivity(browserIntent);
                }
            });
        }

        if (building.garage == 0) {
            View llGarage = findViewById(R.id.llGarage);
            llGarage.setVisibility(View.GONE);
        }
        TextView txvText = findViewById(R.id.txvText);

        txvAddress.setText(building.address);
        txvStatus.setText(building.status.name);
        txvFloor.setText(building.floorCount + " " + getString(R.string.floors));
        // Ceiling height is shown with a metre suffix, e.g. 2.7 becomes "2.7 м.".
        txvCeiling.setText(building.ceiling + " м.");
        txvText.setText(building.desc);

        txvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), MapActivity.class);
                // Coordinates are kept as strings and are parsed to doubles on each click before
                // being passed to MapActivity.
                intent.putExtra("latitude", Double.parseDouble(building.latitude));
                intent.putExtra("longitude", Double.parseDouble(building.longitude));
                startActivity(intent);
            }
        });


        txvPlans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), PlanTypeActivity.class);
                intent.putExtra("buildingId", building.id);
                startActivity(intent);
            }
        });

        mAdapter = new ImagesAdapter(getFragmentManager());
        mAdapter.imageLoader = new ImageLoader(this);
        mAdapter.imageList = building.images;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        mPager = findViewById(R.id.pager);
        // The pager is as wide as the screen and three quarters as tall: a 1080-pixel-wide display
        // gives 810 pixels.
        mPager.setLayoutParams(new RelativeLayout.LayoutParams(size.x, size.x * 3 / 4));
        mPager.setAdapter(mAdapter);


        // The indicator is bound after setAdapter, so the pager already has its pages when the
        // indicator attaches to it.
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle item selection
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The action bar's up arrow closes this screen and returns to whatever opened it.
                finish();
                break;
            default:

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates one ImageFragment per building image; imageLoader and imageList are public fields
     * that must be set before the pager asks for getCount.
     */
    class ImagesAdapter extends FragmentPagerAdapter {

        public ImageLoader imageLoader;
        public List<Image> imageList;

        public ImagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Fragment getItem(int position) {
            ImageFragment f = new ImageFragment();
            Bundle args = new Bundle();
            // Pages show the preview URL; the gallery opened on click uses the original URLs.
            args.putString("url", imageList.get(position).preview);
            f.setArguments(args);
            f.setImageLoader(imageLoader);
            f.setImageClick(imageClick);
            return f;
        }
    }

    /**
     * Collects every image's original URL in list order, so the pager's current index is also the
     * index of the same image in the gallery array; for example, on page 2 the gallery starts at
     * imgUrls[2].
     */
    View.OnClickListener imageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String imgUrls[] = new String[building.images.size()];
            int index = 0;
            for(Image img : building.images){
                imgUrls[index++] = img.original;
            }
            Intent intent = new Intent(view.getContext(), GalleryActivity.class);
            Bundle b = new Bundle();
            b.putInt("position", mPager.getCurrentItem());
            b.putStringArray("imgUrls", imgUrls);
            intent.putExtras(b);

            startActivity(intent);
        }
    };
}
