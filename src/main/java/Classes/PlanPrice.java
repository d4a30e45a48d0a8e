/*
 * Keeps prices in plan_price as rows of building guid and price, with no limit on rows per
 * building. getBuildingGuids finds which buildings have at least one price in a range.
 * deletePrices and the insert methods let a building's prices be cleared and written again.
 */
package Classes;

import Utils.IDbClass;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PlanPrice  implements IDbClass {
    public int id;
    public String buildingGuid;
    public double price;

    public static String tableName = "plan_price";
    public static String createTable = "CREATE TABLE IF NOT EXISTS `" + tableName + "` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "`building_guid` VARCHAR, `price` INTEGER) ";

    public PlanPrice(double price, String buildingGuid){
        this.buildingGuid = buildingGuid;
        this.price = price;
    }

    public static List<String> getBuildingGuids(int minPrice, int maxPrice, SQLiteDatabase db){
        List<String> buildingGuids = new ArrayList<>();
        try {
            // Both bounds are inclusive: with min 100 and max 200, prices 100, 150 and 200 all
            // match. The bounds are bound as text, and SQLite compares them as numbers because the
            // price column has INTEGER affinity.
            Cursor cursor = db.query(tableName, null, "price<=? AND price>=?", new String[]{""+maxPrice, ""+minPrice}, null, null, null);

            while (cursor.moveToNext()){
                String buildingGuid = cursor.getString(cursor.getColumnIndex("building_guid"));
                boolean contains = false;
                // Skip guids that are already in the list
                for (String listGuid : buildingGuids){
                    if (listGuid.equals(buildingGuid)){
                        contains = true;
                        break;
                    }
                }
                // The list keeps first-seen order. The scan is linear for each row, so n rows cost
                // up to n² comparisons.
                if (!contains){
                    buildingGuids.add(buildingGuid);
                }
            }

            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return buildingGuids;
    }

    public static void deletePrices(SQLiteDatabase db, String buildingGuid){
        try {
            db.delete(tableName, "building_guid=?", new String[]{buildingGuid});
        }
        catch (Exception exp){
            exp.printStackTrace();
        }
    }

    @Override
    public void insert(SQLiteDatabase db) {
        try {
            db.insert(tableName, null, getContentValues());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets buildingGuid before building the values, so the row goes under the given building. Each
     * call adds a row, even when the same price is already stored.
     */
    public void insert(SQLiteDatabase db, String buildingGuid){
        try {
            this.buildingGuid = buildingGuid;
            db.insert(tableName, null, getContentValues());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("building_guid", buildingGuid);
        values.put("price", price);
        return values;
    }
}
