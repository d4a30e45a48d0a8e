/*
 * Keeps one set of contact details in the contact table. Each set has two groups of mobile phone,
 * phone, email, coordinates and address; the fields ending in 2 form the second group. The JSON
 * constructor reads the feed, insert writes the row under the fixed id 1, and getFromDb reads that
 * row back. Because the id never changes, each new insert replaces the earlier details instead of
 * adding rows.
 */
package Classes;

import Utils.IDbClass;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

public class Contact implements IDbClass {
    public String mobilephone;
    public String phone;
    public String email;
    public String latitude;
    public String longitude;
    public String address;
    public String mobilephone2;
    public String phone2;
    public String email2;
    public String latitude2;
    public String longitude2;
    public String address2;
    public static String tableName = "contact";
    public static String createTable = "CREATE TABLE IF NOT EXISTS `"+tableName+"` ( `id` INTEGER PRIMARY KEY AUTOINCREMENT, `mobile_phone` VARCHAR, " +
            "`phone` VARCHAR, `email` VARCHAR, `latitude` VARCHAR, `longitude` VARCHAR, `address` VARCHAR, `mobile_phone2` VARCHAR, `phone2` VARCHAR, " +
            "`email2` VARCHAR, `latitude2` VARCHAR, `longitude2` VARCHAR, `address2` VARCHAR) ";

    /**
     * Reads the named columns and ignores id.
     */
    public Contact(Cursor cursor) {
        mobilephone = cursor.getString(cursor.getColumnIndex("mobile_phone"));
        phone = cursor.getString(cursor.getColumnIndex("phone"));
        email = cursor.getString(cursor.getColumnIndex("email"));
        latitude = cursor.getString(cursor.getColumnIndex("latitude"));
        longitude = cursor.getString(cursor.getColumnIndex("longitude"));
        address = cursor.getString(cursor.getColumnIndex("address"));
        mobilephone2 = cursor.getString(cursor.getColumnIndex("mobile_phone2"));
        phone2 = cursor.getString(cursor.getColumnIndex("phone2"));
        email2 = cursor.getString(cursor.getColumnIndex("email2"));
        latitude2 = cursor.getString(cursor.getColumnIndex("latitude2"));
        longitude2 = cursor.getString(cursor.getColumnIndex("longitude2"));
        address2 = cursor.getString(cursor.getColumnIndex("address2"));
    }

    /**
     * Coordinates stay as strings, exactly as received; a missing key leaves that field and all
     * later ones null.
     */
    public Contact(JSONObject object) {
        try {
            mobilephone = object.getString("contact_mobile");
            phone = object.getString("contact_phone");
            email = object.getString("contact_email");
            latitude = object.getString("contact_lat");
            longitude = object.getString("contact_lng");
            address = object.getString("contact_address");
            mobilephone2 = object.getString("contact_mobile2");
            phone2 = object.getString("contact_phone2");
            email2 = object.getString("contact_email2");
            latitude2 = object.getString("contact_lat2");
            longitude2 = object.getString("contact_lng2");
            address2 = object.getString("contact_address2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the row with id 1. Returns null when that row is absent.
     */
    public static Contact getFromDb(SQLiteDatabase db){
        Contact contact = null;
        try {
            Cursor cursor = db.query(tableName, null, "id = 1", null, null, null, null);
            if (cursor.moveToFirst()) {
                contact = new Contact(cursor);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return contact;
    }

    // Single contact row, always stored with id 1
    @Override
    public void insert(SQLiteDatabase db) {
        try {
            // CONFLICT_REPLACE together with the fixed id 1 from getContentValues overwrites the
            // existing row instead of failing on the primary key.
            db.insertWithOnConflict(tableName, null, getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // The fixed id keeps the table to a single row; getFromDb relies on it.
        cv.put("id", 1);
        cv.put("mobile_phone", mobilephone);
        cv.put("phone", phone);
        cv.put("email", email);
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);
        cv.put("address", address);
        cv.put("mobile_phone2", mobilephone2);
        cv.put("phone2", phone2);
        cv.put("email2", email2);
        cv.put("latitude2", latitude2);
        cv.put("longitude2", longitude2);
        cv.put("address2", address2);
        return cv;
    }
}
