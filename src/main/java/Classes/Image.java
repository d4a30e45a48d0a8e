/*
 * Stores image URLs, a preview and an original, in the images table, each row tagged with a parent
 * id and a parent type (ROOM, BUILDING or ARTICLE). Images come from JSON or from a cursor row.
 * insert with a parent id adds a row. The list readers fetch the rows for a parent id, or those
 * whose original URL contains a given text. deleteImages removes all rows of one parent.
 */
package Classes;

import Utils.IDbClass;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Image implements IDbClass {
    /**
     * Parent type codes stored in parent_type. A new Image has parentType 0, that is ROOM, until
     * it is set.
     */
    public static int ROOM = 0;
    public static int BUILDING = 1;
    public static int ARTICLE = 2;

    public int parentType;
    public long id;
    public String parentId;
    public String preview;
    public String original;

    public static String tableName = "images";
    public static String createTable = "CREATE TABLE IF NOT EXISTS `" + tableName + "` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `parent_type` INTEGER, `parent_id` VARCHAR, " +
            "`preview` VARCHAR, `original` VARCHAR) ";

    public Image(){

    }

    public Image(Cursor cursor){
        id = cursor.getLong(cursor.getColumnIndex("id"));
        parentType = cursor.getInt(cursor.getColumnIndex("parent_type"));
        parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
        preview = cursor.getString(cursor.getColumnIndex("preview"));
        original = cursor.getString(cursor.getColumnIndex("original"));
    }

    /**
     * Reads preview, then original. If a key is missing, the exception is printed and any field
     * not yet read stays null.
     */
    public Image(JSONObject object){
        try {
            preview = object.getString("preview");
            original = object.getString("original");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static Image getFromDb(long id, SQLiteDatabase db){
        Image image = null;
        try {
            Cursor cursor = db.query(tableName, null, "id = ?", new String[]{ "" + id}, null, null, null);
            if (cursor.moveToFirst()) {
                image = new Image(cursor);
            }

            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return image;
    }

    @Override
    public void insert(SQLiteDatabase db) {

    }

    public void insert(SQLiteDatabase db, String parentId){
        try {
            this.parentId = parentId;
            // The values carry no id, and the table's only unique column is the id, so the replace
            // rule never applies and each call adds a new row. id gets the new row id, or -1 on
            // failure.
            id = db.insertWithOnConflict(tableName, null, getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("parent_type", parentType);
        values.put("parent_id", parentId);
        values.put("preview", preview);
        values.put("original", original);
        return values;
    }

    /**
     * Returns null, not an empty list, when the parent has no images or the query fails, so
     * callers must check for null.
     */
    public static List<Image> getListFromDb(SQLiteDatabase db, String parentId){
        List<Image> images = null;
        try {
            Cursor cursor = db.query(tableName, null, "parent_id=?", new String[]{parentId}, null, null, null);

            if (cursor.getCount() > 0){
                images = new ArrayList<>();
            }
            while (cursor.moveToNext()){
                Image image = new Image(cursor);
                images.add(image);
            }

            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return images;
    }

    public static List<Image> getListFromDbByOriginal(SQLiteDatabase db, String guid){
        List<Image> images = null;
        try {
            // Matches a substring of the original URL: guid is wrapped in % wildcards, and
            // SQLite's LIKE ignores ASCII case, so abc matches a URL ending in ABC.jpg. Returns
            // null when nothing matches.
            Cursor cursor = db.query(tableName, null, "original LIKE ?", new String[]{"%"+guid+"%"}, null, null, null);

            if (cursor.getCount() > 0){
                images = new ArrayList<>();
            }
            while (cursor.moveToNext()){
                Image image = new Image(cursor);
                images.add(image);
            }

            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return images;
    }

    /**
     * Deletes every image row of the parent, whatever its parent_type.
     */
    public static void deleteImages(SQLiteDatabase db, String parentId){
        try {
            db.delete(tableName, "parent_id=?", new String[]{parentId});
        }
        catch (Exception exp){
            exp.printStackTrace();
        }
    }
}
