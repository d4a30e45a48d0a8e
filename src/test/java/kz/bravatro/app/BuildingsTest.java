/*
 * Exercises the buildings tab of MainActivity. It covers the filter rows and their choice dialogs,
 * the find button that swaps the filter for the result list, and the home arrow that brings the
 * filter back. It also covers the price bar dragged by touch, and Building.getListFromDb called
 * directly with each filter argument. find() taps the button and returns the row titles, so each
 * check reads the list as it is shown. Expected names and counts follow the data synced from the
 * test server when the app starts.
 */
package kz.bravatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import Classes.Building;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BuildingsTest extends AppTestCase {

    MainActivity buildingsTab() {
        MainActivity main = startApp();
        selectTabs(main, 1);
        return main;
    }

    /** Taps a filter row, checks its dialog and picks the named entry. */
    void pick(MainActivity main, int rowId, String title, String name) {
        main.findViewById(rowId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog uses a custom title view whose first child holds the text; its colour is
        // checked exactly.
        TextView titleView = (TextView) ((ViewGroup) shadowOf(dialog).getCustomTitleView()).getChildAt(0);
        assertEquals(title, titleView.getText().toString());
        assertEquals(Color.parseColor("#075095"), titleView.getCurrentTextColor());
        ListView items = (ListView) shadowOf(dialog).getView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            names.add(items.getItemAtPosition(i).toString());
        }
        // "All" first, then the two stored entries.
        assertEquals(3, names.size());
        assertTrue(names.get(0).startsWith("Все"));
        // The entry is picked by its position in the dialog's list, so the name must match an
        // entry's text exactly, as "Все" does for the status dialog below.
        items.performItemClick(null, names.indexOf(name), 0);
        // Choosing an entry must close the dialog by itself.
        assertFalse(dialog.isShowing());
    }

    List<String> find(MainActivity main) {
        main.findViewById(R.id.btnFind).performClick();
        // After the tap the button is hidden and the result list takes its place.
        assertFalse(main.findViewById(R.id.btnFind).isShown());
        return titles((ListView) main.findViewById(android.R.id.list));
    }

    @Test
    public void filterFindsTheMatchingBuildingsNewestFirstAndHomeShowsItAgain() {
        MainActivity main = buildingsTab();
        assertTrue(main.findViewById(R.id.btnFind).isShown());
        ListView list = main.findViewById(android.R.id.list);

        assertEquals(Arrays.asList("ЖК Столичный", "БЦ Орбита", "ЖК Речной", "ЖК Северный"), find(main));
        // Because of the header, adapter position 2 is the second title, БЦ Орбита, whose grey
        // text is its type.
        assertEquals("Бизнес-центр", text(list.getAdapter().getView(2, null, list), R.id.txvGreyText));
        idleUntil(() -> list.getChildCount() > 1);
        // Child 0 is the header, so child 1 is the first building row.
        ImageView image = list.getChildAt(1).findViewById(R.id.img);
        // The stand-in's previews are 160 pixels wide, the placeholder 64.
        idleUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);
        assertTrue((main.actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        click(list, 2);
        Intent building = shadowOf(main).getNextStartedActivity();
        assertEquals(BuildingActivity.class.getName(), building.getComponent().getClassName());
        // Opening a building leaves the filter labels as they were.
        assertEquals(main.getString(R.string.all_cities), text(main.findViewById(R.id.llCity), R.id.txvCity));

        // Home brings back the find button and clears the up arrow from the action bar.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(main.findViewById(R.id.btnFind).isShown());
        assertEquals(0, main.actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        pick(main, R.id.llCity, "Выберите город", "Астана");
        pick(main, R.id.llStatus, "Выберите статус", "Сдан");
        assertEquals("Астана", text(main.findViewById(R.id.llCity), R.id.txvCity));
        assertEquals("Сдан", text(main.findViewById(R.id.llStatus), R.id.txvStatus));
        // Only one building is both in Астана and done.
        assertEquals(Arrays.asList("ЖК Столичный"), find(main));

        // Going back keeps the earlier picks, so each of the three filters is set again here.
        shadowOf(main).clickMenuItem(android.R.id.home);
        pick(main, R.id.llCity, "Выберите город", "Алматы");
        pick(main, R.id.llStatus, "Выберите статус", "Все");
        pick(main, R.id.llObjects, "Выберите тип объекта", "Бизнес-центр");
        assertEquals(Arrays.asList(), find(main));
        // No match leaves the list empty, so its empty view shows with the buildings' empty text.
        assertTrue(list.getEmptyView().isShown());
        assertEquals(main.getString(R.string.building_empty_list), text(list.getEmptyView(), R.id.emptyText));
    }

    void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The event is placed at the bar's mid-height and at the given x, with equal down and
        // event times.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void draggingThePriceBarSetsARangeThatTheSavedFilterKeeps() {
        MainActivity main = buildingsTab();
        View bar = ((ViewGroup) main.findViewById(R.id.rrRange)).getChildAt(0);
        idleUntil(() -> bar.getWidth() > 0);
        TextView range = main.findViewById(R.id.txvPriceRange);
        assertEquals("0 - 3900", range.getText().toString());
        // The thumb is 12 dp turned into pixels, so pressing at width - thumb grabs the upper
        // thumb. For example, at density 2 on a 600-pixel bar, the press lands at 576.
        float thumb = 12 * main.getResources().getDisplayMetrics().density;
        int width = bar.getWidth();

        touch(bar, MotionEvent.ACTION_DOWN, width - thumb);
        touch(bar, MotionEvent.ACTION_MOVE, width / 2f);
        // The upper thumb at half the width halves the top price: 3900 / 2 = 1950.
        assertEquals("0 - 1950", range.getText().toString());
        touch(bar, MotionEvent.ACTION_UP, width / 2f);
        // The lower thumb stops at the upper one.
        touch(bar, MotionEvent.ACTION_DOWN, thumb);
        touch(bar, MotionEvent.ACTION_MOVE, width);
        touch(bar, MotionEvent.ACTION_UP, width);
        assertEquals("1950 - 1950", range.getText().toString());
        // Both thumbs now sit at the middle; a press there and a release at 0, with no move in
        // between, set the lower price back to 0.
        touch(bar, MotionEvent.ACTION_DOWN, width / 2f);
        touch(bar, MotionEvent.ACTION_UP, 0);
        assertEquals("0 - 1950", range.getText().toString());

        // The cap of 1950 leaves out БЦ Орбита from the unfiltered four.
        assertEquals(Arrays.asList("ЖК Столичный", "ЖК Речной", "ЖК Северный"), find(main));
        // The saved filter, range from 0 included, lists the same on coming back to the tab.
        selectTabs(main, 0, 1);
        assertEquals("0 - 1950", ((TextView) main.findViewById(R.id.txvPriceRange)).getText().toString());
        assertEquals(Arrays.asList("ЖК Столичный", "ЖК Речной", "ЖК Северный"), titles((ListView) main.findViewById(android.R.id.list)));
    }

    int count(List<Building> buildings) {
        // getListFromDb gives null when nothing matches, as the last check shows; count turns that
        // into 0.
        return buildings == null ? 0 : buildings.size();
    }

    @Test
    public void theListFiltersByEachField() {
        launch(new Intent(Intent.ACTION_MAIN));
        SQLiteDatabase db = database();
        // With the text filters empty, both -1 and 0 as the last argument return all four
        // buildings.
        assertEquals(4, count(Building.getListFromDb(db, "", "", "", "", -1)));
        assertEquals(4, count(Building.getListFromDb(db, "", "", "", "", 0)));
        // Bounds are inclusive: 1500 is obj-1's top price, 1800 obj-2's lowest.
        assertEquals(2, count(Building.getListFromDb(db, "1500", "1800", "", "", -1)));
        assertEquals(2, count(Building.getListFromDb(db, "", "", "city-2", "", -1)));
        assertEquals(1, count(Building.getListFromDb(db, "", "", "", "type-2", -1)));
        // A last argument of 2 keeps two of the four buildings.
        assertEquals(2, count(Building.getListFromDb(db, "", "", "", "", 2)));
        // All filters together still leave one building, so they combine rather than replace each
        // other.
        assertEquals(1, count(Building.getListFromDb(db, "0", "1000", "city-2", "type-1", 2)));
        // A combination with no match gives null rather than an empty list.
        assertNull(Building.getListFromDb(db, "0", "1000", "city-1", "", -1));
        db.close();
    }
}
