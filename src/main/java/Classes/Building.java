/*
 * Converts a building between a server JSON object, a row of the SQLite buildings table, and the
 * item interface used by search lists. One JSON constructor resolves city, status and type through
 * their own tables; the other creates references that hold only the guid or id and also reads
 * prices and images. insert upserts the row by guid and rewrites its child image and price rows.
 * The cursor constructors rebuild the object from a row and load its images by guid. getListFromDb
 * and search read rows back with filters, and compareTo orders buildings newest first.
 */
package Classes;

import Adapters.SearchableAdapter;

import Utils.IDbClass;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Building implements IDbClass, SearchableItem, Comparable<Building> {
    public String guid;
    public String name;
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
    public long id;
    public List<PlanPrice> planPrices;
    /**
     * Table name shared by the queries below; the keys in getContentValues must match the column
     * names in createTable.
     */
    public static String tableName = "buildings";
    public static String createTable = "CREATE TABLE IF NOT EXISTS `"+tableName+"` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT," +
            " `guid` VARCHAR UNIQUE, `building_name` VARCHAR, `city_id` VARCHAR, `address` VARCHAR," +
            " `url` VARCHAR, `description` VARCHAR, `floor_count` INTEGER, `garage` INTEGER, `parking` INTEGER," +
            " `status_id` INTEGER, `date_created` INTEGER, `material` VARCHAR, `ceiling` VARCHAR, `latitude` VARCHAR, `longitude` VARCHAR," +
            " `type_id` VARCHAR, `price` INTEGER) ";

    /**
     * Holds creation time. It is null if a JSON constructor throws before it is set; otherwise it
     * is the parsed object_date, stored millis, or the current time as a fallback.
     */
    public Date dateCreate;

    /**
     * Looks up city, status and type in their tables, so those tables should be filled first or
     * the fields end up with whatever the lookups return. Any exception stops the remaining
     * assignments, leaving later fields at their defaults. images and planPrices stay null, so
     * insert keeps the stored child rows.
     */
    public Building(JSONObject object, SQLiteDatabase db) {
        try {
            guid = object.getString("object_id");
            name = object.getString("object_name");
            String city_guid = object.getString("ocity_id");
            city = City.getFromDb(city_guid, db);
            address = object.getString("object_address");
            url = object.getString("object_url");
            desc = object.getString("object_description");
            floorCount = object.getInt("object_floor");
            garage = object.getInt("object_garage");
            parking = object.getInt("object_parking");
            int status_id = object.getInt("status_id");
            status = Status.getFromDb(status_id, db);
            material = object.getString("object_material");
            ceiling = object.getString("object_top");
            latitude = object.getString("object_x");
            longitude = object.getString("object_y");
            String buildingType = object.getString("ocat_id");
            type = BuildingType.getFromDb(buildingType, db);
            price = object.getInt("object_price");
            dateCreate = getDate(object.getString("object_date"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the object without a database. City and type carry only their guid, and status
     * carries only its id, which is all getContentValues writes. It also reads prices and images;
     * if a key is missing, the catch leaves that list and every later one null.
     */
    public Building(JSONObject object) {
        try {
            guid = object.getString("object_id");
            name = object.getString("object_name");
            String city_guid = object.getString("ocity_id");
            city = new City(0, city_guid, "");
            address = object.getString("object_address");
            url = object.getString("object_url");
            desc = object.getString("object_description");
            floorCount = object.getInt("object_floor");
            garage = object.getInt("object_garage");
            parking = object.getInt("object_parking");
            int status_id = object.getInt("status_id");
            status = new Status(status_id, "");
            material = object.getString("object_material");
            ceiling = object.getString("object_top");
            latitude = object.getString("object_x");
            longitude = object.getString("object_y");
            dateCreate = getDate(object.getString("object_date"));
            Log.e("Building", "Building object_date: "+object.getString("object_date"));
            String buildingType = object.getString("ocat_id");
            type = new BuildingType(0, buildingType, "");
            price = object.getInt("object_price");

            // Each element is a bare number, so [100, 200] becomes two PlanPrice objects, both
            // tagged with this building's guid.
            JSONArray pricesJsonArr = object.getJSONArray("prices");
            planPrices = new ArrayList<>();
            for (int i = 0; i < pricesJsonArr.length(); i++){
                PlanPrice planPrice = new PlanPrice(pricesJsonArr.getDouble(i), guid);
                planPrices.add(planPrice);
            }

            JSONArray imagesJson = object.getJSONArray("iamges");
            images = new ArrayList<>();
            for (int i=0; i<imagesJson.length(); i++){
                Image image = new Image(imagesJson.getJSONObject(i));
                images.add(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a full row, including the primary key. Related objects are resolved by their stored
     * keys and images by guid. planPrices is not read and stays null, so insert on this object
     * keeps the stored prices.
     */
    public Building(Cursor cursor, SQLiteDatabase db) {
        id = cursor.getLong(cursor.getColumnIndex("id"));
        guid = cursor.getString(cursor.getColumnIndex("guid"));
        name = cursor.getString(cursor.getColumnIndex("building_name"));
        String city_guid = cursor.getString(cursor.getColumnIndex("city_id"));
        city = City.getFromDb(city_guid, db);
        address = cursor.getString(cursor.getColumnIndex("address"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        desc = cursor.getString(cursor.getColumnIndex("description"));
        floorCount = cursor.getInt(cursor.getColumnIndex("floor_count"));
        garage = cursor.getInt(cursor.getColumnIndex("garage"));
        parking = cursor.getInt(cursor.getColumnIndex("parking"));
        int status_id = cursor.getInt(cursor.getColumnIndex("status_id"));
        status = Status.getFromDb(status_id, db);
        material = cursor.getString(cursor.getColumnIndex("material"));
        ceiling = cursor.getString(cursor.getColumnIndex("ceiling"));
        latitude = cursor.getString(cursor.getColumnIndex("latitude"));
        longitude = cursor.getString(cursor.getColumnIndex("longitude"));
        String typeGuid = cursor.getString(cursor.getColumnIndex("type_id"));
        type = BuildingType.getFromDb(typeGuid, db);
        price = cursor.getInt(cursor.getColumnIndex("price"));
        // The current time is kept as the default when the column is missing or the read fails,
        // because the catch below ignores errors.
        dateCreate = new Date();
        try {
            // Older databases lack the date_created column; add it on first read
            if (cursor.getColumnIndex("date_created") == -1) {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN `date_created` INTEGER");
            }else {
                // Holds the millis written by getContentValues.
                dateCreate.setTime(cursor.getLong(cursor.getColumnIndex("date_created")));
            }
        }catch (Exception exp){

        }
        images = Image.getListFromDb(db, guid);
    }

    /**
     * Same as the constructor above, except that guid comes from the argument and id is not read,
     * so it stays 0 until insert sets it.
     */
    public Building(Cursor cursor, SQLiteDatabase db, String buildingGuid) {
        guid = buildingGuid;
        name = cursor.getString(cursor.getColumnIndex("building_name"));
        String city_guid = cursor.getString(cursor.getColumnIndex("city_id"));
        city = City.getFromDb(city_guid, db);
        address = cursor.getString(cursor.getColumnIndex("address"));
        url = cursor.getString(cursor.getColumnIndex("url"));
        desc = cursor.getString(cursor.getColumnIndex("description"));
        floorCount = cursor.getInt(cursor.getColumnIndex("floor_count"));
        garage = cursor.getInt(cursor.getColumnIndex("garage"));
        parking = cursor.getInt(cursor.getColumnIndex("parking"));
        int status_id = cursor.getInt(cursor.getColumnIndex("status_id"));
        status = Status.getFromDb(status_id, db);
        material = cursor.getString(cursor.getColumnIndex("material"));
        ceiling = cursor.getString(cursor.getColumnIndex("ceiling"));
        latitude = cursor.getString(cursor.getColumnIndex("latitude"));
        longitude = cursor.getString(cursor.getColumnIndex("longitude"));
        String typeGuid = cursor.getString(cursor.getColumnIndex("type_id"));
        type = BuildingType.getFromDb(typeGuid, db);
        price = cursor.getInt(cursor.getColumnIndex("price"));
        images = Image.getListFromDb(db, guid);
        dateCreate = new Date();
        try {
            // Older databases lack the date_created column; add it on first read
            if (cursor.getColumnIndex("date_created") == -1) {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN `date_created` INTEGER");
            }else {
                dateCreate.setTime(cursor.getLong(cursor.getColumnIndex("date_created")));
            }
        }catch (Exception exp){

        }
    }

    /**
     * Builds a WHERE clause from the non-empty filters, joined by AND, with one ? argument each.
     * The price filter needs both bounds and keeps a building if any plan_price row for it falls
     * within them. A status of -1 or 0 means no status filter. For example, minPrice "100",
     * maxPrice "" and city "c1" skip the price filter and give " city_id=?" with args ["c1"].
     * Returns null instead of an empty list when no rows match or an error occurs.
     */
    public static List<Building> getListFromDb(SQLiteDatabase db, String minPrice, String maxPrice,
                                               String city_where, String type_where, int status_id_where) {
        List<Building> buildings = null;
        try {
            List<String> filterQueryParams = new ArrayList<>();
            String filterQuery = null;

            if (!minPrice.equals("") && !maxPrice.equals("")){
                filterQuery = "(select plan_price.price from plan_price where plan_price.building_guid = buildings.guid AND plan_price.price >= ? AND plan_price.price <= ? limit 1) is not null";
                filterQueryParams.add(minPrice);
                filterQueryParams.add(maxPrice);
            }

            if (!city_where.equals("")){
                if (filterQuery != null){
                    filterQuery+= " AND";
                }else {
                    filterQuery = "";
                }
                filterQuery+= " city_id=?";
                filterQueryParams.add(city_where);
            }

            if (!type_where.equals("")){
                if (filterQuery != null){
                    filterQuery+= " AND";
                }else {
                    filterQuery = "";
                }
                filterQuery+= " type_id=?";
                filterQueryParams.add(type_where);
            }

            if (status_id_where != -1 && status_id_where != 0){
                if (filterQuery != null){
                    filterQuery+= " AND";
                }else {
                    filterQuery = "";
                }
                filterQuery+= " status_id=?";
                filterQueryParams.add(""+status_id_where);
            }

            // With no filter, the selection and its args are both null, so the query returns every
            // row.
            if (filterQuery == null) filterQueryParams = null;

            Cursor cursor = db.query(tableName, null, filterQuery, filterQueryParams != null ? filterQueryParams.toArray(new String[filterQueryParams.size()]) : null, null, null, null);
            // The list is created only when rows exist, which is why an empty result comes back as
            // null.
            if (cursor.getCount() > 0) buildings = new ArrayList<Building>();
            while (cursor.moveToNext()) {
                Building building = new Building(cursor, db);
                buildings.add(building);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildings;
    }

    /**
     * Loads every row and matches on name in Java as a case-insensitive substring, so empty text
     * matches every building. Returns null when nothing matches.
     */
    public static List<SearchableItem> search(SQLiteDatabase db, String text) {
        List<SearchableItem> buildings = null;
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
            while (cursor.moveToNext()) {
                Building building = new Building(cursor, db);
                if (building.name.toLowerCase().contains(text.toLowerCase())) {
                    if (buildings == null) buildings = new ArrayList<SearchableItem>();
                    buildings.add(building);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildings;
    }

    /**
     * Returns null when no row has this guid.
     */
    public static Building getFromDb(String guid, SQLiteDatabase db) {
        Building building = null;
        try {
            Cursor cursor = db.query(tableName, null, "guid=?", new String[]{guid}, null, null, null);
            if (cursor.moveToFirst()) {
                building = new Building(cursor, db);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return building;
    }

    /**
     * Removes only the building row; image and price rows stored under this guid are not deleted
     * here.
     */
    public static void deleteBuilding(SQLiteDatabase db, String guid) {
        try {
            db.delete(tableName, "guid=?", new String[]{guid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the row by primary key. Returns null when the row is absent or an error occurs.
     */
    public static Building getFromDb(long id, SQLiteDatabase db) {
        Building building = null;
        try {
            Cursor cursor = db.query(tableName, null, "id=?", new String[]{"" + id}, null, null, null);
            if (cursor.moveToFirst()) {
                building = new Building(cursor, db);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return building;
    }

    /**
     * Parses the pattern day.month.year hours:minutes:seconds in the default time zone. If the
     * text does not parse, it returns the current time.
     */
    private Date getDate(String date){
        Date thisDate = new Date();
        DateFormat df;
        try {
            df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            thisDate = df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return thisDate;
    }

    @Override
    public void insert(SQLiteDatabase db) {
        // Upserts by guid. An existing row keeps its primary key and is updated in place;
        // otherwise id takes the value returned by db.insert. Child rows are written after the
        // parent row.
        try {
            Cursor cursor = db.query(tableName, null, "guid=?", new String[]{guid}, null, null, null);
            // Children for this guid are cleared before being rewritten from the lists, so
            // repeated syncs do not duplicate images or prices. A list that is null was not read,
            // and its stored rows stay.
            if (images != null) Image.deleteImages(db, guid);
            if (planPrices != null) PlanPrice.deletePrices(db, guid);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getLong(cursor.getColumnIndex("id"));
                db.update(tableName, getContentValues(), "id=?", new String[]{"" + id});
            } else {
                id = db.insert(tableName, null, getContentValues());
            }
            cursor.close();
            if (images != null) {
                for (Image image : images) {
                    image.insert(db, guid);
                }
            }
            if (planPrices != null) {
                for (PlanPrice planPrice: planPrices){
                    planPrice.insert(db, guid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ContentValues getContentValues() {
        // city, status, type and dateCreate are dereferenced here, so none of them may be null.
        // date_created is put as a text of millis; the INTEGER column affinity stores numeric text
        // as an integer.
        ContentValues cv = new ContentValues();
        cv.put("guid", guid);
        cv.put("building_name", name);
        cv.put("city_id", city.guid);
        cv.put("address", address);
        cv.put("url", url);
        cv.put("description", desc);
        cv.put("floor_count", floorCount);
        cv.put("garage", garage);
        cv.put("parking", parking);
        cv.put("status_id", status.id);
        cv.put("material", material);
        cv.put("ceiling", ceiling);
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);
        cv.put("type_id", type.guid);
        cv.put("price", price);
        cv.put("date_created", dateCreate.getTime()+"");
        return cv;
    }




    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public SearchableAdapter.RowType getType() {
        return SearchableAdapter.RowType.LIST_ITEM;
    }

    // Newest buildings first
    @Override
    public int compareTo(Building buildingTo) {
        // Compares in reverse time order: a at 2000 ms and b at 1000 ms give a.compareTo(b) = -1,
        // so a sorts first. A null dateCreate throws, and the catch makes the result 0.
        try {
            if (dateCreate.getTime() > buildingTo.dateCreate.getTime()) return -1;
            if (dateCreate.getTime() < buildingTo.dateCreate.getTime()) return 1;
        }catch (Exception exp){
            exp.printStackTrace();
        }
        return 0;
    }
    @Override
    public String getDescr() {
        // Shows the category name as the secondary text; type must not be null.
        return type.name;
    }

    @Override
    public String getPreviewImg() {
        // Uses the first image's preview, or an empty string when there are no images.
        String url = "";
        if (images != null && images.size() > 0){
            url = images.get(0).preview;
        }
        return url;
    }

    @Override
    public long getId() {
        // Row id in the buildings table; it is 0 on JSON-built objects until insert assigns it.
        return id;
    }

}
