/*
 * Robolectric tests of the sync a launch runs against the local data server. Stored rows the
 * server doesn't send are gone after it, and the server's buildings, articles, plans, rooms,
 * images and statuses are stored. The highest price goes to the "filterPref" preferences and the
 * sync time to "Data". A later launch asks only for what changed since that time, and
 * Building.insert keeps stored images when none are sent. With the server down, the app shows its
 * offline and error toasts, stores no time and still opens the main screen.
 */
package kz.bravatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;

import Classes.Article;
import Classes.Building;
import Classes.Image;
import Classes.Plan;
import Classes.Room;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SyncTest extends AppTestCase {

    SharedPreferences preferences(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void syncStoresTheServersDataAndKeepsItsTime() throws Exception {
        SQLiteDatabase db = database();
        // None of these rows, with guids the server doesn't send, survives the sync below.
        db.execSQL("INSERT INTO article (guid, art_name, date, type, text) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"art-old", "Старое", "01.01.2014 10:00:00", 1, "—"});
        db.execSQL("INSERT INTO buildings (guid, building_name) VALUES (?, ?)", new Object[]{"obj-old", "Снесён"});
        db.execSQL("INSERT INTO plan (guid, object_id, name) VALUES (?, ?, ?)", new Object[]{"pl-old", "obj-old", "Старая"});
        db.execSQL("INSERT INTO rooms (plan_id, price) VALUES (?, ?)", new Object[]{"pl-old", "1"});
        db.execSQL("INSERT INTO images (parent_id, original) VALUES (?, ?)", new Object[]{"obj-old", "img/old-facade.png"});
        db.close();

        launch(new Intent(Intent.ACTION_MAIN));

        db = database();
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "buildings"));
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "article"));
        // The server's ten plans are spread over its four buildings.
        assertEquals(10, Plan.getListFromDb(db, "obj-1").size() + Plan.getListFromDb(db, "obj-2").size()
                + Plan.getListFromDb(db, "obj-3").size() + Plan.getListFromDb(db, "obj-4").size());
        assertEquals(2, Room.getListFromDb("pl-1-1", db).size());
        assertEquals("ЖК Северный", Building.getFromDb("obj-1", db).name);
        assertEquals(3, Building.getFromDb("obj-1", db).images.size());
        assertEquals("Строится", Building.getFromDb("obj-1", db).status.name);
        assertNull(Article.getFromDb("art-old", db));
        assertNull(Building.getFromDb("obj-old", db));
        assertNull(Plan.getFromDb("pl-old", db));
        // A plan with no rooms gives null here, not an empty list.
        assertNull(Room.getListFromDb("pl-old", db));
        assertNull(Image.getListFromDbByOriginal(db, "old-facade"));

        // The server computes maxprice as the highest price over all its buildings, and the app
        // keeps it as a string.
        assertEquals("3900", preferences("filterPref").getString("maxPrice", ""));
        String lastUpdate = preferences("Data").getString("lastUpdateTime", "");
        long age = System.currentTimeMillis() - new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(lastUpdate).getTime();
        // The time must be within a minute of now, so it was written by this sync: an age of 2,000
        // ms passes and 61,000 fails. The stored text is the failure message.
        assertTrue(lastUpdate, age >= 0 && age < 60000);
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.offlineMode)));

        // The next launch asks only for what changed since then: a building removed here stays away.
        Building.deleteBuilding(db, "obj-1");
        db.close();
        // This launch sends the stored time, and the server returns only buildings dated after it,
        // so obj-1 isn't sent again and 4 minus 1 leaves 3.
        launch(new Intent(Intent.ACTION_MAIN));
        db = database();
        assertNull(Building.getFromDb("obj-1", db));
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "buildings"));

        // A building sent without its images keeps the stored ones and gets the prices it was sent.
        JSONObject noImages = new JSONObject("{object_id: 'obj-2', object_name: 'ЖК Речной', ocity_id: 'c', object_address: '',"
                + " object_url: '', object_description: '', object_floor: 9, object_garage: 0, object_parking: 0, status_id: 1,"
                + " object_material: '', object_top: '', object_x: '0', object_y: '0', object_date: '01.01.2015 10:00:00',"
                + " ocat_id: 't', object_price: 1, prices: [1000]}");
        new Building(noImages).insert(db);
        assertEquals(2, Building.getFromDb("obj-2", db).images.size());
        // The one price sent gives one plan_price row for the building.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "plan_price", "building_guid=?", new String[]{"obj-2"}));
        db.close();
    }

    @Test
    public void offlineTheAppSaysSoAndOpensOnTheStoredData() {
        // Stopping the server makes the launch's request fail.
        server.stop();
        MainActivity main = follow(launch(new Intent(Intent.ACTION_MAIN)), MainActivity.class);

        assertTrue(ShadowToast.showedToast(main.getString(R.string.offlineMode)));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.resultError)));
        // A failed sync stores no time, so the value is as empty as on a fresh start.
        assertEquals("", preferences("Data").getString("lastUpdateTime", ""));
        // The main screen still gets its four tabs from what is stored.
        assertEquals(4, main.actionBar.getTabCount());
    }
}
