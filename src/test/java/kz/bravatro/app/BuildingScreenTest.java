/*
 * Drives BuildingActivity inside the synced app and checks several paths from it. It opens a
 * building from the filtered list and checks its fields, pages its images with the circle
 * indicator, and opens the gallery at a tapped image. It also hands the address to MapActivity and
 * the link to a browser, and follows the plans to plan types and rooms. open() runs the sync by
 * launching the app, looks up a building's row id by its guid, and starts BuildingActivity with it
 * directly, as the list would. Expected names, texts and URLs match what the test server serves to
 * that sync.
 */
package kz.bravatro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import Classes.Building;
import Utils.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BuildingScreenTest extends AppTestCase {

    /** Syncs, then opens the building as the list does, by its row id. */
    BuildingActivity open(String guid) {
        // The launch runs the sync that fills the database; without it, getFromDb would find no
        // row for the guid.
        launch(new Intent(Intent.ACTION_MAIN));
        SQLiteDatabase db = database();
        long id = Building.getFromDb(guid, db).id;
        db.close();
        // BuildingActivity reads "buildingId" as a long row id, not as the guid.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("buildingId", id);
        return Robolectric.buildActivity(BuildingActivity.class, intent).setup().get();
    }

    @Test
    public void aBuildingFromTheListShowsItsFields() {
        MainActivity main = startApp();
        selectTabs(main, 1);
        main.findViewById(R.id.btnFind).performClick();
        // The buildings list has one header row, so position 3 is the third building title: with
        // titles Столичный, Орбита, Речной, Северный, it is ЖК Речной.
        click((ListView) main.findViewById(android.R.id.list), 3);
        BuildingActivity building = follow(main, BuildingActivity.class);

        assertEquals("ЖК Речной", building.getActionBar().getTitle());
        View view = content(building);
        assertEquals("г. Алматы, наб. Речная, 5", text(view, R.id.txvAddress));
        assertEquals("Сдан", text(view, R.id.txvStatus));
        assertEquals("9 этажей", text(view, R.id.txvFloor));
        assertEquals("3 м.", text(view, R.id.txvCeiling));
        assertEquals("http://example.org/river", text(view, R.id.txvLink));
        assertEquals("Дома на берегу реки с видом на горы.", text(view, R.id.txvText));
        // Речной shows neither the parking row nor the garage row, while obj-3 below shows parking
        // and hides its link row.
        assertEquals(View.GONE, view.findViewById(R.id.llParking).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.llGarage).getVisibility());

        View office = content(open("obj-3"));
        assertEquals(View.VISIBLE, office.findViewById(R.id.llParking).getVisibility());
        assertEquals(View.GONE, office.findViewById(R.id.llLink).getVisibility());
    }

    /** The dot that the indicator fills, as it draws itself. */
    int filledDot(CirclePageIndicator indicator) {
        // Records the paint style of each circle in draw order; three pages draw three circles,
        // and the index of the one filled is the current page.
        List<Paint.Style> dots = new ArrayList<>();
        // A Canvas that overrides only drawCircle records the calls without rendering anything.
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                dots.add(paint.getStyle());
            }
        });
        assertEquals(3, dots.size());
        return dots.indexOf(Paint.Style.FILL);
    }

    @Test
    public void imagesPageWithTheIndicatorFollowing() {
        BuildingActivity building = open("obj-1");
        ViewPager pager = building.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        CirclePageIndicator indicator = building.findViewById(R.id.indicator);
        assertEquals(0, filledDot(indicator));
        // The indicator follows setCurrentItem both forward and back: 0, then 2, then 1.
        pager.setCurrentItem(2);
        assertEquals(2, filledDot(indicator));
        pager.setCurrentItem(1);
        assertEquals(1, filledDot(indicator));
        // At page 1, with the pager's default of one page kept on each side, all three pages exist
        // once layout has run.
        idleUntil(() -> pager.getChildCount() == 3);
    }

    @Test
    public void anImageOpensTheGalleryAtThatImage() {
        BuildingActivity building = open("obj-1");
        ViewPager pager = building.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // The pager adds its page views only during layout, so the test waits for a child to
        // click.
        idleUntil(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        GalleryActivity gallery = follow(building, GalleryActivity.class);

        // The gallery receives absolute URLs built on the test server's port, in page order.
        String base = "http://127.0.0.1:" + server.getPort() + "/img/";
        assertArrayEquals(new String[]{base + "obj-1-1.png", base + "obj-1-2.png", base + "obj-1-3.png"},
                gallery.getIntent().getStringArrayExtra("imgUrls"));
        ViewPager pages = gallery.findViewById(R.id.pager);
        assertEquals(1, pages.getCurrentItem());
        assertEquals(3, pages.getAdapter().getCount());
        // Full images are 640 pixels wide.
        idleUntil(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                ImageView image = (ImageView) pages.getChildAt(i);
                // A missing drawable, or a bitmap of another width, means the image is still the
                // placeholder or not yet loaded; the check retries until all three pages are 640
                // wide.
                if (image.getDrawable() == null || ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 640) {
                    return false;
                }
            }
            return pages.getChildCount() == 3;
        });
    }

    @Test
    public void theAddressOpensTheMapAndTheLinkTheBrowser() {
        BuildingActivity building = open("obj-1");
        building.findViewById(R.id.txvAddress).performClick();
        MapActivity map = follow(building, MapActivity.class);
        // MapActivity passes the point on as it starts, so its next started intent carries the geo
        // URI with "latitude,longitude" written twice.
        assertEquals(Uri.parse("geo:43.2567,76.9286?q=43.2567,76.9286"), shadowOf(map).getNextStartedActivity().getData());

        building.findViewById(R.id.txvLink).performClick();
        // follow already took the map intent, so the next intent started from building is the
        // browser's.
        Intent browser = shadowOf(building).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://example.org/north"), browser.getData());
    }

    @Test
    public void plansListTheBuildingsPlansAndOneOpensItsRooms() {
        BuildingActivity building = open("obj-1");
        building.findViewById(R.id.txvPlans).performClick();
        PlanTypeActivity planTypes = follow(building, PlanTypeActivity.class);
        ListView list = planTypes.getListView();
        // titles falls back to text1 here because PlanTypeActivity uses simple_list_item_1 rows,
        // which have no txvTitle.
        assertEquals(Arrays.asList("Однокомнатные", "Двухкомнатные", "Трёхкомнатные"), titles(list));

        // This list has no header, so position 1 is the second plan.
        click(list, 1);
        PlansActivity rooms = follow(planTypes, PlansActivity.class);
        assertEquals("Двухкомнатные", rooms.getActionBar().getTitle());
        assertEquals(2, rooms.getListView().getCount());
    }
}
