/*
 * Base for model classes that write themselves to SQLite: a subclass supplies its column values
 * through getContentValues, and insert stores them as a row in the table named by the static
 * tableName.
 */
package Utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DbClass{
    public static String tableName, createTableSql;
    public abstract ContentValues getContentValues();

    public void insert(SQLiteDatabase db){
        try {
            // Insert failures are printed and swallowed, so callers get no signal that the row was
            // not written.
            db.insert(tableName, null, getContentValues());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static DbClass getFromDb(String id, SQLiteDatabase db){
        DbClass dbClass = null;
        try {
            Cursor c = db.query(tableName, null, "id = ?", new String[]{id}, null, null, null);
            c.moveToFirst();

            c.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return dbClass;
    }
}
