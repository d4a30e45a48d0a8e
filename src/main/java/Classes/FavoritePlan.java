/*
 * Keeps a table of favorite plans, each row holding a plan's guid, object id and name plus a copy
 * of its building's details taken when the plan was marked. togglePlanToFavorite either adds such
 * a row, built by getContentValues from the plan and its stored building, or deletes it by plan
 * guid. Readers build a FavoritePlan from the four plan columns of a cursor row; getFromDb by guid
 * and getListFromDb also build a Building from that same row. getListFromDb flattens each row into
 * a Favorite for display. Database errors are printed and swallowed, giving null, false or a
 * partial list.
 */
package Classes;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FavoritePlan {
    public long id;
    public String planGuid;
    public String objectId;
    public String name;

    public Building building;
    public String buildingName;
    public City city;
    public String address;
    public String url;
    public String desc;
    public int floorCount;
    public int garage;
    public int parking;
    public Status status;
    public String material;
    public String ceiling;
    public String latitude;
    public String longitude;
    public BuildingType type;
    public int price;

    public List<Image> images;

    public static String tableName = "favorite_plan";
    /**
     * plan_guid is UNIQUE, so there is at most one favorite row per plan. A second insert with the
     * same guid fails, and SQLiteDatabase.insert returns -1 instead of adding a row.
     */
    public static String createTable = "CREATE TABLE IF NOT EXISTS `" + tableName + "` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `plan_guid` VARCHAR UNIQUE," +
            "`object_id` VARCHAR, `name` VARCHAR," +
            "`building_name` VARCHAR, `city_id` INTEGER, `address` VARCHAR, `url` VARCHAR, " +
            "`description` VARCHAR, `floor_count` INTEGER, `garage` INTEGER, `parking` INTEGER, " +
            "`status_id` INTEGER, `material` VARCHAR, `ceiling` VARCHAR, `latitude` VARCHAR, " +
            "`longitude` VARCHAR, `type_id` VARCHAR, " +
            "`price` INTEGER) ";

    public FavoritePlan(long id, String planGuid){
        this.id = id;
        this.planGuid = planGuid;
    }

    /**
     * Reads only id, plan_guid, object_id and name from the current cursor row, so the caller must
     * already have moved the cursor onto a row. The building fields are not set here.
     */
    public FavoritePlan(Cursor cursor, SQLiteDatabase db){
        id = cursor.getLong(cursor.getColumnIndex("id"));
        planGuid = cursor.getString(cursor.getColumnIndex("plan_guid"));
        objectId = cursor.getString(cursor.getColumnIndex("object_id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
    }

    /**
     * Returns null when no row matches.
     */
    public static FavoritePlan getFromDb(String planGuid, SQLiteDatabase db){
        FavoritePlan favoritePlan = null;
        try {
            // The guid is a bound argument and is matched as a value. Only the first row is read,
            // and the UNIQUE column allows no other.
            Cursor cursor = db.query(tableName, null, "plan_guid = ?", new String[]{planGuid}, null, null, null);
            if (cursor.moveToFirst()) {
                favoritePlan = new FavoritePlan(cursor, db);
                // The building is built from the same favorite cursor row, together with the
                // plan's object id.
                favoritePlan.building = new Building(cursor, db, favoritePlan.objectId);
            }

            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return favoritePlan;
    }

    /**
     * True when at least one row has this guid. False when there is none or when the query throws,
     * so an error reads as not a favorite.
     */
    public static boolean isFavorite(String planGuid, SQLiteDatabase db){
        boolean returnVal = false;
        try {
            Cursor cursor = db.query(tableName, null, "plan_guid=?", new String[]{planGuid}, null, null, null);

            if (cursor.getCount() == 0) {
                returnVal = false;
            } else {
                returnVal = true;
            }

            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return returnVal;
    }

    /**
     * Unlike the guid lookup, this one leaves building null.
     */
    public static FavoritePlan getFromDb(long id, SQLiteDatabase db){
        FavoritePlan favoritePlan = null;
        try {
            Cursor cursor = db.query(tableName, null, "id=" + id, null, null, null, null);
            if (cursor.moveToFirst()) {
                favoritePlan = new FavoritePlan(cursor, db);
            }

            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return favoritePlan;
    }

    /**
     * Returns one Favorite per row in query order and never returns null. An empty table or a
     * failing query gives an empty list.
     */
    public static List<Favorite> getListFromDb(SQLiteDatabase db){
        List<Favorite> favorites = new ArrayList<>();
        try {
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);

            while (cursor.moveToNext()){
                // A row that fails to convert is printed and skipped, and the loop goes on with
                // the next row.
                try {
                    Favorite favorite = new Favorite();
                    FavoritePlan favoritePlan = new FavoritePlan(cursor, db);
                    favoritePlan.building = new Building(cursor, db, favoritePlan.objectId);
                    // The first building image's preview becomes the thumbnail. With no images,
                    // imgUrl keeps its default.
                    if (favoritePlan.building != null && favoritePlan.building.images != null && favoritePlan.building.images.size() > 0) {
                        favorite.imgUrl = favoritePlan.building.images.get(0).preview;
                    }
                    Log.e("FavoritePlan", "favorite.name: " + favorite.buildingName);
                    favorite.buildingName = favoritePlan.building.name;
                    // The stored building with this guid, or 0 when it is no longer stored.
                    Building stored = Building.getFromDb(favoritePlan.objectId, db);
                    favorite.buildingId = stored != null ? stored.id : 0;
                    favorite.planGuid = favoritePlan.planGuid;
                    favorite.planName = favoritePlan.name;
                    favorites.add(favorite);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return favorites;
    }

    /**
     * isFavorite is the current state: true deletes the row for plan.guid, and false inserts a new
     * one. The insert needs the building stored under plan.objectId, since getContentValues reads
     * its fields. A failure there is printed and nothing is written.
     */
    public static void togglePlanToFavorite(boolean isFavorite, Plan plan, SQLiteDatabase db){
        try {
            if (isFavorite){
                db.delete(tableName, "plan_guid=?", new String[]{plan.guid});
            }
            else{
                Building building = Building.getFromDb(plan.objectId, db);
                ContentValues contentValues = getContentValues(plan, building);
                db.insert(tableName, null, contentValues);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the plan's guid, name and object id and a snapshot of the building's fields. building
     * and its city, status and type must be non-null, or a NullPointerException reaches the
     * caller. city_id and type_id take guids, and status_id takes the status id.
     */
    public static ContentValues getContentValues(Plan plan, Building building){
        ContentValues values = new ContentValues();
        values.put("plan_guid", plan.guid);
        values.put("name", plan.name);
        values.put("object_id", plan.objectId);
        values.put("building_name", building.name);
        values.put("city_id", building.city.guid);
        values.put("address", building.address);
        values.put("url", building.url);
        values.put("description", building.desc);
        values.put("floor_count", building.floorCount);
        values.put("garage", building.garage);
        values.put("parking", building.parking);
        values.put("status_id", building.status.id);
        values.put("material", building.material);
        values.put("ceiling", building.ceiling);
        values.put("latitude", building.latitude);
        values.put("longitude", building.longitude);
        values.put("type_id", building.type.guid);
        values.put("price", building.price);
        return values;
    }

}
