/*
 * Stores cities in the city table, keyed by a unique guid. Objects are built from a feed JSON
 * object, a cursor row, or the explicit constructor, which Building uses for guid-only
 * placeholders. insert upserts by guid, getFromDb looks up one city, and getListFromDb returns all
 * of them. toString shows the name.
 */
package Classes;

import Utils.IDbClass;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class City implements IDbClass, FilterItem {
    public String guid;
    public String name;
    public long id;
    public static String tableName = "city";
    public static String createTable = "CREATE TABLE IF NOT EXISTS `"+tableName+"` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT," +
            " `guid` VARCHAR UNIQUE, `name` VARCHAR) ";

    public City(long id, String guid, String name) {
        this.id = id;
        this.guid = guid;
        this.name = name;
    }

    /**
     * The cursor must include the id, guid and name columns.
     */
    public City(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("id"));
        guid = cursor.getString(cursor.getColumnIndex("guid"));
        name = cursor.getString(cursor.getColumnIndex("name"));
    }

    /**
     * id stays 0 until insert; a missing key leaves the remaining fields null.
     */
    public City(JSONObject object) {
        try {
            guid = object.getString("ocity_id");
            name = object.getString("ocity_name");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no row matches.
     */
    public static City getFromDb(String guid, SQLiteDatabase db){
        City city = null;
        try {
            Cursor cursor = db.query(tableName, null, "guid=?", new String[]{guid}, null, null, null);
            if (cursor.moveToFirst()) {
                city = new City(cursor);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return city;
    }

    public static List<City> getListFromDb(SQLiteDatabase db){
        // Unlike BuildingType, this starts as an empty list, so an empty table or a failed query
        // returns an empty list, not null.
        List<City> list = new ArrayList<City>();
        try {
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            while (cursor.moveToNext()){
                list.add(new City(cursor));
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public String toString() {
        // The name is returned for display.
        return name;
    }

    @Override
    public void insert(SQLiteDatabase db) {
        try {
            // Upserts by guid and keeps the existing primary key on update.
            Cursor cursor = db.query(tableName, null, "guid=?", new String[]{guid}, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                        id = cursor.getLong(cursor.getColumnIndex("id"));
                db.update(tableName, getContentValues(), "id=?", new String[]{""+id});
            } else {
                id = db.insert(tableName, null, getContentValues());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("guid", guid);
        cv.put("name", name);
        return cv;
    }
}
