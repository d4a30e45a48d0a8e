/*
 * Shows a set of image URLs full-screen in a ViewPager, one fragment per URL, and opens it at a
 * given index. The intent must carry the "imgUrls" array; the up arrow closes the screen.
 */
package kz.bravatro.app;

import Classes.FlurryActivity;
import Classes.ImageFragment;

import Utils.ImageLoader;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

/**
 * The "imgUrls" images at full size, a page each, opened at "position".
 */
public class GalleryActivity extends FlurryActivity {
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        // extras and the array are needed here; the pager adapter reads the array's length and its
        // entries.
        final String[] imgUrls = extras.getStringArray("imgUrls");
        // One loader is shared by every page, so each image goes through the same file cache.
        final ImageLoader imageLoader = new ImageLoader(this);

        pager = new ViewPager(this);
        // The pages are kept under the pager's id, so it needs one.
        pager.setId(R.id.pager);
        pager.setBackgroundColor(Color.BLACK);
        setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public int getCount() {
                return imgUrls.length;
            }

            @Override
            public Fragment getItem(int position) {
                // Each page gets its URL through its arguments, so the fragment can be rebuilt
                // from them.
                ImageFragment fragment = new ImageFragment();
                Bundle args = new Bundle();
                args.putString("url", imgUrls[position]);
                fragment.setArguments(args);
                fragment.setImageLoader(imageLoader);
                return fragment;
            }
        });
        // getInt gives 0 when "position" is missing, so the first image is shown.
        pager.setCurrentItem(extras.getInt("position"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
