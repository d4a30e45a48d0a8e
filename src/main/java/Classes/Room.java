/*
 * Models a room of a plan: price and area text plus one image, stored in the rooms table under the
 * plan's guid as plan_id. Rooms come from a JSON object or a cursor row. The image's preview and
 * original are kept in the room's own row, not in the images table. Plan.insert deletes a plan's
 * rooms and re-inserts them through insert.
 */
package Classes;

import Utils.IDbClass;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Room implements IDbClass {
    public long id;
    public String planId;
    public Image image;
    public String price;
    public String area;

    public static String tableName = "rooms";
    public static String createTable = "CREATE TABLE IF NOT EXISTS `" + tableName + "` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `plan_id` VARCHAR, `img_preview` VARCHAR, " +
            "`img_original` VARCHAR, `price` VARCHAR, `area` VARCHAR) ";

    /**
     * Rebuilds the image from the img columns only, so its id, parent id and parent type stay at
     * their defaults.
     */
    public Room(Cursor cursor){
        id = cursor.getLong(cursor.getColumnIndex("id"));
        planId = cursor.getString(cursor.getColumnIndex("plan_id"));
        price = cursor.getString(cursor.getColumnIndex("price"));
        area = cursor.getString(cursor.getColumnIndex("area"));
        image = new Image();
        image.preview = cursor.getString(cursor.getColumnIndex("img_preview"));
        image.original = cursor.getString(cursor.getColumnIndex("img_original"));
    }

    /**
     * JSON key size becomes area, and the same object supplies the image's preview and original. A
     * missing price or size key is printed and leaves image null, which getContentValues cannot
     * handle.
     */
    public Room(JSONObject object, String planId){
        try {
            this.planId = planId;
            price = object.getString("price");
            area = object.getString("size");
            image = new Image(object);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public Room getFromDb(SQLiteDatabase db){
        return null;
    }

    @Override
    public void insert(SQLiteDatabase db) {
        try {
            id = db.insert(tableName, null, getContentValues());
        }
        catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Returns null when the plan has no rooms or the query fails.
     */
    public static List<Room> getListFromDb(String planId, SQLiteDatabase db){
        List<Room> rooms = null;
        try {
            Cursor cursor = db.query(tableName, null, "plan_id=?", new String[]{planId}, null, null, null);

            if (cursor.getCount() > 0){
                rooms = new ArrayList<>();
            }
            while (cursor.moveToNext()){
                rooms.add(new Room(cursor));
            }

            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return rooms;
    }

    /**
     * Accepts a comma as the decimal separator and rounds half up, so 1234,5 becomes 1234.5 and
     * then 1235. Throws if price is null or not a number.
     */
    public String getPrice(){
        double dPrice = Double.parseDouble(price.replace(',','.'));
        long lPrice = Math.round(dPrice);
        return lPrice + "";
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("plan_id", planId);
        values.put("img_preview", image.preview);
        values.put("img_original", image.original);
        values.put("price", price);
        values.put("area", area);
        return values;
    }

    public static void deleteRooms(SQLiteDatabase db, String planGuid){
        try {
            db.delete(tableName, "plan_id=?", new String[]{planGuid});
        }
        catch (Exception exp){
            exp.printStackTrace();
        }
    }
}
