package Classes;

import Utils.IDbClass;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Building status, also used as a filter choice. Its id comes from the server and is not
 * generated locally. toString supplies the display name.
 */
public class Status implements IDbClass, FilterItem {
    public static String tableName = "status";
    public static String createTable = "CREATE TABLE IF NOT EXISTS `" + tableName + "` ( " +
            "`id` INTEGER PRIMARY KEY, " +
            "`name` VARCHAR) ";

    public int id;
    public String name;

    public Status(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Status(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
    }

    public Status(JSONObject jObject) {
        try {
            id = jObject.getInt("status_id");
            name = jObject.getString("status_name");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Returns null when no row has this id.
     */
    public static Status getFromDb(int id, SQLiteDatabase db) {
        Status status = null;
        try {
            Cursor cursor = db.query(tableName, null, "id = ?", new String[]{"" + id}, null, null, null);
            if (cursor.moveToFirst()) {
                status = new Status(cursor);
            }
            cursor.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return status;
    }

    /**
     * Never null: an empty table or an error gives an empty list.
     */
    public static List<Status> getListFromDb(SQLiteDatabase db) {
        List<Status> statusList = new ArrayList<>();
        try {
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                statusList.add(new Status(cursor));
            }
            cursor.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return statusList;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * A row with the same id is replaced, which refreshes the status name.
     */
    @Override
    public void insert(SQLiteDatabase db) {
        try {
            db.insertWithOnConflict(tableName, null, getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        return cv;
    }
}
