/*
 * Stores filter values as a single row with id 1 in the filter_params table. The constructor loads
 * that row into the fields, the caller changes the fields, and insert writes them back. insert
 * updates row 1 when it exists and inserts it otherwise. Errors are printed and leave the fields
 * as they were.
 */
package Classes;

import Utils.IDbClass;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FilterParams implements IDbClass {
    public long id;
    public String minPrice;
    public String maxPrice;
    public String cityGuid;
    public String buildingTypeGuid;
    public int statusId;
    public int filterMinPrice;
    public int filterMaxPrice;


    public static String tableName = "filter_params";
    public static String createTable = "CREATE TABLE IF NOT EXISTS `" + tableName + "` ( `id` INTEGER PRIMARY KEY, " +
            "`minPrice` VARCHAR, `maxPrice` VARCHAR, `cityGuid` VARCHAR, `buildingTypeGuid` VARCHAR, `statusId` INTEGER, " +
            "`filterMinPrice` INTEGER, `filterMaxPrice` INTEGER) ";

    /**
     * Loads the first row. An empty table leaves strings null and ints 0.
     */
    public FilterParams(SQLiteDatabase db){
        // The query has no selection and reads whichever row comes first. insert only ever writes
        // id 1, so when only this class writes the table, that is the single row.
        try {
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex("id"));
                minPrice = cursor.getString(cursor.getColumnIndex("minPrice"));
                maxPrice = cursor.getString(cursor.getColumnIndex("maxPrice"));
                filterMinPrice = cursor.getInt(cursor.getColumnIndex("filterMinPrice"));
                filterMaxPrice = cursor.getInt(cursor.getColumnIndex("filterMaxPrice"));
                cityGuid = cursor.getString(cursor.getColumnIndex("cityGuid"));
                buildingTypeGuid = cursor.getString(cursor.getColumnIndex("buildingTypeGuid"));
                statusId = cursor.getInt(cursor.getColumnIndex("statusId"));
            }

            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void insert(SQLiteDatabase db) {
        try {
            // Checks for row 1 to choose between update and insert. Since getContentValues always
            // carries id 1, either path leaves one row with id 1.
            Cursor cursor = db.query(tableName, null, "id=1", null, null, null, null);

            if (cursor.getCount() > 0){
                cursor.moveToFirst();
                id = cursor.getLong(cursor.getColumnIndex("id"));
                db.update(tableName, getContentValues(), "id=1", null);
            }
            else {
                // insert returns the new row id, which is 1 here, or -1 on failure, and that value
                // becomes id.
                id = db.insert(tableName, null, getContentValues());
            }
            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // id is fixed at 1 rather than taken from the field, and this is what keeps the table to
        // one row.
        values.put("id", 1);
        values.put("filterMinPrice", filterMinPrice);
        values.put("filterMaxPrice", filterMaxPrice);
        values.put("minPrice", minPrice);
        values.put("maxPrice", maxPrice);
        values.put("cityGuid", cityGuid);
        values.put("buildingTypeGuid", buildingTypeGuid);
        values.put("statusId", statusId);
        return values;
    }
}
