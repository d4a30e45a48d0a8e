/*
 * Stores building categories in the building_type table, keyed by a unique guid. Objects come from
 * a feed JSON object, from a cursor row, or from the explicit constructor, which Building uses to
 * make guid-only placeholders. insert upserts by guid. getFromDb and getListFromDb read rows back,
 * and toString supplies the name for display.
 */
package Classes;

import Utils.IDbClass;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BuildingType implements IDbClass, FilterItem {
    public String guid;
    public String name;
    public long id;
    public static String tableName = "building_type";
    public static String createTable = "CREATE TABLE IF NOT EXISTS `"+tableName+"` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT," +
            " `guid` VARCHAR UNIQUE, `name` VARCHAR) ";

    public BuildingType(long id, String guid, String name) {
        this.id = id;
        this.guid = guid;
        this.name = name;
    }

    /**
     * The cursor must include the id, guid and name columns.
     */
    public BuildingType(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("id"));
        guid = cursor.getString(cursor.getColumnIndex("guid"));
        name = cursor.getString(cursor.getColumnIndex("name"));
    }

    /**
     * id stays 0 until insert; a missing key leaves the remaining fields null.
     */
    public BuildingType(JSONObject object) {
        try {
           guid = object.getString("ocat_id");
            name = object.getString("ocat_name");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no row matches.
     */
    public static BuildingType getFromDb(String guid, SQLiteDatabase db){
        BuildingType buildingType = null;
        try {
            // Concatenating makes a null guid bind as the text "null" instead of a null argument.
            Cursor cursor = db.query(tableName, null, "guid=?", new String[]{""+guid}, null, null, null);
            if (cursor.moveToFirst()) {
                buildingType = new BuildingType(cursor);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return buildingType;
    }

    /**
     * Returns null rather than an empty list when the table is empty or the query fails.
     */
    public static List<BuildingType> getListFromDb(SQLiteDatabase db){
        List<BuildingType> list = null;
        try {
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            if (cursor.getCount() > 0) list = new ArrayList<BuildingType>();
            while (cursor.moveToNext()){
                list.add(new BuildingType(cursor));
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
            // Upserts by guid and reuses the existing primary key on update.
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
