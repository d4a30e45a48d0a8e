/*
 * Models a floor plan with its rooms. The plan is kept in the plan table keyed by guid, and its
 * rooms in the rooms table under the same guid. A Plan is built from a JSON object, whose rooms
 * get the plan guid, or from a cursor row, which also loads its rooms. insert upserts the plan row
 * by guid and then rewrites its rooms. The readers return plans by object id, guid or row id, and
 * errors are printed, giving null or partly filled objects.
 */
package Classes;

import Utils.IDbClass;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plan implements IDbClass{
    public long id;
    public String guid;
    public String objectId;
    public String name;

    public List<Room> rooms;

    public static String tableName = "plan";
    public static String createTable = "CREATE TABLE IF NOT EXISTS `" + tableName + "` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `guid` VARCHAR UNIQUE, " +
            "`object_id` VARCHAR, `name` VARCHAR) ";

    public Plan(long id, String name){
        this.id = id;
        this.name = name;
    }

    /**
     * JSON keys room_id, object_id and room_name become guid, objectId and name, and each item of
     * the room array becomes a Room tied to guid. A missing key stops parsing at that point, so
     * rooms may stay null or partly filled.
     */
    public Plan(JSONObject object){
        try {
            guid = object.getString("room_id");
            objectId = object.getString("object_id");
            name = object.getString("room_name");

            JSONArray roomsJson = object.getJSONArray("room");
            rooms = new ArrayList<>();
            for (int i = 0; i < roomsJson.length(); i++){
                Room room = new Room(roomsJson.getJSONObject(i), guid);
                rooms.add(room);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rooms are loaded by guid right away, so each plan read costs one more query. rooms is null
     * when the plan has none.
     */
    public Plan(Cursor cursor, SQLiteDatabase db){
        id = cursor.getLong(cursor.getColumnIndex("id"));
        guid = cursor.getString(cursor.getColumnIndex("guid"));
        objectId = cursor.getString(cursor.getColumnIndex("object_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        rooms = Room.getListFromDb(guid, db);
    }

    /**
     * Deletes only the plan row. Its rooms remain until Room.deleteRooms is called with the same
     * guid.
     */
    public static void deletePlan(SQLiteDatabase db, String guid){
        try {
            db.delete(tableName, "guid=?", new String[]{guid});
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when no plan has this object id or the query fails.
     */
    public static List<Plan> getListFromDb(SQLiteDatabase db, String objectId){
        List<Plan> plans = null;
        try {
            Cursor cursor = db.query(tableName, null, "object_id = ?", new String[]{objectId}, null, null, null);

            if (cursor.getCount() > 0){
                plans = new ArrayList<>();
            }
            while (cursor.moveToNext()){
                plans.add(new Plan(cursor, db));
            }

            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return plans;
    }

    public static Plan getFromDb(String planGuid, SQLiteDatabase db){
        Plan plan = null;
        try {
            Cursor cursor = db.query(tableName, null, "guid = ?", new String[]{planGuid}, null, null, null);
            if (cursor.moveToFirst()) {
                plan = new Plan(cursor, db);
            }

            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return plan;
    }

    public static Plan getFromDb(long id, SQLiteDatabase db){
        Plan plan = null;
        try {
            Cursor cursor = db.query(tableName, null, "id = " + id, null, null, null, null);
            if (cursor.moveToFirst()) {
                plan = new Plan(cursor, db);
            }

            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return plan;
    }


    @Override
    public void insert(SQLiteDatabase db) {
        try {
            // Looks up by guid to choose between update and insert, so an existing plan keeps its
            // row id.
            Cursor cursor = db.query(tableName, null, "guid=?", new String[]{ guid }, null, null, null);

            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                id = cursor.getLong(cursor.getColumnIndex("id"));
                db.update(tableName, getContentValues(), "id=?", new String[]{id+""});
            }
            else {
                id = db.insert(tableName, null, getContentValues());
            }
            cursor.close();

            // Rooms are replaced as a whole: delete all rows for the guid, then insert the current
            // ones, so removed rooms don't remain. If rooms is null, it was not read, and the
            // stored rooms stay.
            if (rooms != null) {
                Room.deleteRooms(db, guid);
                for (Room room : rooms){
                    room.insert(db);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("name", name);
        values.put("object_id", objectId);
        return values;
    }
}
