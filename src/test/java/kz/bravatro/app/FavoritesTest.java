/*
 * Robolectric tests of a plan's rooms screen and of favourites. The rooms screen lists each room
 * with image, price and area and opens a gallery, and its star adds the plan to the favourites tab
 * of MainActivity and removes it. A favourite opens its building, then the plan types, then the
 * plan's rooms. The helpers share one flow: rooms opens PlansActivity for a plan guid, starIcon
 * reads the star's current icon, tapStar toggles it, and favoritesTab reopens tab 2 so the list is
 * read after the change.
 */
package kz.bravatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class FavoritesTest extends AppTestCase {

    PlansActivity rooms(String planGuid) {
        // PlansActivity is given the plan by the "planGuid" extra of an ACTION_VIEW intent.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("planGuid", planGuid);
        PlansActivity plans = Robolectric.buildActivity(PlansActivity.class, intent).setup().get();
        // Either outcome ends the wait: a plan with no rooms shows the empty view and no rows, so
        // waiting for rows alone would not be met.
        idleUntil(() -> plans.getListView().getChildCount() > 0 || plans.getListView().getEmptyView().isShown());
        return plans;
    }

    /** The star's icon, from the menu as the action bar builds it. */
    int starIcon(PlansActivity plans) {
        // A fresh menu each time keeps an earlier reading's state out of this one.
        RoboMenu menu = new RoboMenu(plans);
        plans.onCreateOptionsMenu(menu);
        // Both calls run in the order the framework uses, so the reading shows whatever either of
        // them sets on the star.
        plans.onPrepareOptionsMenu(menu);
        // getCreatedFromResId gives the drawable resource the icon was loaded from, which the
        // tests compare with R.drawable ids.
        return shadowOf(menu.findItem(R.id.action_to_favorite).getIcon()).getCreatedFromResId();
    }

    void tapStar(PlansActivity plans) {
        shadowOf(plans).clickMenuItem(R.id.action_to_favorite);
        // The condition already holds, so the call is used for idleUntil's own processing, not to
        // wait for a state.
        idleUntil(() -> true);
    }

    /** Opens the favourites tab anew, as a tap on it after another tab does. */
    ListView favoritesTab(MainActivity main) {
        selectTabs(main, 0, 2);
        return main.findViewById(android.R.id.list);
    }

    @Test
    public void aPlansRoomsShowWithImagePriceAndAreaAndOpenTheGallery() {
        // Launching first fills the database from the server, as SyncTest checks, so pl-1-1 has
        // its two rooms.
        launch(new Intent(Intent.ACTION_MAIN));
        PlansActivity plans = rooms("pl-1-1");
        ListView list = plans.getListView();
        assertEquals(Arrays.asList("Цена: 1200", "Цена: 1250"), titles(list));
        // The area uses a decimal comma, and it is read from the second row.
        assertEquals("Площадь: 56,5 м²", text(list.getChildAt(1), R.id.txvGreyText));
        ImageView image = list.getChildAt(0).findViewById(R.id.img);
        // A width of 160 is what the server gives preview images, so the row shows the preview
        // once it has loaded.
        idleUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);

        click(list, 1);
        GalleryActivity gallery = follow(plans, GalleryActivity.class);
        // The gallery opens at the clicked row, index 1.
        assertEquals(1, gallery.getIntent().getIntExtra("position", -1));
        String base = "http://127.0.0.1:" + server.getPort() + "/img/";
        // The gallery gets one full-size image per room, in list order, under the server's
        // loopback address rather than the preview names.
        assertEquals(Arrays.asList(base + "room-1-1-1-1.png", base + "room-1-1-2-1.png"),
                Arrays.asList(gallery.getIntent().getStringArrayExtra("imgUrls")));

        SQLiteDatabase db = database();
        // A plan row with no rooms, written straight to the database, gives the empty case.
        db.execSQL("INSERT INTO plan (guid, object_id, name) VALUES (?, ?, ?)", new Object[]{"pl-empty", "obj-1", "Пустая"});
        db.close();
        PlansActivity empty = rooms("pl-empty");
        assertTrue(empty.getListView().getEmptyView().isShown());
        assertEquals(empty.getString(R.string.plans_empty_list), text(empty.getListView().getEmptyView(), R.id.emptyText));
    }

    @Test
    public void theStarAddsAndRemovesThePlanAsTheFavouritesTabShows() {
        MainActivity main = startApp();
        ListView favorites = favoritesTab(main);
        // Nothing has been starred yet, so the tab starts empty.
        assertTrue(favorites.getEmptyView().isShown());

        PlansActivity plans = rooms("pl-1-2");
        assertEquals(R.drawable.ic_action_favourite_unchecked, starIcon(plans));
        tapStar(plans);
        assertEquals(R.drawable.ic_action_favourite, starIcon(plans));
        ListView list = favoritesTab(main);
        // The starred plan pl-1-2 is listed under its building's name.
        assertEquals(Arrays.asList("ЖК Северный"), titles(list));
        // The plan's own row is at adapter position 1, below its building, and shows the plan type
        // in its grey text.
        assertEquals("Двухкомнатные", text(list.getAdapter().getView(1, null, list), R.id.txvGreyText));

        tapStar(plans);
        assertEquals(R.drawable.ic_action_favourite_unchecked, starIcon(plans));
        // A second tap undoes the first, so the tab is empty again.
        assertTrue(favoritesTab(main).getEmptyView().isShown());
    }

    @Test
    public void aFavouriteOpensItsBuildingThenThePlansRooms() {
        MainActivity main = startApp();
        // Only the starred state is needed, so the rooms screen is not kept.
        tapStar(rooms("pl-4-3"));
        ListView list = favoritesTab(main);
        // Position 1 is the plan's row, as in the previous test, with position 0 its building's.
        click(list, 1);
        // The intent is kept so a result can be delivered for it at the end.
        Intent opened = shadowOf(main).peekNextStartedActivity();
        BuildingActivity building = follow(main, BuildingActivity.class);
        assertEquals("ЖК Столичный", building.getActionBar().getTitle());
        assertEquals(2, ((ViewPager) building.findViewById(R.id.pager)).getAdapter().getCount());
        // No tap is made here: the building goes on to its plan types, and they go on to the
        // plan's rooms.
        PlanTypeActivity planTypes = follow(building, PlanTypeActivity.class);
        // Back from the rooms lands on the building's plans.
        assertEquals("ЖК Столичный", planTypes.getActionBar().getTitle());
        assertEquals(Arrays.asList("Однокомнатные", "Двухкомнатные", "Трёхкомнатные"), titles(planTypes.getListView()));
        PlansActivity plans = follow(planTypes, PlansActivity.class);
        assertEquals("Трёхкомнатные", plans.getActionBar().getTitle());
        assertEquals(2, plans.getListView().getCount());

        // Taken out of the favourites there, the plan is gone from the tab on return.
        tapStar(plans);
        // No tab is reselected, so the list has to refresh on this result alone for the empty view
        // to show.
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertTrue(list.getEmptyView().isShown());
    }
}
